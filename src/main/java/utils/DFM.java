package utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;

import java.util.HashMap;
import java.util.Map;

/**
 * DFM stands for debug flag manager
 */
public class DFM {
	/**
	 * One registered debug flag: the activation key, the current state and its id. Only the state
	 * changes after creation.
	 */
	private static class Flag{
		public Flag(int key, boolean active, String name){
			this.key = key;
			this.active = active;
			this.name = name;
		}
		private final int key;
		private boolean active;
		private final String name;
		
		public void toggle(){
			this.active = !this.active;
		}
	}
	/**
	 * Flags are keyed by their id and shared process-wide, because every member is static.
	 */
	private static final Map<String,Flag> map = new HashMap<String, Flag>();
	
	public static void input(){		
		if(!Debug.ENABLE_DFM) return;
		for(Flag f:map.values()){
			// With short-circuit evaluation, a flag key's release is only tracked while left Ctrl
			// is held. Releasing the key without Ctrl never toggles.
			if(Gdx.input.isKeyPressed(Keys.CONTROL_LEFT) && InputUtils.isKeyReleased(f.key))
				f.toggle();
		}
	}
	
	/**
	 * add a new debug flag
	 * @param key corresponding key, Keys.[keyname] 
	 * @param debugid id of flag, precondition: must be unique
	 */
	public static void add(int key, String debugid){
		// A duplicate id replaces the earlier flag, and the flag starts inactive again.
		map.put(debugid	, new Flag(key, false, debugid));
	}
	
	/**
	 * 
	 * @param debugid
	 * @return true if debug flag is active+enabled, false else
	 */
	public static boolean isActive(String debugid){
		// Unknown ids read as inactive instead of failing.
		Flag f = map.get(debugid);
		if(f == null)
			return false;
		else
			return f.active;
	}
	
	/**
	 * enforce a debug flag as enabled
	 * @param debugid
	 */
	public static void enable(String debugid){
		Flag f = map.get(debugid);
		if(f != null){
			f.active = true;
		}
	}
	
	/**
	 * enforce a debug flag as disabled
	 * @param debugid
	 */
	public static void disable(String debugid){
		Flag f = map.get(debugid);
		if(f != null){
			f.active = false;
		}
	}
}
