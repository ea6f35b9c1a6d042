/*
 * A rail-walking figure driven by IControllable left/right flags that dies from one hit. Its
 * dynamic body carries two identical pentagon fixtures, filtered against Solid and against Worm.
 * The Worm fixture's IHitCB stores a DummyStateDying through kill, and update passes it to
 * tryToEnterState on the next tick. Script objects matching this entity's sid select walking or
 * running speed and toggle hiding. The nested representation picks the idle, walk or scared-run
 * animation from the relative velocity.
 */
package entities.dummies;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import control.IControllable;

import entities.Entity;
import entities.IHitCB;
import entities.advancedWalker.AdvancedWalker;
import entities.hero.Hero;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import rail.RailCart;

import script.IScriptable;
import script.ScriptObject;
import script.objects.HideSO;
import script.objects.MovementTypeSO;

import utils.Animator;
import utils.Box2DUtils;
import utils.FC;
import utils.VisualArea;

public class Dummy extends AdvancedWalker<Dummy.DummyData> implements IScriptable, IControllable {

	private static final float WALK_SPEED = 4;
	/**
	 * moveXOnRail negates these for leftward movement, so running left returns -6.5 and walking
	 * left returns -4.
	 */
	private static final float RUN_SPEED = 6.5f;

	@SuppressWarnings("serial")
	public static class DummyData extends AdvancedWalker.AdvancedWalkerData {

		/**
		 * Loaded from XML. moveXOnRail rewrites it whenever a direction is held, and draw mirrors
		 * the sprite when it is false.
		 */
		@Attribute
		boolean facingRight;

		public DummyData(@Element(name = "position") Vector2 position, @Attribute(name = "facingRight") boolean facingRight, @Attribute(name = "sid") long sid) {
			super(position, sid);
			this.facingRight = facingRight;
		}

	}

	// entity part ==========

	public Dummy(DummyData d, Entity.IDestroyCallback<Dummy> dc) {
		// The offset (0, -0.89) is the pointed bottom vertex shared by both fixture polygons
		// below. Those fixtures have the same outline but differ in the first number (120 vs 0),
		// the FC filter (Solid vs Worm), the boolean flag and the attached object.
		super(d, dc, new Vector2(0, -0.89f), RailCart.EndBehaviour.DropOff);

		// solid fixture
		Box2DUtils.createPolygonFixture(body, new Vector2[] {
				new Vector2(-0.44f, -0.4f) // 1
				, new Vector2(0, -0.89f) // 2
				, new Vector2(0.44f, -0.4f) // 3
				, new Vector2(0.44f, 0.9f) // 4
				, new Vector2(-0.44f, 0.9f) // 5
				}, 120, .0f, FC.Enemy, new FC[] { FC.Solid }, false, this);
		// hit fixture
		Box2DUtils.createPolygonFixture(body, new Vector2[] {
				new Vector2(-0.44f, -0.4f) // 1
				, new Vector2(0, -0.89f) // 2
				, new Vector2(0.44f, -0.4f) // 3
				, new Vector2(0.44f, 0.9f) // 4
				, new Vector2(-0.44f, 0.9f) // 5
				}, .0f, .0f, FC.Enemy, new FC[] { FC.Worm }, true, new IHitCB() {
					@Override
					public void hit(Vector2 fromPosition, float force) {
						// Defers the death to Dummy.update instead of switching state inside this
						// callback.
						kill(fromPosition, force);
					}

					@Override
					public Entity<?> getEntity() {
						return Dummy.this;
					}

					@Override
					public boolean canBeHit() {
						// Returns true unconditionally, even while hidden or dying. A repeated hit
						// before the next update runs into the assertion in kill.
						return true;
					}
				});

		setRepresentation(new DummyRepresentation());

	}

	// ====================================
	// representation
	// ====================================

	private class DummyRepresentation extends AdvancedWalkerRepresentation {

		public DummyRepresentation() {

			// The getters read d.position each time, so the 0.98 by 1.8 area tracks the entity
			// with no separate update.
			visualArea = new VisualArea(new VisualArea.IPositionCallback() {

				@Override
				public float getY() {
					return d.position.y;
				}

				@Override
				public float getX() {
					return d.position.x;
				}

			}, 0.98f, 1.8f);

			// animator is already initialized here, because field initializers run before the
			// constructor body.
			animator.set("dummyIdle");
		}

