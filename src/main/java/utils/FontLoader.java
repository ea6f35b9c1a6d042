package utils;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;

import java.util.HashMap;
import java.util.Map;

public class FontLoader {
	/**
	 * Loads a BitmapFont from an FreeTypeFont with given fontPath and size
	 * @param t font file name
	 * @param flipY
	 * @param size
	 * @return
	 */
	public static BitmapFont load(String t, boolean flipY, int size){
		if(t.endsWith(".ttf"))
		{
			//if required load existing font
			String key = createKey(t, size) + (flipY ? "_flipped" : "");
			if(cache.containsKey(key))
				return cache.get(key);
			//if required create new font
			if(!generators.containsKey(t))
				generators.put(t, new FreeTypeFontGenerator(FileUtils.internal("fonts/" + t)));
			FreeTypeFontGenerator generator = generators.get(t);
			BitmapFont f = generator.generateFont(size, FreeTypeFontGenerator.DEFAULT_CHARS, flipY);
			cache.put(key, f);
			
			return f;
			
		}else{ //load from existing file //NYI: add caching
			// The file name is built from name plus size, e.g. "x" at 12 gives fonts/x12.fnt. Each
			// call makes a new font that unload() never disposes.
			BitmapFont f = new BitmapFont(FileUtils.internal("fonts/" + t + String.valueOf(size) + ".fnt"), flipY);
			
			return f;
		}		
	}
	
	/**
	 * Loads a BitmapFont from an FreeTypeFont with given fontPath and size
	 * @param t font file name
	 * @param size
	 * @return
	 */
	public static BitmapFont load(String t, int size){
		return load(t, false, size);
	}


	private static String createKey(String ff, int size) {
		return ff + "_" + String.valueOf(size);
	}

	
	/**
	 * Disposes every cached font, so any font previously returned for a .ttf becomes unusable.
	 */
	public static void unload() {
		for(FreeTypeFontGenerator ftfg : generators.values())
			ftfg.dispose();
		
		generators.clear();
		
		for(BitmapFont f : cache.values())
			f.dispose();
		
		cache.clear();
	}
	
	private static Map<String,FreeTypeFontGenerator> generators = new HashMap<String,FreeTypeFontGenerator>();
	private static Map<String,BitmapFont> cache = new HashMap<String,BitmapFont>();
}
