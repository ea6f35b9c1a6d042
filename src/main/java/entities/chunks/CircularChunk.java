/*
 * Builds a short-lived round physics body from a CircularChunkData and draws a texture region on
 * it. The constructor places the body, sets its starting angle and velocity, and starts a timer
 * that ends the chunk's life. Each update syncs the position and advances the timer. For a
 * ComeToFront chunk it also grows a draw scale and enlarges the visual area to match. The
 * representation draws the chunk in only one of the two passes, chosen by moveZ. The fluid the
 * chunk is in is set from outside through ISwimmer.
 */
package entities.chunks;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.Entity;
import entities.fluids.Fluid;
import entities.fluids.ISwimmer;

import utils.Box2DUtils;
import utils.FC;
import utils.TextureLoader;
import utils.Timer;
import utils.VisualArea;

/** Round piece of something that fell apart: a textured ball flying off with an initial velocity, rolling on the
 *  ground, gone after its time to live. Knows the fluid it is in. One that comes to the front is drawn in front of
 *  the map and grows, as if it flew towards the viewer.
 */
public class CircularChunk extends Entity<CircularChunk.CircularChunkData> implements ISwimmer {

	/** Movement along the view axis. */
	public enum MoveZ {
		/** Drawn in front of the map, growing by zSpeed per second. */
		ComeToFront,
		/** Stays in the entity layer. */
		None
	}

	public static class CircularChunkData extends EntityData {
		private final Vector2 vel = new Vector2();
		private final float ttl;
		private final String region;
		/**
		 * The radius is in world units; both the fixture and the base visual area (2 * radius
		 * square) use it.
		 */
		private final float radius, density, friction;
		private final boolean flipX;
		/**
		 * The categories this chunk collides with; its own category is always Chunk.
		 */
		private final FC[] mask;
		/**
		 * The starting body angle, given to setTransform in radians.
		 */
		private final float rotation;
		/**
		 * Scale growth per second, used only with ComeToFront.
		 */
		private final float zSpeed;
		private final MoveZ moveZ;

		public CircularChunkData(Vector2 pos, Vector2 vel, float ttl, String region, float radius) {
			// Defaults to density 1, friction 1 and no mirroring.
			this(pos, vel, ttl, region, radius, 1, 1, false);
		}

		public CircularChunkData(Vector2 pos, Vector2 vel, float ttl, String region, float radius, float density,
				float friction, boolean flipX) {
			// Defaults to colliding with solid, neutral, enemy and fluid fixtures, no rotation and
			// no movement towards the viewer.
			this(pos, vel, ttl, region, radius, density, friction, flipX,
					new FC[]{FC.Solid, FC.Neutral, FC.Enemy, FC.Fluid}, 0, 0, MoveZ.None);
		}

		public CircularChunkData(Vector2 pos, Vector2 vel, float ttl, String region, float radius, FC[] mask,
				float rotation, boolean flipX, float zSpeed, MoveZ moveZ) {
			this(pos, vel, ttl, region, radius, 1, 1, flipX, mask, rotation, zSpeed, moveZ);
		}

		private CircularChunkData(Vector2 pos, Vector2 vel, float ttl, String region, float radius, float density,
				float friction, boolean flipX, FC[] mask, float rotation, float zSpeed, MoveZ moveZ) {
			// A sid of 0 makes EntityData generate a fresh id for every chunk.
			super(pos, 0);
			this.vel.set(vel);
			this.ttl = ttl;
			this.region = region;
			this.radius = radius;
			this.density = density;
			this.friction = friction;
			this.flipX = flipX;
			this.mask = mask;
			this.rotation = rotation;
			this.zSpeed = zSpeed;
			this.moveZ = moveZ;
		}
	}

	private class CircularChunkRepresentation extends Entity.Representation {

		private final TextureRegion tr = TextureLoader.loadPacked("entities", d.region);

		public CircularChunkRepresentation() {
			this.visualArea = new VisualArea(new VisualArea.IPositionCallback() {
				public float getY() {
					return d.position.y;
				}
				public float getX() {
					return d.position.x;
				}
			}, d.radius * 2, d.radius * 2);
		}

		@Override public void draw(SpriteBatch sb, Camera c) {
			super.draw(sb, c);
			// This pass and drawFront test opposite conditions, so each chunk is drawn exactly
			// once per frame.
			if (d.moveZ != MoveZ.ComeToFront) {
				drawChunk(sb);
			}
		}

		@Override public void drawFront(SpriteBatch sb, Camera c) {
			super.drawFront(sb, c);
			if (d.moveZ == MoveZ.ComeToFront) {
				drawChunk(sb);
			}
		}

		private void drawChunk(SpriteBatch sb) {
			Vector2 pp = getPixelPositionTMP(d.position, 0, 0, false);
			float w = tr.getRegionWidth();
			float h = tr.getRegionHeight();
			// Scales about the texture centre; a negative x scale mirrors it. The body angle is
			// converted from radians to degrees, e.g. π/2 becomes 90.
			sb.draw(tr, pp.x - w / 2, pp.y - h / 2, w / 2, h / 2, w, h, d.flipX ? -scale : scale, scale,
					body.getAngle() * 180 / (float) Math.PI);
		}
	}

	private final Timer ttlTimer;
	private Fluid<?> fluid = null;
	/**
	 * Draw scale: 1 until a ComeToFront chunk starts growing.
	 */
	private float scale = 1;

	public CircularChunk(CircularChunkData d) {
		super(d, null);
		ttlTimer = new Timer(d.ttl);
		setRepresentation(new CircularChunkRepresentation());
		Box2DUtils.createCircleFixture(body, d.radius, d.density, d.friction, FC.Chunk, d.mask, false, this);
		// Applies the starting rotation; the body itself was created at the position only.
		body.setTransform(d.position, d.rotation);
		body.setLinearVelocity(d.vel);
	}

	@Override public void update(float dTime) {
		super.update(dTime);
		ttlTimer.update(dTime);
		if (d.moveZ == MoveZ.ComeToFront) {
			// For example, with zSpeed 2 and radius 0.5, after 0.5 s the scale is 2 and the visual
			// area is 2 × 2 units.
			scale += d.zSpeed * dTime;
			getRepresentation().getVisualArea().setSize(d.radius * 2 * scale, d.radius * 2 * scale);
		}
	}

	@Override protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody, 1, false);
	}

	public Body getBody() {
		return body;
	}

	@Override public void setFluid(Fluid<?> fluid) {
		this.fluid = fluid;
	}

	/** @return the fluid the chunk is in, or null */
	public Fluid<?> getFluid() {
		return fluid;
	}

	@Override public boolean isDead() {
		// The chunk counts as dead once its time to live has run out, even if it is still moving.
		return ttlTimer.isFinished();
	}
}
