/*
 * Writes a sector's attractors and pushers as c.xml under an absolute path. It builds a fresh
 * CameraContainer from the stored collections at write time, so the collections' contents at that
 * moment are what gets written.
 */
package persistence.sectors;

import camera.Attractor;
import camera.Pusher;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.OutputStream;
import java.util.Collection;

import org.simpleframework.xml.Serializer;

import utils.FileUtils;

public class CameraSerializer {
	public CameraSerializer(String filename, Collection<Attractor> a, Collection<Pusher> p) {
		this.filename = filename;
		this.a = a;
		this.p = p;
	}

	public void write(String path) {
		final Serializer s = FileUtils.getSerializer(false);
		FileHandle fh = null;
		fh = Gdx.files.absolute(path + filename + "/c.xml");
		// Overwrites any existing file. Errors during serialization are printed instead of thrown,
		// and the stream is always closed.
		final OutputStream os = fh.write(false);
		try {
			s.write(new CameraContainer(a, p), os);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			StreamUtils.closeQuietly(os);
		}
	}
	private final String filename;
	private final Collection<Attractor> a;
	private final Collection<Pusher> p;
}
