/*
 * Maps each of the eight directions to its angle in radians, spaced PI/4 apart with Right at zero.
 */
package utils;

public class Direction8Utils {
	public static float getRotationFromDirection(Direction8 d){
		float rot = 0;
		// Right has no case, so it keeps 0.
		switch(d){
			
			case Up: 		rot = (float) (Math.PI/2);break;
			case UpRight: 	rot = (float) (Math.PI/4);break;
			case DownRight: rot = (float) -(Math.PI/4);break;
			case Down: 		rot = (float) -(Math.PI/2);break;
			case DownLeft: 	rot = (float) -(Math.PI*3/4);break;
			case Left: 		rot = (float) Math.PI;break;
			case UpLeft: 	rot = (float) (Math.PI*3/4);break;
		}
		return rot;
	}
}
