/*
 * Wasp is a kinematic flying enemy that patrols back and forth between the left and right points
 * in its data and hurts any hero or worm it touches. While patrolling, once its recharge timer has
 * run out it casts a ray diagonally downward ahead of itself. If the ray finds the hero, it stops,
 * spawns a WaspSting from the ray's start point, and then resumes flying in the same direction.
 * The representation chooses an animation from the active state and bobs the sprite up and down.
 */
package entities.enemies;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.RayCastCallback;

import entities.Entity;
import entities.IHitCB;
import entities.WaspSting;
import entities.advancedWalker.AdvancedWalker;
import entities.factories.EntityAssembler;
import entities.hero.Hero;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Animator;
import utils.Box2DUtils;
import utils.FC;
import utils.StateMachine;
import utils.Timer;
import utils.VisualArea;

public class Wasp extends Entity<Wasp.WaspData> {
	private class WaspRepresentation extends Entity.Representation {
		private final Animator animator = new Animator();
		/**
		 * Seconds accumulated for the bob; cos(hover * 7) shifts the sprite by up to 1 either way.
		 */
		private float hover = 0; 

		public WaspRepresentation() {
			this.visualArea = new VisualArea(new VisualArea.IPositionCallback() {
				@Override
				public float getY() {
					return d.position.y;
				}
				@Override
				public float getX() {
					return d.position.x;
				}
			}, 3,3);
		}
		@Override
		public void draw(SpriteBatch sb, Camera camera) {
			super.draw(sb, camera);
			float dy = (float)Math.cos(hover * 7) * 1;
			Vector2 pp = getPixelPositionTMP(d.position, 0, dy, false);			

			// The sprite is mirrored whenever the wasp is not facing right.
			animator.draw(sb, pp, !facingRight);
		}
		@Override
		public void update(float dTime) {
			super.update(dTime);
			// The shooting, stopping and starting states have their own animations; both flying
			// states share waspFlying.
			if(sm.isActive("shootRight") || sm.isActive("shootLeft")) {
				animator.set("wasp");
			} else if(sm.isActive("stopToShootRight") || sm.isActive("stopToShootLeft")) {
				animator.set("waspStop");
			} else if(sm.isActive("startToFlyRight") || sm.isActive("startToFlyLeft")) {
				animator.set("waspStart");
			} else {
				animator.set("waspFlying");
			}
			animator.update(dTime);
			hover += dTime;
		}
	}
	private boolean dead = false;
	protected static final float SPEED = 5;
	private boolean facingRight = false;
	private final StateMachine sm = new StateMachine();
	public Wasp(WaspData d) {
		super(d, null);
		setRepresentation(new WaspRepresentation());

		// A sensor circle, not a solid one, so the wasp passes through heroes and worms while
		// still getting contact callbacks.
		Fixture main = Box2DUtils.createCircleFixture(body, 0.4f, 1f, 1f, FC.Enemy, new FC[] { FC.Hero, FC.Worm }, true, this);
		SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<IHitCB>(main, IHitCB.class) {
			@Override
			public void onBegin(Contact contact, Fixture fixtureA, Fixture fixtureB, IHitCB entity) {
				super.onBegin(contact, fixtureA, fixtureB, entity);
				entity.hit(new Vector2(d.position), 10);
			}
			@Override
			public boolean removeMe() {
				// The damage handler stays registered until the wasp is dead.
				return dead;
			}
		});

