/*
 * Writes one SavegameContainer as XML to a file in external storage, named by appending the given
 * filename to the path passed to write.
 */
package persistence.player;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.OutputStream;

import org.simpleframework.xml.Serializer;

import utils.FileUtils;

public class SavegameSerializer {
	public SavegameSerializer(String filename, SavegameContainer sc) {
		this.filename = filename;
		this.sc = sc;
	}

	public void write(String path) {
		final Serializer s = FileUtils.getSerializer(true);
        FileHandle fh = null;
        fh = Gdx.files.external(path+filename);
        // Passing false overwrites the file instead of appending to it.
        final OutputStream os = fh.write(false);
        // Serialization errors are printed, not thrown, and the finally block closes the stream
        // either way.
        try {
			s.write(sc, os);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			StreamUtils.closeQuietly(os);
		}
	}
	private final String filename;
	private final SavegameContainer sc;
}
