package entities.advancedWalker;

import camera.ICenterOfAttention;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

import entities.Entity;

import rail.RailCart;

/**
 * A state a walker enters (dying, climbing, riding...): while it is active it moves and draws the walker.
 */
public abstract class AdvancedWalkerState<T extends AdvancedWalker<?>> {
	protected final T e;

	public AdvancedWalkerState(T e) {
		this.e = e;
	}

	protected Body getBody() {
		return e.getBody();
	}

	protected Vector2 getPosition() {
		return e.getPosition();
	}

	protected RailCart getRailCart() {
		return e.rc;
	}

	public void onEnter() {
	}

	/** Gives the body its gravity back, which most states turn off. */
	public void onLeave() {
		getBody().setGravityScale(1);
	}

	/** @return true when the state is finished */
	public abstract boolean update(float dTime);

	/** A state is only replaced by one of higher priority. */
	public abstract float getPriority();

	/** @return how the walker is drawn in this state; null draws nothing */
	public Entity.Representation getRepresentation() {
		return null;
	}

	public float getZoomOffset() {
		return 0;
	}

	public float getZoomMultiplicator() {
		return 1f;
	}

	public ICenterOfAttention.CameraStyle getCameraStyle() {
		return ICenterOfAttention.CameraStyle.Platformer;
	}
}