		@Override
		public void draw(SpriteBatch sb, Camera c) {
			super.draw(sb, c);
			// Only the sprite is skipped while hidden; super.draw has already run.
			if (!hidden) {
				Vector2 pp = getPixelPositionTMP(d.position, 0, 8.6f, false);
				animator.draw(sb, pp.x, pp.y, d.facingRight == false);
			}
		}

		private final Animator animator = new Animator();

		@Override
		public void update(float dTime) {
			super.update(dTime);
			Vector2 relVel = getRelativeVelocity();
			// the animation is only switched while standing on ground
			if (getGroundType() != RailCart.GroundType.None) {
				// Relative x speeds up to 0.01 count as standing, so 0.005 shows dummyIdle. Off
				// the ground, the previous animation continues.
				if (Math.abs(relVel.x) > 0.01f) {
					if (movementType == Hero.MovementType.Running) {
						animator.set("dummyRunScared");
					} else {
						animator.set("dummyWalk");
					}
				} else {
					animator.set("dummyIdle");
				}
			}

			// Runs every frame whether or not the animation was switched above.
			animator.update(dTime);
		}

	}

	// ====================================
	// entity
	// ====================================

	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody);
	}

	/**
	 * Package-private so DummyStateDying can set it; isDead() exposes it.
	 */
	boolean isDead = false;

	/**
	 * Holds the queued death only until the next update hands it over.
	 */
	private DummyStateDying dying = null;

	@Override
	public void update(float dTime) {
		super.update(dTime);
		if (dying != null) {
			tryToEnterState(dying);
			dying = null;
		}
	}

	private void kill(Vector2 fromPosition, float force) {
		// Assumes one hit per update. Without assertions, a later hit overwrites the queued state
		// with its own position and force.
		assert dying == null;
		dying = new DummyStateDying(this, fromPosition, force);
	}

	// ================================================================
	// IScriptable
	// ================================================================

	private boolean hidden = false;
	private Hero.MovementType movementType = Hero.MovementType.Walking;

	@Override
	public void actOn(ScriptObject so) {
		super.actOn(so);
		if (so instanceof MovementTypeSO) {
			MovementTypeSO mso = (MovementTypeSO) so;
			// Ignored when the sid belongs to another entity.
			if (mso.sid == d.sid) {
				movementType = mso.type;
			}
		} else if (so instanceof HideSO) {
			HideSO hso = (HideSO) so;
			if (hso.sid == d.sid) {
				hidden = hso.enable;
			}
		}
	}

	@Override
	public boolean isDead() {
		return isDead;
	}

	// ================================================================
	// AdvancedWalker
	// ================================================================

	@Override
	protected float moveXInAir(float dTime, float oldVx) {
		// Discards oldVx and always returns 0 as the in-air x velocity.
		return 0;
	}

	@Override
	protected float moveXOnRail() {
		float xSpeed = 0;
		// Right takes precedence over left. Example: running with right held returns 6.5. With no
		// flag set, 0 is returned and facing is unchanged.
		if (right) {
			d.facingRight = true;
			xSpeed = movementType == Hero.MovementType.Running ? RUN_SPEED : WALK_SPEED;
		} else if (left) {
			d.facingRight = false;
			xSpeed = movementType == Hero.MovementType.Running ? -RUN_SPEED : -WALK_SPEED;
		}
		return xSpeed;
	}

	@Override
	protected float moveY(float dTime, float oldVy) {
		// Keeps the incoming vertical velocity as is.
		return oldVy;
	}

	@Override
	protected boolean shouldLeaveRail() {
		// Never requests leaving a rail, and canEnterRail always allows entering one.
		return false;
	}

	@Override
	protected boolean canEnterRail() {
		return true;
	}

	// ================================================================
	// IControllable
	// ================================================================

	private boolean left, right;
	private boolean actionA;
	private Object actionB;

	@Override
	public void left(boolean on) {
		// Latched until changed, and read by moveXOnRail.
		left = on;
	}

	@Override
	public void right(boolean on) {
		right = on;
	}

	@Override
	public void actionA(boolean on) {
		actionA = on;
	}

	@Override
	public void actionB(boolean on) {
		actionB = on;
	}

	@Override
	public void onControlStart() {
	}

	@Override
	public void onControlEnd() {
	}

}
