/*
 * Writes an entity data list as e.xml under an absolute path, wrapping it in a new EntityContainer
 * at write time. The order is kept as given; only EntityParser sorts by priority, and only on
 * load.
 */
package persistence.sectors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.StreamUtils;

import entities.Entity.EntityData;

import java.io.OutputStream;
import java.util.List;

import org.simpleframework.xml.Serializer;

import utils.FileUtils;

public class EntitySerializer {
	public EntitySerializer(String filename, List<EntityData> l) {
		this.filename = filename;
		this.l = l;
	}
	
	public void write(String path) {
		final Serializer s = FileUtils.getSerializer(true);
        FileHandle fh = null;
		fh = Gdx.files.absolute(path + filename + "/e.xml");
        // Overwrites the file. Failures are printed, and the stream is closed in every case.
        OutputStream os = fh.write(false);
        try {
			s.write(new EntityContainer(l), os);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			StreamUtils.closeQuietly(os);
		}
	}
	private final String filename;
	private final List<EntityData> l;
}
