/*
 * Keeps textures and four named texture atlases in static storage for the whole program. load
 * caches each texture by its path, so repeated calls share one Texture until unload disposes all
 * of them. The atlases are loaded together by loadAtlases, optionally after repacking them through
 * the ActionResolver, and loadPacked looks up regions in them by atlas name and region name.
 */
package utils;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.HashMap;
import java.util.Map;

public class TextureLoader {

	private static Map<String, Texture>	repoT;
	private static TextureAtlas			atlasEntities;
	private static TextureAtlas			atlasMinimap;
	private static TextureAtlas			atlasBG;
	private static TextureAtlas			atlasHUD;

	public static void unload() {
		for (Texture t : repoT.values())
			t.dispose();
		repoT.clear();
	}

	public static Texture load(String path) {
		if (repoT.containsKey(path))
			return repoT.get(path);

		FileHandle fh = FileUtils.internal(path);
		Texture tex = new Texture(fh, Pixmap.Format.RGBA8888, false);
		repoT.put(path, tex);
		return tex;
	}

	public static TextureRegion loadPacked(String atlasName, String regionName) {
		TextureAtlas atlas = null;
		if (atlasName.equals("entities"))
			atlas = atlasEntities;
		else if (atlasName.equals("minimap"))
			atlas = atlasMinimap;
		else if (atlasName.equals("bg"))
			atlas = atlasBG;
		else if (atlasName.equals("hud"))
			atlas = atlasHUD;
		// Both an unknown atlas name and an atlas that is not yet loaded (still null) end here; a
		// missing region is not caught and comes back as null from findRegion.
		if (atlas == null)
			throw new RuntimeException();
		TextureAtlas.AtlasRegion tex = atlas.findRegion(regionName);
		return tex;
	}

	static {
		repoT = new HashMap<String, Texture>();
	}

	private static boolean	atlasesLoaded	= false;

	public static void reloadAtlases(ActionResolver ar) {
		unloadAtlases();
		loadAtlases(ar);
	}

	public static void loadAtlases(ActionResolver ar) {
		// The flag turns repeated calls into no-ops, so reloadAtlases must unload first for the
		// atlas files to be read again.
		if (!atlasesLoaded) {
			if (Debug.PACK_TEXTURES) {
				ar.packTextures("entities");
				ar.packTextures("bg");
				ar.packTextures("minimap");
				ar.packTextures("hud");
			}
			atlasEntities = new TextureAtlas(
					FileUtils.internal("entities/entities.atlas"));
			atlasBG = new TextureAtlas(FileUtils.internal("bg/bg.atlas"));
			atlasMinimap = new TextureAtlas(
					FileUtils.internal("minimap/minimap.atlas"));
			atlasHUD = new TextureAtlas(FileUtils.internal("hud/hud.atlas"));
			atlasesLoaded = true;
		}
	}

	public static void unloadAtlases() {
		if (atlasesLoaded) {
			atlasEntities.dispose();
			atlasEntities = null;
			atlasMinimap.dispose();
			atlasMinimap = null;
			atlasHUD.dispose();
			atlasHUD = null;
			atlasBG.dispose();
			atlasBG = null;
			atlasesLoaded = false;
		}
	}

	public static TextureAtlas getEntityAtlas() {
		return atlasEntities;
	}
}
