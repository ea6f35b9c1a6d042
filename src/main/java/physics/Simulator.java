/*
 * Owns the Box2D world for a level, with gravity pulling down by Constants.GRAVITY, and the
 * contact listener that routes its events. update steps the world, lets the listener drop finished
 * handlers, and then destroys bodies whose delay has run out. After unload the world and listener
 * are null, so no other method may be called.
 */
package physics;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import utils.Constants;

public class Simulator {
	/**
	 * A body waiting to be destroyed; ttl counts down in the same units as dTime.
	 */
	private class DeathRow {
		public float ttl = 1;
		public final Body b;
		
		public DeathRow(Body b) {
			this.b = b;
		}
	}
	
	private MyContactListener cl;
	private Box2DDebugRenderer debugger;
	private World world;
	
	private final List<DeathRow> toDestroy = new ArrayList<DeathRow>();
	
	private float accumulator = 0f;
	
	public Simulator() {
		world = new World(new Vector2(0, -Constants.GRAVITY), true);
		cl = new MyContactListener();
		world.setContactListener(cl);
	}
	
	public void unload() {
		cl.clear();
		cl = null;
		
		world.setContactListener(null);
		world.dispose();
		world = null;
		
		if (debugger != null) {
			debugger.dispose();
			debugger = null;
		}
	}
	
	public Body createBody(BodyDef bd) {
		return world.createBody(bd);
	}

	/**
	 * The delayed path stops the body from colliding with anything and flings it away. It then
	 * leaves the actual destruction to update, which runs outside the world step, so it can be
	 * used inside contact callbacks where the world is locked.
	 */
	public void destroyBody(Body b, boolean instantly) {
		if (!instantly) {
			Array<Fixture> fl = b.getFixtureList();
			for (Fixture f : fl) {
				Filter filter = new Filter();
				filter.groupIndex = -1;
				// A maskBits of 0 lets the fixture collide with nothing.
				filter.maskBits = 0;
				f.setFilterData(filter);
				f.refilter();
			}
			
			b.setLinearVelocity(9999,9999);
			
			toDestroy.add(new DeathRow(b));
		} else {
			world.destroyBody(b);
		}
	}
	
	public void draw(Camera camera) {
		// The renderer is created on the first draw and kept until unload.
		if (debugger == null) {
			debugger = new Box2DDebugRenderer();
		}
		
		// Alpha testing is off while the debug shapes are drawn and is switched back on
		// afterwards.
		Gdx.gl.glDisable(GL10.GL_ALPHA_TEST);
		debugger.render(world, camera.getPhysicsCombinedMatrix());
		Gdx.gl.glEnable(GL10.GL_ALPHA_TEST);
	}

	public MyContactListener getContactListener() {
		return cl;
	}

	public World getWorld() {
		return world;
	}
	
	public void update(float dTime) {
		// Uses three velocity iterations and three position iterations per step.
		world.step(dTime, 3, 3);
		
		cl.update();
		
		Iterator<DeathRow> it = toDestroy.iterator();
		while (it.hasNext()) {
			DeathRow dr = it.next();
			
			// Example: with dTime 0.25, a body queued with ttl 1 is destroyed on the fourth
			// update.
			dr.ttl -= dTime;
			
			if (dr.ttl <= 0) {
				world.destroyBody(dr.b);
				it.remove();
			}
		}
	}
}
