/*
 * A kinematic stone driven by a three-state machine: waiting, falling, down. A separate static
 * sensor body at sensorCenter sets released when the hero touches it. The next update then
 * switches to falling. Falling adds gravity into vy by hand and drives the body's velocity until
 * the stone's bottom reaches lowY. Down then puts the stone exactly on lowY and stops it. While
 * the stone is falling, its own box hits any IHitCB it touches. move_ carries the sensor and lowY
 * along with the stone.
 */
package entities.enemies;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;
import entities.IHitCB;
import entities.hero.Hero;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.Constants;
import utils.DrawUtils;
import utils.FC;
import utils.StateMachine;
import utils.TextureLoader;
import utils.VisualArea;

/** Stone hanging in the air. When the hero enters the sensor box (world coordinates) it falls down until its bottom
 *  reaches lowY, hitting what it falls on; then it stays there.
 */
public class FallingStone extends Entity<FallingStone.FallingStoneData> {

	/**
	 * Half the side of the square stone. The hitbox and visual area are HALF_SIZE * 2 wide, and
	 * the center-to-bottom distance is HALF_SIZE.
	 */
	private static final float HALF_SIZE = 1f;
	/**
	 * Strength passed to hit when the falling stone touches something.
	 */
	private static final float FORCE = 10f;

	public static class FallingStoneData extends EntityData {
		/**
		 * The sensor box's full width and height, used as the fixture size.
		 */
		@Element private final Vector2 sensorSize = new Vector2();
		@Element private final Vector2 sensorCenter = new Vector2();
		/**
		 * Not final because move_ shifts it with the stone.
		 */
		@Attribute private float lowY;

		public FallingStoneData(@Element(name="position") Vector2 position, @Attribute(name="sid") long sid,
				@Element(name="sensorSize") Vector2 sensorSize, @Element(name="sensorCenter") Vector2 sensorCenter,
				@Attribute(name="lowY") float lowY) {
			super(position, sid);
			this.sensorSize.set(sensorSize);
			this.sensorCenter.set(sensorCenter);
			this.lowY = lowY;
		}
	}

	private class FallingStoneRepresentation extends Entity.Representation {

		private final TextureRegion stone = TextureLoader.loadPacked("entities", "fallingStone");

		public FallingStoneRepresentation() {
			this.visualArea = new VisualArea(new VisualArea.IPositionCallback() {
				public float getY() {
					return d.position.y;
				}
				public float getX() {
					return d.position.x;
				}
			}, HALF_SIZE * 2, HALF_SIZE * 2);
		}

		@Override public void draw(SpriteBatch sb, Camera c) {
			super.draw(sb, c);
			// The offset moves the drawing origin from the stone's center by HALF_SIZE * 8 = 8
			// down and to the left.
			Vector2 pp = getPixelPositionTMP(d.position, -HALF_SIZE * 8, -HALF_SIZE * 8, true);
			DrawUtils.draw(sb, stone, pp.x, pp.y);
		}
	}

	private final StateMachine sm = new StateMachine();
	private final Body sensorBody;
	/**
	 * Set by the sensor's contact handler. It is read by the waiting state and by that handler's
	 * removeMe.
	 */
	private boolean released = false;
	/**
	 * The stone's own vertical speed. A kinematic body ignores gravity, so the falling state
	 * builds this up itself.
	 */
	private float vy = 0;

	public FallingStone(FallingStoneData d) {
		super(d, null);
		setRepresentation(new FallingStoneRepresentation());

		// hits what it falls on
		Fixture hitbox = Box2DUtils.createPolygonFixture(body, HALF_SIZE * 2, HALF_SIZE * 2, new Vector2(), 0, 0,
				FC.Enemy, new FC[]{FC.Hero}, true, this);
		// This handler stays for the stone's whole life. Contacts that begin while the stone is
		// waiting or down hit nothing, because the state check below filters them.
		SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<IHitCB>(hitbox, IHitCB.class) {
			@Override public boolean removeMe() {
				return false;
			}

			@Override public void onBegin(Contact c, Fixture fixtureA, Fixture fixtureB, IHitCB e) {
				super.onBegin(c, fixtureA, fixtureB, e);
				if (sm.isActive("falling")) {
					// hit gets a fresh vector holding the stone's center as the source.
					e.hit(new Vector2(FallingStone.this.d.position), FORCE);
				}
			}
		});

		// the hero entering the sensor box releases the stone
		sensorBody = Box2DUtils.createBody(d.sensorCenter, BodyDef.BodyType.StaticBody);
		// The sensor sits on its own static body, so it stays where it is while the stone falls.
		Fixture sensor = Box2DUtils.createPolygonFixture(sensorBody, d.sensorSize.x, d.sensorSize.y, new Vector2(), 0, 0,
				FC.Enemy, new FC[]{FC.Hero}, true, null);
		// The handler asks to be removed once released is true, so the sensor acts only once.
		SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<Hero>(sensor, Hero.class) {
			@Override public boolean removeMe() {
				return released;
			}

			@Override public void onBegin(Contact c, Fixture fixtureA, Fixture fixtureB, Hero e) {
				super.onBegin(c, fixtureA, fixtureB, e);
				released = true;
			}
		});

		sm.addState("waiting", new StateMachine.BaseState() {
			@Override public String update(float dTime) {
				// The release happens in a contact callback, but the state only changes here, on
				// the next update.
				return released ? "falling" : null;
			}
		});
		sm.addState("falling", new StateMachine.BaseState() {
			@Override public String update(float dTime) {
				// Explicit Euler steps: each update lowers vy by GRAVITY * dTime, then applies it
				// as the body's velocity.
				vy -= Constants.GRAVITY * dTime;
				body.setLinearVelocity(0, vy);
				// The bottom is the center y minus HALF_SIZE. Example: center 5.5 and lowY 4.5
				// give a bottom of 4.5, which is <= 4.5, so the state goes to down.
				return body.getPosition().y - HALF_SIZE <= FallingStone.this.d.lowY ? "down" : null;
			}
		});
		sm.addState("down", new StateMachine.BaseState() {
			@Override public void onEnter() {
				body.setLinearVelocity(0, 0);
				// This removes any overshoot from the last step. The center goes to lowY +
				// HALF_SIZE, so the bottom lies exactly on lowY, and the angle is reset to 0.
				body.setTransform(body.getPosition().x, FallingStone.this.d.lowY + HALF_SIZE, 0);
			}
		});
		// The machine must have a state before the first update, and the stone starts hanging.
		sm.setState("waiting");
	}

	@Override public void update(float dTime) {
		super.update(dTime);
		sm.update(dTime);
	}

	@Override protected Body createBody(Vector2 position) {
		// Kinematic, so only the velocities set in the falling state move it, not gravity or
		// contacts.
		return Box2DUtils.createBody(position, BodyDef.BodyType.KinematicBody);
	}

	@Override public void move_(float dx, float dy) {
		super.move_(dx, dy);
		// Keeps the sensor and the landing height in the same place relative to the stone.
		d.sensorCenter.add(dx, dy);
		d.lowY += dy;
		sensorBody.setTransform(d.sensorCenter, 0);
	}

	@Override public void destroy(boolean silent) {
		super.destroy(silent);
		// The sensor body is separate from the entity's body, so it is destroyed here with the
		// same silent flag.
		SL.get(Simulator.class).destroyBody(sensorBody, silent);
	}

	@Override public boolean isDead() {
		// The stone is never removed. It stays where it landed.
		return false;
	}
}
