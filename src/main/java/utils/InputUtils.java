package utils;

import com.badlogic.gdx.Gdx;

import java.util.HashMap;
import java.util.Map;

/**
 * provides input wrapper util, libGDX default builds on the inputpoller
 */
public class InputUtils {
	/**
	 * true if key has been pressed before and is released now anyway else false
	 * @param key
	 * @return
	 */
	public static boolean isKeyReleased(int key){
		// The method must be polled while the key is down for a release to register. It returns
		// true only once, on the first poll after release.
		if(Gdx.input.isKeyPressed(key)){
			map.put(key, true);
		}else if(map.get(key)!=null){
			map.remove(key);
			return true;
		}
		return false;
	}
	
	/**
	 * Holds keys seen pressed. The value is always true, and only presence matters.
	 */
	private static final Map<Integer,Boolean> map = new HashMap<Integer,Boolean>();
}
