/*
 * Base for decorative entities: each gets a kinematic Box2D body at its position, never reports
 * itself dead, and returns depth -1 from getZ.
 */
package entities.deco;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.Entity;

import utils.Box2DUtils;

public abstract class Deco<D extends Entity.EntityData> extends Entity<D> {
	
	public Deco(D d) {
		super(d, null);
	}

	@Override
	protected Body createBody(Vector2 position) {
		// Kinematic bodies move only by the velocity set on them; gravity and collisions do not
		// push them.
		return Box2DUtils.createBody(position, BodyDef.BodyType.KinematicBody);
	}

	@Override
	public boolean isDead() {
		return false;
	}
	
	@Override
	public int getZ() { return -1; }
}