		sm.addState("flyToRight", new StateMachine.BaseState() {
			@Override
			public String update(float dTime) {
				// moveByVelocity returns true once the target point is reached, which turns the
				// patrol around.
				boolean reached = Box2DUtils.moveByVelocity(body, d.right, SPEED);
				if(reached) {
					return "flyToLeft";
				}
				return null;
			}
		});
		sm.addState("flyToLeft", new StateMachine.BaseState() {
			@Override
			public String update(float dTime) {
				boolean reached = Box2DUtils.moveByVelocity(body, d.left, SPEED);
				if(reached) {
					return "flyToRight";
				}
				return null;
			}
		});
		// Stops for 0.32 s before firing; the velocity is zeroed once on entry, and a kinematic
		// body keeps it at zero.
		sm.addState("stopToShootRight", new StateMachine.TimedState(0.32f, "shootRight") {
			@Override
			public void onEnter() {
				body.setLinearVelocity(0, 0);
			}
		});
		sm.addState("stopToShootLeft", new StateMachine.TimedState(0.32f, "shootLeft") {
			@Override
			public void onEnter() {
				body.setLinearVelocity(0, 0);
			}
		});
		sm.addState("shootRight", new StateMachine.TimedState(1, "startToFlyRight") {
			@Override
			public String onUpdate(float dTime) {
				return null;
			}
			@Override
			public void onLeave() {
			}
			@Override
			public void onEnter() {
				// Fires once on entry, from startRay, which update set during the same frame the
				// ray found the hero.
				SL.get(EntityAssembler.class).assemble(new WaspSting.WaspStingData(startRay, true)); 
			}
		});
		sm.addState("shootLeft", new StateMachine.TimedState(1, "startToFlyLeft") {
			@Override
			public String onUpdate(float dTime) {
				return null;
			}
			@Override
			public void onLeave() {
			}
			@Override
			public void onEnter() {
				SL.get(EntityAssembler.class).assemble(new WaspSting.WaspStingData(startRay, false)); 
			}
		});
		// After a shot, a 0.32 s take-off plays before patrolling resumes in the same direction.
		sm.addState("startToFlyRight", new StateMachine.TimedState(0.32f, "flyToRight"));
		sm.addState("startToFlyLeft", new StateMachine.TimedState(0.32f, "flyToLeft"));
		sm.setState("flyToRight");
	}
	@Override
	protected Body createBody(Vector2 position) {
		// A kinematic body ignores gravity and collision response, so it moves only by the
		// velocity set here.
		return Box2DUtils.createBody(position, BodyDef.BodyType.KinematicBody);
	}
	@Override
	public boolean isDead() {
		return dead;
	}
	/**
	 * Ticks only while patrolling and is reset only after a hero is spotted, so once it has
	 * expired the ray is cast every frame until a hero is seen.
	 */
	private final Timer rechargeTimer = new Timer(1); 	

	private Hero hero = null; 
	/**
	 * The ray endpoints are reused each cast; startRay also serves as the spawn point for the
	 * sting.
	 */
	private final Vector2 endRay = new Vector2(); 
	private final Vector2 startRay = new Vector2(); 

	/**
	 * Returning 1 lets the ray continue through every fixture, so a hero anywhere along it is
	 * recorded even behind other fixtures.
	 */
	private final RayCastCallback heroRayCB = new RayCastCallback() {
		@Override
		public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction) {
			Object userData = fixture.getUserData();
			if(userData != null && userData instanceof Hero) {
				hero = (Hero)userData; 
				return 1; 
			}
			return 1; 
		}
	};


	@Override
	public void update(float dTime) {
		super.update(dTime);
		sm.update(dTime);
		if(sm.isActive("flyToLeft") || sm.isActive("flyToRight")) {
			Vector2 vel = body.getLinearVelocity();
			// Facing follows the velocity's sign, and zero velocity counts as facing left.
			facingRight = vel.x > 0;

			rechargeTimer.update(dTime); 
			if(rechargeTimer.isFinished()) {
				// The hero is cleared before each cast so an earlier sighting cannot trigger a
				// shot.
				hero = null; 
				boolean right = sm.isActive("flyToRight"); 
				// look diagonally downwards in flight direction for the hero
				startRay.set(d.position.x + (right ? 0.1f : -0.1f), d.position.y - 1.2f);
				endRay.set(startRay.x + (right ? 15 : -15), startRay.y - 15); 
				SL.get(Simulator.class).getWorld().rayCast(heroRayCB, startRay, endRay);
				if(hero != null) { 
					rechargeTimer.reset(); 
					sm.setState(right ? "stopToShootRight" : "stopToShootLeft");
				}
			}
		} else if(sm.isActive("shootRight") || sm.isActive("shootLeft")) {
			 facingRight = sm.isActive("shootRight"); 
		} else if(sm.isActive("startToFlyRight") || sm.isActive("startToFlyLeft")) {
			facingRight = sm.isActive("startToFlyRight"); 
		} else {
			// Only the stop-to-shoot states reach this branch.
			facingRight =  sm.isActive("stopToShootRight"); 
		}
		 
	}
	/**
	 * The points are stored in order so that left.x <= right.x; passing left (8,3) and right (2,3)
	 * stores left (2,3) and right (8,3).
	 */
	public static class WaspData extends AdvancedWalker.AdvancedWalkerData {
		@Element private final Vector2 left = new Vector2();
		@Element private final Vector2 right = new Vector2();
		public WaspData(@Element(name="position") Vector2 position, @Attribute(name="sid") long sid, @Element(name="left") Vector2 left, @Element(name="right") Vector2 right) {
			super(position, sid);
			if(left.x <= right.x) {
				this.left.set(left);
				this.right.set(right);
			} else {
				this.left.set(right);
				this.right.set(left);
			}
		}
	}

}
