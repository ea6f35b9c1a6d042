/*
 * contains compares by reference, so an equal but distinct object isn't found.
 */
package utils;

public class ArrayUtils {

	public static <T> boolean contains(T[] a, T k) {
		for (T t : a) {
			if (t == k) {
				return true;
			}
		}
		return false;
	}

}
