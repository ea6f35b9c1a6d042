package entities.advancedWalker;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.Entity;

import rail.RailCart;
import rail.RailManager;

import script.IScriptable;
import script.ScriptObject;
import script.objects.PositionSO;

import servicelocator.SL;

import utils.Box2DUtils;

/**
 * An entity that walks on the rails of the RailManager through its rail cart and falls when it is off them. Its
 * subclasses decide how it moves (the move hooks); a state, while there is one, takes over its body.
 */
public abstract class AdvancedWalker<D extends AdvancedWalker.AdvancedWalkerData> extends Entity<D> implements IScriptable {
	public static class AdvancedWalkerData extends Entity.EntityData {
		public AdvancedWalkerData(Vector2 position, long sid) {
			super(position, sid);
		}
	}

	public class AdvancedWalkerRepresentation extends Entity.Representation {
	}

	protected final RailCart rc;
	/** The ground the walker stands on, None while it is in the air. */
	protected RailCart.GroundType gt = RailCart.GroundType.None;
	/** The highest y since the walker last stood on ground. */
	protected float apexY = -Float.MAX_VALUE;
	protected boolean justLanded = false;
	protected boolean justLeftState = false;
	protected AdvancedWalkerState<?> state = null;

	public AdvancedWalker(D d, Entity.IDestroyCallback<?> dcb, Vector2 railCartOffset, RailCart.EndBehaviour eb) {
		super(d, dcb);
		// The body must already exist here; the cart is built around it.
		rc = SL.get(RailManager.class).requestCart(body, railCartOffset, eb);
	}

	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody);
	}

	/** @return the speed along the rail while on it */
	protected abstract float moveXOnRail();

	/** @return the new horizontal velocity in the air */
	protected abstract float moveXInAir(float dTime, float oldVx);

	/** Called every update without a state; its result is the vertical velocity while in the air. */
	protected abstract float moveY(float dTime, float oldVy);

	protected abstract boolean shouldLeaveRail();

	protected abstract boolean canEnterRail();

	@Override
	public void update(float dTime) {
		super.update(dTime);
		// Both flags hold only for the update in which the event happened.
		justLanded = false;
		justLeftState = false;
		if (rc.isAttached()) {
			// While on a rail the apex follows the walker. After it leaves, apexY keeps the
			// highest point since, e.g. the height fallen.
			apexY = d.position.y;
		} else {
			apexY = Math.max(apexY, d.position.y);
		}

		if (state != null) {
			// A state ends itself by returning true from update.
			if (state.update(dTime)) {
				leaveState();
			}
		} else {
			Vector2 v = body.getLinearVelocity();
			float vx = v.x, vy = v.y;
			// Leaving first lets the air branch below move the walker in this same update.
			if (rc.isAttached() && shouldLeaveRail()) {
				rc.leaveRail();
			}
			if (rc.isAttached()) {
				// Only the side effects of moveY count on a rail; its result is ignored there.
				moveY(dTime, vy);
				rc.calculateVelocities(moveXOnRail(), dTime);
				body.setLinearVelocity(rc.getAbsoluteVelocity());
			} else {
				vx = moveXInAir(dTime, vx);
				vy = moveY(dTime, vy);
				body.setLinearVelocity(vx, vy);
				// Landing is tried only while not moving up, so a jump does not snap back onto the
				// rail it just left.
				if (vy <= 0 && canEnterRail() && rc.tryToEnterRail()) {
					justLanded = true;
				}
			}
		}

		// The ground type is taken after this update's movement, before the cart's cleanup.
		gt = rc.isAttached() ? rc.getGroundType() : RailCart.GroundType.None;
		rc.cleanup();
	}

	/**
	 * Enters the given state if there is none yet or the given one has a higher priority; it takes the walker off
	 * its rail.
	 */
	public void tryToEnterState(AdvancedWalkerState<?> s) {
		// A state of equal priority does not replace the current one.
		if (state != null && s.getPriority() <= state.getPriority()) {
			return;
		}
		if (state != null) {
			state.onLeave();
		}
		// the state moves the body itself, and puts it back on a rail where it needs to
		if (rc.isAttached()) {
			rc.leaveRail();
		}
		state = s;
		state.onEnter();
	}

	/**
	 * Requires a current state; state must not be null.
	 */
	public void leaveState() {
		state.onLeave();
		state = null;
		justLeftState = true;
	}

	Body getBody() {
		return body;
	}

	public RailCart.GroundType getGroundType() {
		return gt;
	}

	/** @return the velocity relative to the rail the walker is on, or its velocity in the air */
	public Vector2 getRelativeVelocity() {
		return rc.isAttached() ? rc.getRelativeVelocity() : body.getLinearVelocity();
	}

	/** While in a state, the state draws the walker. */
	@Override
	public Entity.Representation getRepresentation() {
		return state != null ? state.getRepresentation() : super.getRepresentation();
	}

	@Override
	public void destroy(boolean silent) {
		super.destroy(silent);
		rc.dispose();
	}

	@Override
	public void actOn(ScriptObject so) {
		if (so instanceof PositionSO && ((PositionSO) so).sid == d.sid) {
			// Moves only the walker whose sid matches, and resets its angle to 0.
			body.setTransform(((PositionSO) so).position, 0);
		}
	}
}
