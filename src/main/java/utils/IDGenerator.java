package utils;

/**
 * creates random non-negative long ids
 */
public class IDGenerator {
	public static long create(){
		// The result lies in [0, Long.MAX_VALUE]. Uniqueness is not checked.
		return Math.round(Math.random()*Long.MAX_VALUE);
	}
}
