/*
 * Decoration that wanders near its spawn point, switching between idle pauses and walk phases.
 * While walking it moves its kinematic body along the ground tilt, and its representation plays
 * the walk animation only then. Update drives a three-state machine over two timers, and the
 * critter turns back once it drifts more than RANGE from its spawn point.
 */
package entities.deco;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import entities.Entity;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import rail.RailCart;

import utils.Animator;
import utils.Timer;
import utils.VisualArea;

public class WalkingCritter extends Deco<WalkingCritter.WalkingCritterData> {
	public static class WalkingCritterData extends Entity.EntityData {
		@Attribute
		public final int index;
		@Attribute(required=false)
		public final RailCart.GroundType gt;
		
		public WalkingCritterData(@Element(name="position")Vector2 position, @Attribute(name="index")int index, @Attribute(name="sid")long sid, @Attribute(required=false, name="gt")RailCart.GroundType gt) {
			super(position, sid);
			this.index = index;
			// The gt attribute is optional in XML; a missing value arrives as null and is treated
			// as even ground.
			if (gt == null) this.gt = RailCart.GroundType.Even;
			else this.gt = gt;
		}
	}
	
	private class WalkingCritterRepresentation extends Entity.Representation {
		public WalkingCritterRepresentation() {
			visualArea = new VisualArea(new VisualArea.IPositionCallback() {
				@Override
				public float getY() {
					return d.position.y;
				}
				@Override
				public float getX() {
					return d.position.x;
				}
			}, 1, 1); 
			animator.set("walkingCritter" + (d.index + 1));
		}
		
		@Override
		public void draw(SpriteBatch sb, Camera c) {
			super.draw(sb, c);
			Vector2 pp = getPixelPositionTMP(d.position, animator.getWidth()/2f, 4f, false);
			// The sprite is flipped when facing left and rotated by the same tilt used for the
			// walking direction.
			animator.draw(sb, pp, !facingRight, false, tilt);
		}
		
		@Override
		public void drawFront(SpriteBatch sb, Camera c) {
			super.drawFront(sb, c);
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
			
			// While idle the animation is reset, so the critter rests on its first frame.
			if (state != State.Idle) {
				animator.update(dTime);
			}
			else 
				animator.resetAnimation();
		}
		
		private final Animator animator = new Animator();
	}
	
	private enum State {
		Idle,
		Left,
		Right
	};
	
	private State state = State.Idle;
	/**
	 * Distance from center along x beyond which an idle critter is sent back rather than picking a
	 * random direction.
	 */
	private static final float RANGE = 1.2f;
	private static final float SPEED = 0.8f;
	private final Vector2 center = new Vector2();
	/**
	 * The first walk starts after one second; later pauses come from the random reset in update.
	 */
	private final Timer idleTimer = new Timer(1f);
	private final Timer walkTimer = new Timer(0f);
	private boolean facingRight = true;
	private final float tilt;
	
	public WalkingCritter(WalkingCritterData d) {
		super(d);
		
		// Even ground gives tilt 0, a left slope -π/4, and any other ground type +π/4.
		if (d.gt == RailCart.GroundType.Even)
			tilt = 0;
		else if (d.gt == RailCart.GroundType.LeftSlope)
			tilt = (float)-Math.PI / 4;
		else
			tilt = (float)Math.PI / 4;
		
		WalkingCritterRepresentation rep = new WalkingCritterRepresentation();
		setRepresentation(rep);
		center.set(d.position);
		// one walk phase lasts one full animation cycle
		walkTimer.reset(rep.animator.getLength());
	}
	
	@Override
	public void update(float dTime) {
		super.update(dTime);
		
		switch (state) {
		case Idle:
			idleTimer.update(dTime);
			if (idleTimer.isFinished()) {
				// walk back towards the spawn point when too far away
				float diff = center.x - d.position.x;
				if (diff < -RANGE)
					state = State.Left;
				else if (diff > RANGE)
					state = State.Right;
				else 
					state = MathUtils.randomBoolean() ? State.Right : State.Left; 
				// Each pause lasts a random time between 0.5 and 3.5 seconds.
				idleTimer.reset(utils.MathUtils.randomFloat(0.5f, 3.5f));
			}
			// Zeroing the velocity every idle frame stops the body; otherwise it would keep the
			// last walking velocity.
			body.setLinearVelocity(0,0);
			break;
		case Left:
			// Walks SPEED along the tilt; with tilt -π/4 the velocity is about (-0.57, +0.57), so
			// on a left slope walking left climbs.
			body.setLinearVelocity((float)Math.cos(tilt)*-SPEED, (float)Math.sin(tilt)*-SPEED);
			facingRight = false;
			walkTimer.update(dTime);
			if (walkTimer.isFinished()) {
				walkTimer.reset();
				state = State.Idle;
			}
			break;
		case Right:
			body.setLinearVelocity((float)Math.cos(tilt)*SPEED, (float)Math.sin(tilt)*SPEED);
			facingRight = true;
			walkTimer.update(dTime);
			if (walkTimer.isFinished()) {
				walkTimer.reset();
				state = State.Idle;
			}
			break;
		default:
			break;
		}
	}
}
