/*
 * Converts between angles in radians and the four Direction4 values, in both directions.
 */
package utils;

/**
 * utilities for Direction4
 */
public class Direction4Utils {

	/**
	 * 
	 * @param dir (-PI;PI]
	 * @return
	 */
	public static Direction4 discretizeDirection(float dir){
		// Angles within PI/4 of zero give Right; for example 0.5 rad, which is below 0.785,
		// returns Right.
		if(Math.abs(dir)<Math.PI/4){
			return Direction4.Right;
		}else if(dir>=Math.PI/4 && dir<Math.PI*3/4){
			return Direction4.Up;
		}else if(dir>=Math.PI*3/4 && dir<Math.PI*5/4 || dir<-Math.PI*3/4){
			return Direction4.Left;
		}else{
			// The remaining range, from -3PI/4 to -PI/4, gives Down.
			return Direction4.Down;
		}
	}
	
	/**
	 * 
	 * @param d
	 * @return radians (-PI;PI] 
	 */
	public static float getRotationFromDirection(Direction4 d){
		float rot = 0;
		// Right has no case, so it keeps rot 0.
		switch(d){
			case Up: rot = (float) (Math.PI/2);break;
			case Down: rot = (float) -(Math.PI/2);break;
			case Left: rot = (float) Math.PI;break;
		}
		return rot;
	}
}
