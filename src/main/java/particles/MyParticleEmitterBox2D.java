/*
 * Copies a ParticleEmitter so that each particle, before it moves, casts a Box2D ray from its
 * centre along the step. If a fixture the callback accepts is hit, the particle's direction is
 * mirrored about the surface normal and it moves the same distance in the new direction.
 */
package particles;

import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.badlogic.gdx.physics.box2d.World;

/**
 * Emitter whose particles bounce off the fixtures the callback accepts, like gdx's ParticleEmitterBox2D; particles
 * live in pixels (8 per world unit), so the rays are cast in world units.
 */
public class MyParticleEmitterBox2D extends ParticleEmitter {
	private final World world;
	private final CollideWithCallback cwc;
	private final Vector2 start = new Vector2();
	private final Vector2 end = new Vector2();
	private boolean collided;
	private float normalAngle;

	private final RayCastCallback rayCallback = new RayCastCallback() {
		@Override
		public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction) {
			if (!cwc.collide(fixture)) {
				// Returning -1 makes Box2D skip this fixture and keep casting.
				return -1;
			}
			collided = true;
			normalAngle = MathUtils.atan2(normal.y, normal.x) * MathUtils.radiansToDegrees;
			// Returning the fraction cuts the ray at this hit, so a later report can only be
			// nearer.
			return fraction;
		}
	};

	public MyParticleEmitterBox2D(World world, ParticleEmitter emitter, CollideWithCallback cwc) {
		super(emitter);
		this.world = world;
		this.cwc = cwc;
	}

	@Override
	protected Particle newParticle(Sprite sprite) {
		return new Particle(sprite) {
			@Override
			public void translate(float vx, float vy) {
				// Steps under about 0.03 pixels skip both the cast and the move; for example, vx
				// 0.03 and vy 0 give 0.0009 and the particle stays put.
				if (vx * vx + vy * vy < 0.001f) return;
				float x = (getX() + getWidth() / 2f) / 8f;
				float y = (getY() + getHeight() / 2f) / 8f;
				collided = false;
				start.set(x, y);
				end.set(x + vx / 8f, y + vy / 8f);
				// Without a world nothing collides and the step is taken unchanged.
				if (world != null) world.rayCast(rayCallback, start, end);
				if (collided) {
					// perfect reflection, of this step
					float step = (float) Math.sqrt(vx * vx + vy * vy);
					// Mirrors the heading about the normal: moving at 0° into a wall whose normal
					// is 180° gives 360 − 0 − 180 = 180°, so the particle now moves left.
					angle = 2f * normalAngle - angle - 180f;
					angleCos = MathUtils.cosDeg(angle);
					angleSin = MathUtils.sinDeg(angle);
					vx = step * angleCos;
					vy = step * angleSin;
				}
				super.translate(vx, vy);
			}
		};
	}
}
