/*
 * Stomper is a ground enemy that sits still until a hero or wisp comes within its large sensor.
 * Then it charges for one second and leaps at that target along a thrown arc, with a damage hitbox
 * switched on only while airborne. Its state machine cycles preHiding, hiding, charging, jumping,
 * afterJump and back to preHiding. Contact handlers fill the hero and wisp fields, update picks
 * the prey from them after stepping the states, and the representation reads the active state to
 * animate eight spikes around the body.
 */
package entities.enemies;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;
import entities.IHitCB;
import entities.Wisp;
import entities.hero.Hero;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import physics.FixtureFixtureContactHandler;
import physics.FixtureGroundContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.Constants;
import utils.DrawUtils;
import utils.FC;
import utils.MathUtils;
import utils.StateMachine;
import utils.TextureLoader;
import utils.Timer;
import utils.VisualArea;

public class Stomper extends Entity<Stomper.StomperData> {
	/**
	 * Draws the body plus eight spikes on a ring, which spin while jumping and pull inward while
	 * hiding.
	 */
	private class StomperRepresentation extends Entity.Representation {
		private final TextureRegion tr = TextureLoader.loadPacked("entities", "stomperBase"); 
		private final TextureRegion trAngry = TextureLoader.loadPacked("entities", "stomperBaseAngry");
		private final TextureRegion spike = TextureLoader.loadPacked("entities", "stomperSpike"); 
		/**
		 * Accumulated spin angle in radians, advanced by rotateSpeed each update.
		 */
		private float spikeRot = 0; 
		
		/**
		 * Pixel distance the spikes are pushed out from the ring centre: 5 when exposed, shrinking
		 * to 0 while hiding.
		 */
		private float stickOutAmount = 0;
		/**
		 * Spin rate in radians per second: set to 15 during a jump and cut to 0 on landing.
		 */
		private float rotateSpeed = 0;

		public StomperRepresentation() {
			this.visualArea = new VisualArea(new VisualArea.IPositionCallback() {
				@Override
				public float getY() {
					return d.position.y;
				}
				@Override
				public float getX() {
					return d.position.x;
				}
			}, 2,2);
		}

