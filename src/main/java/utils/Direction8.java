package utils;

/**
 * directon in 8 steps: Up, UpRight, Right, DownRight, Down, DownLeft, Left, UpLeft
 */
public enum Direction8 {
	/**
	 * Declared clockwise from Up in 45 degree steps. Reordering changes ordinal().
	 */
	Up,
	UpRight,
	Right,
	DownRight,
	Down,
	DownLeft,
	Left,
	UpLeft;
}
