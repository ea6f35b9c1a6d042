package particles;

import com.badlogic.gdx.physics.box2d.Fixture;

/**
 * Filter deciding which Box2D fixtures a particle collides with.
 */
public interface CollideWithCallback {
	
	/**
	 * Return true, when particle should collide
	 */
	public boolean collide(Fixture f);
}
