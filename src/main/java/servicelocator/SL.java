/*
 * Keeps one lazily created registry keyed first by class and then by a context string; the
 * overloads without a context use the empty string as the key. Callers must register while
 * unhardened, then call harden, then get, and assertions check this order only when they are
 * enabled. clear empties the registry and resets the flag, so registration can start again.
 */
package servicelocator;

import java.util.HashMap;
import java.util.Map;

/**
 * Service locator: objects registered by class and an optional context string.
 */
public class SL {

	private SL() {
	}

	private <S> void register_(Class<S> c, S s, String context) {
		if (!map.containsKey(c)) {
			Map<String, Object> o = new HashMap<String, Object>();
			map.put(c, o);
		}
		map.get(c).put(context, s);
	}

	/**
	 * Throws NullPointerException for a class that was never registered; a known class with an
	 * unknown context returns null.
	 */
	private <S> S get_(Class<S> c, String context) {
		Object o = map.get(c).get(context);
		return (S) o;
	}

	private void clear_() {
		map.clear();
	}

	private final Map<Class<?>, Map<String, Object>> map = new HashMap<Class<?>, Map<String, Object>>();
	private static SL i;

	public static void clear() {
		i().clear_();
		hardened = false;
	}

	public static <S> void register(Class<S> c, S s) {
		assert !hardened;
		i().register_(c, s, "");
	}

	public static <S> void register(Class<S> c, S s, String context) {
		assert !hardened;
		i().register_(c, s, context);
	}

	public static <S> S get(Class<S> c) {
		assert hardened;
		return i().get_(c, "");
	}

	public static <S> S get(Class<S> c, String context) {
		assert hardened;
		return i().get_(c, context);
	}

	private static SL i() {
		if (i == null) {
			i = new SL();
		}
		return i;
	}

	public static void harden() {
		hardened = true;
	}

	public static boolean isHardened() {
		return hardened;
	}

	private static boolean hardened = false;
}
