/*
 * A projectile that flies diagonally down and to one side, stops on solid ground, and bursts on
 * touching a hittable hero. A state machine with flying, stopped, exploding and dead states drives
 * it. The two contact handlers act only while flying, both ask to be removed once dead, and isDead
 * reports that same state. Stopping zeroes the velocity and fades the sprite over two seconds
 * before the sting dies. Exploding hands over to dead at once.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import physics.FixtureFixtureContactHandler;
import physics.FixtureGroundContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.StateMachine;
import utils.TextureLoader;
import utils.VisualArea;

public class WaspSting extends Entity<WaspSting.WaspStingData> {
	private class WaspStingRepresentation extends Representation {
		public WaspStingRepresentation() {
			visualArea = new VisualArea(new VisualArea.IPositionCallback() {
				@Override
				public float getY() {
					return d.position.y;
				}

				@Override
				public float getX() {
					return d.position.x;
				}
			}, 1f, 1f);
		}

		@Override
		public void draw(SpriteBatch sb, Camera c) {
			super.draw(sb, c);
			// The alpha drops from 1 to 0 across the stopped state, so halfway through it is 0.5.
			// In the dead state it is 0, and the sting is not visible.
			float alpha = 1f;
			if (sm.isActive("stopped"))
				alpha = 1f - sm.percentageFinished();
			else if (sm.isActive("dead"))
				alpha = 0f;

			Vector2 pp = getPixelPositionTMP(d.position, -1f, -1f, false);
			if (alpha < 1f)
				sb.setColor(1f, 1f, 1f, alpha);
			// The texture gets the negated direction flag, so stings flying left and right face
			// opposite ways.
			DrawUtils.draw(sb, base, pp.x, pp.y, !d.right);
			if (alpha < 1f)
				sb.setColor(Color.WHITE);
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
		}

		private final TextureRegion base = TextureLoader.loadPacked("entities", "waspSting");
	}

	/**
	 * This is the horizontal launch speed; the vertical launch speed is fixed at -5 below.
	 */
	private final float SPEED = 5;
	private final StateMachine sm = new StateMachine();

	public static class WaspStingData extends EntityData {
		public WaspStingData(Vector2 position, boolean right) {
			// The save id is always 0, since this constructor takes none.
			super(position, 0L);
			this.right = right;
		}

		private final boolean right;
	}

	public WaspSting(WaspStingData d) {
		super(d, null);

		setRepresentation(new WaspStingRepresentation());
		this.sm.addState("flying", new StateMachine.BaseState());
		// A two-second timed state whose next state is dead. onEnter stops the body in place.
		this.sm.addState("stopped", new StateMachine.TimedState(2f, "dead") {
			@Override
			public void onEnter() {
				body.setLinearVelocity(0f, 0f);
			}
		});
		this.sm.addState("dead", new StateMachine.BaseState());
		// Its duration is zero, so exploding moves on to dead at the next state machine update.
		this.sm.addState("exploding", new StateMachine.TimedState(0f, "dead"));
		this.sm.setState("flying");

		Fixture f = Box2DUtils.createCircleFixture(body, 0.1f, new Vector2(), 0f, 0f, FC.Enemy, new FC[] { FC.Solid },
				true, this);
		SL.get(Simulator.class).getContactListener().addHandler(new FixtureGroundContactHandler(f) {
			@Override
			public void onBegin(Contact c, Fixture a, Fixture b) {
				super.onBegin(c, a, b);
				// Only a flying sting stops. Once it is stopped or exploding, later ground
				// contacts do nothing.
				if (sm.isActive("flying"))
					sm.setState("stopped");
			}

			@Override
			public boolean removeMe() {
				return sm.isActive("dead");
			}
		});

		f = Box2DUtils.createCircleFixture(body, 0.1f, new Vector2(), 0f, 0f, FC.Enemy, new FC[] { FC.Hero }, true,
				this);
		SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<IHitCB>(f, IHitCB.class) {
			@Override
			public void onBegin(Contact c, Fixture a, Fixture b, IHitCB e) {
				super.onBegin(c, a, b, e);
				// The flying check means a sting hits at most once, because the state leaves
				// flying straight away.
				if (e.canBeHit() && sm.isActive("flying")) {
					sm.setState("exploding");
					// hit gets a copy of the position, so changes to that vector do not move the
					// sting.
					e.hit(new Vector2(d.position), 2f);
				}
			}

			@Override
			public boolean removeMe() {
				return sm.isActive("dead");
			}
		});

		body.setLinearVelocity(d.right ? SPEED : -SPEED, -5f);
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
		this.sm.update(dTime);
	}

	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody, 0f, true);
	}

	@Override
	public boolean isDead() {
		return this.sm.isActive("dead");
	}
}
