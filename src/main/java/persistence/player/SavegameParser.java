/*
 * Reads a save file from external storage and turns it into a SavegameContainer. It substitutes an
 * empty default when the file is missing, unreadable or not valid XML for the container. Errors
 * are printed and never thrown to the caller.
 */
package persistence.player;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;

import org.simpleframework.xml.Serializer;

import utils.FileUtils;

public class SavegameParser {
	public SavegameContainer read(String fullFilename) {
		final Serializer s = FileUtils.getSerializer(true);
        final FileHandle fh = Gdx.files.external(fullFilename);
        
        // A missing file is the normal case for a new slot.
        if(!fh.exists())
        	return createDefaultSavegame();
        // Don't let exceptions propagate because a corrupted file might be the reason
        // for the exception!
        try {
        	final String src = fh.readString();
			try {
				return s.read(SavegameContainer.class, src);
			} catch (Exception e) {
				e.printStackTrace();
				// A parse failure also yields the default, so the next save replaces the broken
				// file with fresh state.
				return createDefaultSavegame();
			}
		}
        catch( GdxRuntimeException e) {
        	e.printStackTrace();
        	return createDefaultSavegame();
        }
	}
	private SavegameContainer createDefaultSavegame() {
		return new SavegameContainer();
	}
}
