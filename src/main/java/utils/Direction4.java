package utils;

/**
 * direction in 4 steps: Up,Down,Left,Right
 */
public enum Direction4 {
	/**
	 * Declared clockwise from Up. Reordering changes ordinal() and the values() order.
	 */
	Up,
	Right,
	Down,
	Left;
}
