/*
 * Loads a sector's background from sectors/<dir>/b.xml in the packaged files. If the file cannot
 * be read or parsed, the error is printed and a BGGreen background is returned instead, so callers
 * always get a container.
 */
package persistence.sectors;

import bg.BGGreen;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;

import org.simpleframework.xml.Serializer;

import utils.FileUtils;

public class BGParser {
	public BGContainer read(String sectorDir) {
		final Serializer s = FileUtils.getSerializer(false);
		final FileHandle fh = FileUtils.internal("sectors/" + sectorDir + "/b.xml");
		try {
			final String src = fh.readString();
			try {
				return s.read(BGContainer.class, src);
			} catch (Exception e) {
				e.printStackTrace();
				return new BGContainer(new BGGreen());
			}
		}
		catch( GdxRuntimeException e) {
			e.printStackTrace();
			return new BGContainer(new BGGreen());
		}
	}
}
