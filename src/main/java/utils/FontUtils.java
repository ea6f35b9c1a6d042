package utils;

import com.badlogic.gdx.Gdx;

public class FontUtils {
	
	/**
	 * scales the fontsize based on your actual resolution (relative to a reference width of 900 pixels)
	 * @param initialSize
	 * @return
	 */
	public static int scaleFontSize(int initialSize){
		float scale = Gdx.graphics.getWidth()/900f;
		// Only half the deviation from 900 px is applied. Width 1800 gives 1.5, so size 12 becomes
		// 18; width 450 gives 0.75, so size 12 becomes 9.
		scale = 1+(scale-1)/2;//normalize down
		int newSize = Math.round(scale*initialSize);
		
		return newSize;		
	}
}
