/*
 * One shared StringBuilder wrapper, reached through i() and reused by clearing it rather than
 * allocating a new builder; add calls chain.
 */
package utils;

public class SB {
	private SB() {}
	
	public void clear() {
		sb.setLength(0);
	}
	public SB add(String s) {
		sb.append(s);
		return this;
	}
	public SB add(int i) {
		sb.append(i);
		return this;
	}
	
	/**
	 * Returns the shared builder itself, so its contents change on the next clear or add.
	 */
	public StringBuilder get() {
		return sb;
	}
	
	/**
	 * Creates the single instance on first call.
	 */
	public static SB i() {
		if(o == null) o = new SB();
		return o;
	}
	private static SB o = null;
	private StringBuilder sb = new StringBuilder(100);
}