		@Override
		public void draw(SpriteBatch sb, Camera camera) {
			super.draw(sb, camera);
			Vector2 pp = getPixelPositionTMP(d.position, -6.5f, -9, false);
			// The spikes are spaced 2π/8 apart around pp + 6, and each is drawn rotated to face
			// its own outward direction.
			for(int i = 0; i < 8; i++) { 
				float dir = spikeRot + (float)(2*Math.PI/8) * i; 
				float x = pp.x + 6 - (float)Math.cos(spikeRot)/4; 
				float y = pp.y + 6 - (float)Math.sin(spikeRot)/4; 
				x += (float)Math.cos(dir) * stickOutAmount; 
				y += (float)Math.sin(dir) * stickOutAmount; 
				DrawUtils.draw(sb, spike, x, y, dir); 
			}
			// The angry face shows in every state except hiding and preHiding, so it covers
			// charging, jumping and afterJump.
			if(!sm.isActive("hiding") && !sm.isActive("preHiding")) {
				DrawUtils.draw(sb, trAngry, pp.x, pp.y);
			} else {
				DrawUtils.draw(sb, tr, pp.x, pp.y);
			}
		}
		@Override
		public void update(float dTime) {
			super.update(dTime);

			if(sm.isActive("jumping")) {
				rotateSpeed = 15;
			} else if(sm.isActive("afterJump")) {
				rotateSpeed = 0;
			} else {
				// In other states the spin decays by 1 rad/s per second and is clamped at 0, so it
				// never reverses.
				rotateSpeed = Math.max(0, rotateSpeed - dTime * 1);
			}
			spikeRot += dTime * rotateSpeed;

			if(sm.isActive("hiding") || sm.isActive("preHiding")) {
				if(!sm.isActive("afterJump")) {
					// Retracts at 5 pixels per second, so fully extended spikes are hidden after
					// one second.
					stickOutAmount -= dTime * 5;
					stickOutAmount = Math.max(0, stickOutAmount);
				}
			} else {
				stickOutAmount = 5;
				if(sm.isActive("charging")) {
					// While charging, the spikes grow with the charge timer's progress; halfway
					// through the 1-second charge they stick out 5 × 0.5 = 2.5 pixels.
					stickOutAmount *= sm.percentageFinished();
				}
			}
		}
	}
	protected boolean preyFound = false;
	private final FixtureGroundContactHandler groundSensorCB;
	/**
	 * Set and cleared by the prey-sensor handlers; update turns these into prey each frame.
	 */
	protected Hero hero = null; 
	protected Wisp wisp = null; 
	protected Entity<?> prey = null; 
	private final StateMachine sm = new StateMachine(); 
	/**
	 * Candidate launch speeds, tried from slowest to fastest by getJumpVector2.
	 */
	private static final float THROW_VELOCITY1 = 6;
	private static final float THROW_VELOCITY2 = 10;
	private static final float THROW_VELOCITY3 = 14;
	/**
	 * Sensor that deals damage; its filter lets it touch heroes and wisps only while jumping.
	 */
	private final Fixture hitbox;
	public Stomper(StomperData d) {
		super(d, null);

		setRepresentation(new StomperRepresentation()); 

		// Holds the body still and moves to charging once it is on the ground with a prey that a
		// jump can reach; the vector is only used to test reachability here.
		sm.addState("hiding", new StateMachine.BaseState() {
			@Override
			public String update(float dTime) {
				body.setLinearVelocity(0, 0);
				if(groundSensorCB.isHitting() && prey != null) { 
					Vector2 v = getJumpVector2(prey); 
					if(v != null) { 
						return "charging"; 
					}
				}
				return null;
			}
		});
		// The charge timer runs only while grounded with a prey; losing either resets it and falls
		// back to hiding, so the full second must pass without a break.
		sm.addState("charging", new StateMachine.BaseState() {
			@Override
			protected float percentageFinished() {
				return chargeTimer.percentageFinished();
			}
			private final Timer chargeTimer = new Timer(1); 

			@Override
			public String update(float dTime) {
				body.setLinearVelocity(0, 0);
				if(groundSensorCB.isHitting() && prey != null) {
					chargeTimer.update(dTime);
					if(chargeTimer.isFinished()) {
						// Reachability is checked again at the end because the prey may have moved
						// during the charge.
						Vector2 v = getJumpVector2(prey); 
						if(v != null) { 
							// The launch velocity is set before entering jumping, and onEnter then
							// turns gravity on so the body follows the arc findThrowAngle solved
							// for.
							body.setLinearVelocity(v); 
							chargeTimer.reset();
							return "jumping"; 
						} else {
							chargeTimer.reset();
							return "hiding"; 
						}
					}
				} else {
					chargeTimer.reset();
					return "hiding";
				}
				return null;
			}
		});
		sm.addState("jumping", new StateMachine.BaseState() {

			// Ignores ground contact for the first half second, because the ground sensor still
			// touches the floor right after take-off.
			private final Timer minJumpTimer = new Timer(0.50f);

			@Override
			public void onEnter() {
				SL.get(ParticleManager.class).add("stomperCharge1", d.position.x, d.position.y);
				enableHitbox();
				body.setGravityScale(1f);
				minJumpTimer.reset();
			}
			@Override
			public void onLeave() {
				disableHitbox();
				// With gravity scale 0, the grounded states stay put, helped by the zeroed
				// velocity they set each update.
				body.setGravityScale(0);
			}
			@Override
			public String update(float dTime) {
				minJumpTimer.update(dTime);
				if(minJumpTimer.isFinished() && groundSensorCB.isHitting()) {
					return "afterJump";
				}
				return null;
			}
		});
		// After landing, the body is pinned for 0.5 s, then preHiding waits a further 0.5 s before
		// hiding starts looking for prey again.
		sm.addState("afterJump", new StateMachine.TimedState(0.5f, "preHiding") {
			@Override
			public String onUpdate(float dTime) {
				body.setLinearVelocity(0, 0);
				return null;
			}
		});
		sm.addState("preHiding", new StateMachine.TimedState(0.5f, "hiding") {
		});
		// Starting in preHiding gives a half-second delay before the first prey check.
		sm.setState("preHiding");

		// Solid body circle that collides with Solid fixtures.
		Box2DUtils.createCircleFixture(body, 0.5f, 1f, 1f, FC.Enemy, new FC[] { FC.Solid }, false, this);

		// Damage sensor created with an empty mask; enableHitbox and disableHitbox change its
		// filter as jumps start and end.
		hitbox = Box2DUtils.createCircleFixture(body, 0.5f, 0, 0, FC.Enemy, new FC[] {  }, true, this);
		SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<IHitCB>(hitbox, IHitCB.class) {
			@Override
			public void onBegin(Contact contact, Fixture fixtureA, Fixture fixtureB, IHitCB entity) {
				super.onBegin(contact, fixtureA, fixtureB, entity);
				// Any IHitCB touched takes 10 damage, sent from the stomper's current position.
				entity.hit(new Vector2(d.position), 10);
			}
			@Override
			public boolean removeMe() {
				// The handlers are never removed, which matches isDead always returning false.
				return false;
			}
		});

		// Slightly smaller sensor shifted 0.2 down, so it overlaps the floor only when the body
		// rests on it.
		Fixture groundSensor = Box2DUtils.createCircleFixture(body, 0.45f, new Vector2(0, -0.2f), 0, 0, FC.Enemy, new FC[] {  FC.Solid }, true, null);
		this.groundSensorCB = SL.get(Simulator.class).getContactListener().addHandler(new FixtureGroundContactHandler(groundSensor) {
			@Override
			public boolean removeMe() {
				return false;
			}
		});

