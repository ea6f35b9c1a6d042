/*
 * Loads c.xml for a sector from the packaged sectors directory. Any read or parse failure is
 * printed and replaced by a container with no attractors and no pushers, so a sector without
 * camera data still loads.
 */
package persistence.sectors;

import camera.Attractor;
import camera.Pusher;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.util.LinkedList;

import org.simpleframework.xml.Serializer;

import utils.FileUtils;

public class CameraParser {
	public CameraContainer read(String filename) {
		final Serializer s = FileUtils.getSerializer(false);
		final FileHandle fh = FileUtils.internal("sectors/" + filename + "/c.xml");
		try {
			final String src = fh.readString();
			try {
				return s.read(CameraContainer.class, src);
			} catch (Exception e) {
				e.printStackTrace();
				return new CameraContainer(new LinkedList<Attractor>(), new LinkedList<Pusher>());
			}
		}
		catch( GdxRuntimeException e) {
			e.printStackTrace();
			return new CameraContainer(new LinkedList<Attractor>(), new LinkedList<Pusher>());
		}
	}
}
