/*
 * Eight compass directions listed clockwise from North.
 */
package utils;

public enum CardinalDirection8 {
	North, NorthEast, East, SouthEast, South, SouthWest, West, NorthWest
}
