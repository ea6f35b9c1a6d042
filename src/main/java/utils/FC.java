/*
 * Declares twelve enum constants, from Solid to Neutral, in fixed order.
 */
package utils;

public enum FC {	
	Solid,
	Hero,
	Wisp,
	Worm,
	Enemy,
	Rail,
	WispGrab,
	Chunk,
	Fluid,
	Stone,
	WormCollider,
	Neutral;
}
