package entities;

import com.badlogic.gdx.math.Vector2;

/**
 * Receives hits; canBeHit returning false makes the implementer ignore them.
 */
public interface IHitCB {
	public void hit(Vector2 hero, float force);
	public Entity<?> getEntity();
	/** can be used to simulate a blocked state */
	public boolean canBeHit();
}
