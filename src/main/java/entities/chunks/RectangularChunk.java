/*
 * Builds a short-lived dynamic box. The data carries its start velocity, lifetime, texture region
 * name, size, friction and density. The constructor gives the body one box fixture of width by
 * height and sets the start velocity on it. Each update advances a lifetime timer, and the chunk
 * counts as dead once that timer finishes. Drawing uses the body's angle, so the texture turns as
 * the physics tumbles the box.
 */
package entities.chunks;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.Entity;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.TextureLoader;
import utils.Timer;
import utils.VisualArea;

/** Rectangular piece of something that fell apart: a textured box flying off with an initial velocity, tumbling on
 *  the ground, gone after its time to live.
 */
public class RectangularChunk extends Entity<RectangularChunk.RectangularChunkData> {

	public static class RectangularChunkData extends EntityData {
		/**
		 * The velocity is copied with set, so later changes to the caller's vector do not affect
		 * the chunk.
		 */
		private final Vector2 vel = new Vector2();
		private final float ttl;
		private final String region;
		private final float width, height, friction, density;

		public RectangularChunkData(Vector2 pos, Vector2 vel, float ttl, String region, float width, float height,
				float friction, float density) {
			// Chunks pass 0 where the map entities in this document pass their sid.
			super(pos, 0);
			this.vel.set(vel);
			this.ttl = ttl;
			this.region = region;
			this.width = width;
			this.height = height;
			this.friction = friction;
			this.density = density;
		}
	}

	private class RectangularChunkRepresentation extends Entity.Representation {

		/**
		 * The region is looked up by name in the "entities" pack, once for each chunk.
		 */
		private final TextureRegion tr = TextureLoader.loadPacked("entities", d.region);

		public RectangularChunkRepresentation() {
			this.visualArea = new VisualArea(new VisualArea.IPositionCallback() {
				public float getY() {
					return d.position.y;
				}
				public float getX() {
					return d.position.x;
				}
			}, Math.max(d.width, d.height), Math.max(d.width, d.height));
		}

		@Override public void draw(SpriteBatch sb, Camera c) {
			super.draw(sb, c);
			Vector2 pp = getPixelPositionTMP(d.position, 0, 0, false);
			DrawUtils.draw(sb, tr, pp.x, pp.y, body.getAngle(), false, false);
		}
	}

	private final Timer ttlTimer;

	public RectangularChunk(RectangularChunkData d) {
		super(d, null);
		ttlTimer = new Timer(d.ttl);
		setRepresentation(new RectangularChunkRepresentation());
		// The fixture is a box of width by height, centered on the body. It interacts with the
		// Solid, Neutral, Enemy and Fluid categories, and the hero is not among them.
		Box2DUtils.createPolygonFixture(body, d.width, d.height, new Vector2(), d.density, d.friction, FC.Chunk,
				new FC[]{FC.Solid, FC.Neutral, FC.Enemy, FC.Fluid}, false, this);
		body.setLinearVelocity(d.vel);
	}

	@Override public void update(float dTime) {
		super.update(dTime);
		ttlTimer.update(dTime);
	}

	@Override protected Body createBody(Vector2 position) {
		// A dynamic body, so gravity and contacts move it and turn it.
		return Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody, 1, false);
	}

	public Body getBody() {
		return body;
	}

	@Override public boolean isDead() {
		// This turns true once update has fed ttlTimer enough dTime to finish it.
		return ttlTimer.isFinished();
	}
}