		// Radius-8 sensor that detects Hero and Wisp fixtures and feeds the hero and wisp fields.
		Fixture preySensor = Box2DUtils.createCircleFixture(body, 8, new Vector2(0, 0), 0, 0, FC.Enemy, new FC[] { FC.Hero, FC.Wisp }, true, null);
		SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<Hero>(preySensor, Hero.class) {
			@Override
			public void onBegin(Contact contact, Fixture fixtureA, Fixture fixtureB, Hero hero) {
				super.onBegin(contact, fixtureA, fixtureB, hero);
				Stomper.this.hero = hero; 
			}
			@Override
			public void onEnd(Contact contact, Fixture fixtureA, Fixture fixtureB, Hero hero) {
				super.onEnd(contact, fixtureA, fixtureB, hero);
				// The reference is cleared only when no contact with the sensor remains, so one of
				// several touching fixtures ending does not drop the hero.
				if(!isHitting()) { 
					Stomper.this.hero = null; 
				}
			}
			@Override
			public boolean removeMe() {
				return false;
			}
		});

		SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<Wisp>(preySensor, Wisp.class) {
			@Override
			public void onBegin(Contact contact, Fixture fixtureA, Fixture fixtureB, Wisp wisp) {
				super.onBegin(contact, fixtureA, fixtureB, wisp);
				Stomper.this.wisp = wisp; 
			}
			@Override
			public void onEnd(Contact contact, Fixture fixtureA, Fixture fixtureB, Wisp wisp) {
				super.onEnd(contact, fixtureA, fixtureB, wisp);
				if(!isHitting()) { 
					Stomper.this.wisp = null; 
				}
			}
			@Override
			public boolean removeMe() {
				return false;
			}
		});
	}
	
	private void disableHitbox() {
		Filter filter = new Filter();
		// A mask of 0 makes the hitbox collide with nothing, so no damage contacts begin.
		filter.maskBits = 0;
		hitbox.setFilterData(filter);
	}

	private void enableHitbox() {
		Filter filter = new Filter();
		filter.categoryBits = Box2DUtils.getCategory(FC.Enemy);
		filter.maskBits = Box2DUtils.getMask(new FC[] { FC.Hero, FC.Wisp });
		hitbox.setFilterData(filter);
	}

	@Override
	public boolean isDead() {
		return false;
	}

	/**
	 * Tries speeds 6, 10 and 14 and keeps the first one whose throw angle is not NaN, which gives
	 * the flattest, slowest arc. The angle and speed become a velocity: π/4 at speed 6 gives about
	 * (4.24, 4.24). It returns null when even speed 14 cannot reach the target.
	 */
	private Vector2 getJumpVector2(Entity<?> prey) {
		float dx = prey.getPosition().x - d.position.x; 
		float dy = prey.getPosition().y - d.position.y; 
		float rads1 = MathUtils.findThrowAngle(THROW_VELOCITY1, dx, dy, Constants.GRAVITY); 
		float rads2 = MathUtils.findThrowAngle(THROW_VELOCITY2, dx, dy, Constants.GRAVITY); 
		float rads3 = MathUtils.findThrowAngle(THROW_VELOCITY3, dx, dy, Constants.GRAVITY); 
		// get the lowest trajectory that still reaches 
		float lowestAngleTMP = Float.NaN; 
		float lowestSpeedTMP = 0; 
		if(!Float.isNaN(rads1)) { 
			lowestAngleTMP = rads1; 
			lowestSpeedTMP = THROW_VELOCITY1; 
		} else if(!Float.isNaN(rads2)) { 
			lowestAngleTMP = rads2; 
			lowestSpeedTMP = THROW_VELOCITY2; 
		} else if(!Float.isNaN(rads3)) { 
			lowestAngleTMP = rads3; 
			lowestSpeedTMP = THROW_VELOCITY3; 
		}
		if(!Float.isNaN(lowestAngleTMP)) { // the angle can be reached, jump 
			float vx = (float) Math.cos(lowestAngleTMP) * lowestSpeedTMP; 
			float vy = (float) Math.sin(lowestAngleTMP) * lowestSpeedTMP; 
			return new Vector2(vx, vy); 
		} else { // unreachable position, dont jump 
			return null; 
		}
	}

	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody);
	}
	@Override
	public void update(float dTime) {
		super.update(dTime);
		sm.update(dTime);
		// The hero has priority unless it is dying, and a wisp is the fallback. Because prey is
		// chosen after sm.update, the states act on the previous frame's choice.
		if(hero != null && !hero.isDying()) { 
			prey = hero; 
		} else if(wisp != null) { 
			prey = wisp; 
		} else {
			prey = null; 
		}
	}
	public static class StomperData extends EntityData {
		/**
		 * The constructor parameters are bound from XML by the Simple framework annotations.
		 */
		public StomperData(@Element(name="position") Vector2 position, @Attribute(name="sid") long sid) {
			super(position, sid);
		}
	}
}
