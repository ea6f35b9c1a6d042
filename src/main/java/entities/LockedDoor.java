/*
 * Runs a key-locked door as two physics bodies: the entity's static body carries a hero sensor a
 * little wider than the door, and a separate kinematic body is the door itself. A state machine
 * moves from closed to opening to open. When the hero touches the sensor while the save says a key
 * gate can be opened, the key is spent, the door's sid is recorded as opened and the game is
 * saved. On construction the saved flag decides whether the door starts closed or already open.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.hero.Hero;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import persistence.player.SaveManager;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.StateMachine;
import utils.TextureLoader;
import utils.VisualArea;

/** Door which opens when the hero comes near with a key; it uses up the key and stays open (saved like a key gate).
 *  It slides up into the ceiling.
 */
public class LockedDoor extends Entity<LockedDoor.LockedDoorData> {

	/**
	 * Door size in world units; HEIGHT is also how far the door rises when it opens.
	 */
	private static final float WIDTH = 2f;
	private static final float HEIGHT = 4f;
	/**
	 * Speed in units per second, handed to moveByVelocity while the door opens.
	 */
	private static final float OPEN_SPEED = 2f;

	public static class LockedDoorData extends EntityData {
		public LockedDoorData(@Element(name="position") Vector2 position, @Attribute(name="sid") long sid) {
			super(position, sid);
		}
	}


	/******************
	 *  Representation 
	 ******************/
	private class LockedDoorRepresentation extends Entity.Representation {

		private final TextureRegion door = TextureLoader.loadPacked("entities", "lockedDoor");

		public LockedDoorRepresentation() {
			this.visualArea = new VisualArea(new VisualArea.IPositionCallback() {
				public float getY() {
					// The visual area follows the moving door body, not the static sensor body, so
					// culling tracks the door as it rises.
					return LockedDoor.this.doorBody.getPosition().y;
				}
				public float getX() {
					return LockedDoor.this.doorBody.getPosition().x;
				}
			}, WIDTH, HEIGHT);
		}

		@Override public void draw(SpriteBatch sb, Camera camera) {
			super.draw(sb, camera);
			// The offsets are half the door's size in pixels at 8 px per unit, e.g. 2 units wide
			// gives 16 px, so x is shifted by -8.
			Vector2 pp = getPixelPositionTMP(LockedDoor.this.doorBody.getPosition(), -WIDTH * 4, -HEIGHT * 4, true);
			DrawUtils.draw(sb, door, pp.x, pp.y);
		}
	}


	/**********************
	 *  Actual class stuff. 
	 **********************/
	private final StateMachine sm = new StateMachine();
	private final FixtureFixtureContactHandler<Hero> sensorCH;
	private final Body doorBody;
	private final Vector2 openPosition = new Vector2();

	public LockedDoor(LockedDoorData d) {
		super(d, null);
		// The open position is exactly one door height above the closed centre.
		openPosition.set(d.position.x, d.position.y + HEIGHT);

		setRepresentation(new LockedDoorRepresentation());

		// the door itself
		doorBody = Box2DUtils.createBody(d.position, BodyDef.BodyType.KinematicBody);
		Box2DUtils.createPolygonFixture(doorBody, WIDTH, HEIGHT, new Vector2(), 0, 0, FC.Neutral,
				new FC[]{FC.Hero, FC.Chunk}, false, this);

		// sensor for the hero in front of the door
		Fixture sensor = Box2DUtils.createPolygonFixture(body, WIDTH + 2, HEIGHT, new Vector2(), 0, 0, FC.Neutral,
				new FC[]{FC.Hero}, true, null);
		sensorCH = SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<Hero>(sensor, Hero.class) {
			// Returning false keeps the handler registered, so the sensor goes on reporting the
			// hero for as long as the door exists.
			@Override public boolean removeMe() {
				return false;
			}
		});

		// statemachine
		sm.addState("closed", new StateMachine.BaseState() {
			@Override public String update(float dTime) {
				// The key is used up and the save written before the switch to opening, so a
				// reload builds the door already open.
				if (sensorCH.isHitting() && SaveManager.canOpenKeyGate()) {
					SaveManager.addOpenedKeyGateAndRemoveKey(LockedDoor.this.d.sid);
					SaveManager.save();
					return "opening";
				}
				return null;
			}
		});
		sm.addState("opening", new StateMachine.BaseState() {
			@Override public String update(float dTime) {
				// Only the arrival result of moveByVelocity ends this state.
				if (Box2DUtils.moveByVelocity(doorBody, openPosition, OPEN_SPEED)) {
					return "open";
				}
				return null;
			}
		});
		sm.addState("open", new StateMachine.BaseState() {
			// Snaps to the exact open position and stops the door, both on arrival and when the
			// door is built already open.
			@Override public void onEnter() {
				doorBody.setTransform(openPosition, 0);
				doorBody.setLinearVelocity(0, 0);
			}
		});
		sm.setState(SaveManager.isKeyGateOpened(d.sid) ? "open" : "closed");
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
		// super runs first, so the entity's position is synced from its body before the state
		// machine updates.
		sm.update(dTime);
	}

	@Override protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
	}

	@Override public void move_(float dx, float dy) {
		super.move_(dx, dy);
		// An editor move shifts the target and the door body too; otherwise the door would slide
		// back to its old place.
		openPosition.add(dx, dy);
		doorBody.setTransform(doorBody.getPosition().x + dx, doorBody.getPosition().y + dy, 0);
	}

	@Override public void destroy(boolean silent) {
		super.destroy(silent);
		// The door body is separate from the entity body, so it has to be removed here as well.
		SL.get(Simulator.class).destroyBody(doorBody, silent);
	}

	@Override public boolean isDead() {
		return false;
	}

	@Override public int getZ() {
		return 10;
	}
}
