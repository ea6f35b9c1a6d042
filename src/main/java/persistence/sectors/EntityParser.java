/*
 * Loads a sector's entity data from e.xml in the packaged files. Unlike the background and camera
 * readers, any failure returns null, so callers must check for it.
 */
package persistence.sectors;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;

import entities.Entity.EntityData;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.simpleframework.xml.Serializer;

import utils.FileUtils;

public class EntityParser {
	public List<EntityData> read(String filename) {
		final Serializer s = FileUtils.getSerializer(true);
		final FileHandle fh = FileUtils.internal("sectors/" + filename + "/e.xml");
		
		try {
			final String src = fh.readString();
			EntityContainer eld = null;
			try {
				eld = s.read(EntityContainer.class, src);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			List<EntityData> led = eld.getList();
			// Higher persistence priority first
			Collections.sort(led, new Comparator<EntityData>() {
				@Override
				public int compare(EntityData ed1, EntityData ed2) {
					return ed2.getPersistencePriority()-ed1.getPersistencePriority();
				}
			});
			return eld.getList();
		}
		catch( GdxRuntimeException e) {
			e.printStackTrace();
			return null;
		}
	}
}
