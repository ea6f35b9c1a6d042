/*
 * What a camera target supplies: position, velocity, follow style, zoom adjustments, and whether
 * to drop it.
 */
package camera;

import com.badlogic.gdx.math.Vector2;

public interface ICenterOfAttention {
	Vector2 getCenterPosition();

	Vector2 getVelocity();

	CameraStyle getCameraStyle();

	float getZoomOffset();

	float getZoomMultiplicator();

	boolean isDead();

	public enum CameraStyle {Platformer, VelocityBased, Simple};
}
