/*
 * Writes a background as b.xml inside the folder named by filename under an absolute path. This is
 * the same folder layout that BGParser reads from the packaged sectors directory.
 */
package persistence.sectors;

import bg.BG;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.OutputStream;

import org.simpleframework.xml.Serializer;

import utils.FileUtils;

public class BGSerializer {
	public BGSerializer(String filename, BG bg) {
		this.filename = filename;
		this.bg = bg;
	}

	public void write(String path) {
		final Serializer s = FileUtils.getSerializer(false);
		FileHandle fh = null;
		fh = Gdx.files.absolute(path + filename + "/b.xml");
		// The file is overwritten. Serialization errors are printed, and the stream is closed in
		// every case.
		final OutputStream os = fh.write(false);
		try {
			s.write(new BGContainer(bg), os);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			StreamUtils.closeQuietly(os);
		}
	}
	private final String filename;
	private final BG bg;
}
