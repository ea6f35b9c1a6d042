/*
 * Maps an angle in radians, counterclockwise from the positive x axis as Math.atan2 measures it,
 * to one of eight directions, each covering a 45-degree sector.
 */
package utils;

public class CardinalDirection8Utils {
	// decide direction by angle, 8 in total
	public static CardinalDirection8 discretizeDirection(float dir) {
		// Example: 1.0 lies between PI/8 (about 0.39) and 3PI/8 (about 1.18), so it gives
		// NorthEast.
		if (Math.abs(dir) < Math.PI / 8) {
			return CardinalDirection8.East;
		} else if (dir >= Math.PI / 8 && dir < Math.PI / 8 * 3) {
			return CardinalDirection8.NorthEast;
		} else if (dir >= Math.PI / 8 * 3 && dir < Math.PI / 8 * 5) {
			return CardinalDirection8.North;
		} else if (dir >= Math.PI / 8 * 5 && dir < Math.PI / 8 * 7) {
			return CardinalDirection8.NorthWest;
		} else if (dir >= -Math.PI / 8 * 3 && dir < -Math.PI / 8) {
			return CardinalDirection8.SouthEast;
		} else if (dir >= -Math.PI / 8 * 5 && dir < -Math.PI / 8 * 3) {
			return CardinalDirection8.South;
		} else if (dir >= -Math.PI / 8 * 7 && dir < -Math.PI / 8 * 5) {
			return CardinalDirection8.SouthWest;
		} else {
			// Reached from 7PI/8 up to PI in absolute value, and for any angle outside -PI to PI,
			// such as 4.0.
			return CardinalDirection8.West;
		}
	}
}
