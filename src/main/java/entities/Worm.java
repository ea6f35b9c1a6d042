/*
 * Implements a player-steered worm that travels steadily along its heading, dives through ground
 * and stone, charges, and is drawn as a chain of body segments that follows the path it has taken.
 * Each frame, update turns queued sensor contacts into particles and aligns the physics body with
 * the heading. It then casts rays back to the spawn point to decide whether the worm is
 * underground or in stone, and runs the life state machine. The "living" state applies steering,
 * wiggle and speed, and advances a nested charge state machine. Every heading change is appended
 * to a vertex history, and the representation resamples that history each frame into evenly spaced
 * segment positions. Dying or vanishing shrinks the segment count to zero and then hands control
 * to a soul through the hero.
 */
package entities;

import camera.Camera;
import camera.ICenterOfAttention;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.RayCastCallback;

import control.IControllable;

import entities.factories.SoulFactory;
import entities.fluids.Fluid;
import entities.fluids.ISwimmer;
import entities.hero.Hero;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import particles.ParticleManager;

import physics.FixtureFixtureContactHandler;
import physics.FixtureGroundContactHandler;
import physics.Simulator;
import physics.userdata.GroundUserData;
import physics.userdata.StoneUserData;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.Pair;
import utils.StateMachine;
import utils.TextureLoader;
import utils.VisualArea;

/**
 * The controller is expected to keep calling left/right while a key is held, because the living
 * state clears both turn flags after every update.
 */
public class Worm extends Entity<Worm.WormData> implements IControllable, ICenterOfAttention, ISwimmer {

	/**
	 * Heading in radians; it drives the velocity, the body rotation set in update, the head
	 * drawing and the recorded vertices.
	 */
	private float dir = 0;
	private float wiggle = 0;
	/**
	 * Copy of dir taken after steering but before this frame's wiggle, so the velocity set this
	 * frame ignores the new wiggle offset; that offset still carries into later frames because it
	 * is added to dir itself.
	 */
	private float baseDir = 0;
	private static final float SPEED = 15.75f;
	private static final float CHARGE_SPEED = 45.125f;
	/**
	 * Used as the duration of both the preCharging and charging states.
	 */
	private static final float CHARGE_TIME = 0.2f;
	private static final float RELOAD_CHARGE_TIME = 1f;
	private static final float TURN_SPEED = 4f;
	/**
	 * Turn rates are in radians per second; zero while charging locks the heading for the whole
	 * charge.
	 */
	private static final float TURN_SPEED_CHARGE = 0f;
	private boolean turnLeft = false;
	private boolean turnRight = false;
	/**
	 * Turn points, oldest first, each added only when dir changes, so straight runs cost no
	 * entries; capped at 10 * MAX_NUM_PARTS = 150 and read newest first by
	 * getIntermediatePositions.
	 */
	private final LinkedList<Pair<Vector2, Float>> vertices = new LinkedList<>();
	private final int MAX_NUM_PARTS = 15;
	/**
	 * How many segment positions are sampled for drawing; dying and vanishing lower it toward
	 * zero.
	 */
	private int numPositions = MAX_NUM_PARTS;
	private final StateMachine sm = new StateMachine();
	/**
	 * Nested charge cycle; it is only advanced from the living state's update, so it freezes once
	 * the worm leaves "living".
	 */
	private final StateMachine smCharging = new StateMachine();
	/**
	 * While held, the next living update starts a soft, slow kill.
	 */
	private boolean actionB = false;
	private final ParticleEffect drool;
	private final Hero hero;
	private int numGroundHits;
	/**
	 * Returning 1 lets the ray run its full length instead of clipping, so every ground fixture
	 * along it is counted, not just the nearest.
	 */
	private final RayCastCallback rayGroundCB = new RayCastCallback() {

		@Override
		public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction) {
			final Object userData = fixture.getUserData();
			if (userData != null && userData instanceof GroundUserData) {
				numGroundHits++;
				return 1f;
			}
			return 1f;
		}
	};
	private int numStoneHits;
	private final RayCastCallback rayStoneCB = new RayCastCallback() {

		@Override
		public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction) {
			final Object userData = fixture.getUserData();
			if (userData != null && userData instanceof StoneUserData) {
				numStoneHits++;
				return 1f;
			}
			return 1f;
		}
	};
	/**
	 * Far end of the parity rays cast in update; the position is nudged by 0.001 on both axes.
	 */
	private final Vector2 startPosition = new Vector2();
	private boolean isUnderground;
	private boolean isInStone;
	/**
	 * Seconds spent in stone, decaying twice as fast outside and floored at 0; above 2 the worm
	 * dies. Example: 1 s in stone then 0.3 s out leaves 0.4.
	 */
	private float stoneAmount = 0;
	/**
	 * Filled by the solid sensor handlers during contact callbacks, then turned into particles and
	 * cleared in the next update.
	 */
	private final List<Vector2> groundContacts = new LinkedList<>();
	private final List<Vector2> waterContacts = new LinkedList<>();
	/**
	 * Radius-1 sensor circle that reacts to Neutral and Enemy fixtures.
	 */
	private final Fixture main;
	private ParticleEffect dyingPE;
	/**
	 * Copied so that going more than 4 units past any map edge makes the worm vanish.
	 */
	private final Vector2 mapSize = new Vector2();

	private class WormRepresentation extends Representation {

		private class Mark {

			/**
			 * Mark alpha is ttl / TTL, so a mark fades linearly to transparent over 1.8 s.
			 */
			public static final float TTL = 1.8f;
			public int type;
			public final Vector2 position = new Vector2();
			public float ttl;

			public void reset(int type, float x, float y) {
				this.type = type;
				position.set(x, y);
				ttl = TTL;
			}

			/**
			 * Returns true once the lifetime has run out, telling the caller to move the mark back
			 * into the pool.
			 */
			public boolean update(float dTime) {
				ttl -= dTime;
				if (ttl < 0f) {
					return true;
				} else {
					return false;
				}
			}
		}

		private final float MARK_TIME = 0.06f;
		private float markTimer = 0f;
		List<Pair<Vector2, Float>> drawPositions = new LinkedList<>();
		/**
		 * Index of the first segment drawn; update clamps it to 0..size-1.
		 */
		private int firstPartIndex;
		private final TextureRegion[] wormMarks = new TextureRegion[]{
			TextureLoader.loadPacked("entities", "wormMark1"),
			TextureLoader.loadPacked("entities", "wormMark2")
		};
		private final List<Mark> markPool = new LinkedList<>();
		private final List<Mark> activeMarks = new LinkedList<>();
		private final TextureRegion[] wormEnds = new TextureRegion[]{
			TextureLoader.loadPacked("entities", "wormEnd1"),
			TextureLoader.loadPacked("entities", "wormEnd2"),
			TextureLoader.loadPacked("entities", "wormEnd3"),
			TextureLoader.loadPacked("entities", "wormEnd4")
		};
		private final TextureRegion[] wormParts = new TextureRegion[]{
			TextureLoader.loadPacked("entities", "wormPart1"),
			TextureLoader.loadPacked("entities", "wormPart2")
		};
		private final TextureRegion wormHeadBase = new TextureRegion(TextureLoader.loadPacked("entities", "wormHeadBase"));
		private final TextureRegion wormUpperHead = new TextureRegion(TextureLoader.loadPacked("entities", "wormUpperHead"));
		private final TextureRegion wormLowerHead = new TextureRegion(TextureLoader.loadPacked("entities", "wormLowerHead"));

		public WormRepresentation() {
			// The visual area follows the worm's live position with a fixed 30 by 30 extent.
			visualArea = new VisualArea(new VisualArea.IPositionCallback() {

				@Override
				public float getY() {
					return d.position.y;
				}

				@Override
				public float getX() {
					return d.position.x;
				}
			}, 30f, 30f);
			// pre-allocate the marks that are reused while burrowing
			for (int i = 0; i < 200; i++) {
				// The pool caps how many marks exist at once; when it is empty, new marks are
				// skipped. At 2 marks every 0.06 s and 1.8 s of life, about 60 are alive while
				// burrowing, or 90 while charging.
				markPool.add(new Mark());
			}
		}

		@Override
		public void drawFront(SpriteBatch sb, Camera c) {
			super.drawFront(sb, c);

			// After death or vanishing nothing worm-specific is drawn, not even fading marks.
			if (isDead()) {
				return;
			}

			// Drawing Hierarchy:
			// 1. Ends of worm
			// 2. Normal body parts of worm
			// 3. Shooting head base, upper and lower
			// 4. Marks in sand (only when worm is burrowed)
			final int size = drawPositions.size();
			// draw from tail to head
			for (int i = size - 1; i >= firstPartIndex; i--) {
				Pair<Vector2, Float> p = drawPositions.get(i);
				// Segments alternate between the two part textures; with at least 12 positions,
				// indices 11 to 14 map to the four end textures via i - 11.
				TextureRegion tr = wormParts[i % 2];
				if (size >= 12 && i > 10) {
					tr = wormEnds[i - 11];
				}
				DrawUtils.draw(sb, tr, p.first.x * 8f,
						p.first.y * 8f, p.second - MathUtils.PI / 2f);
			}

			// While charging, the jaws open: the upper half rotates by -0.4 rad and the lower half
			// by +0.4 rad around the heading.
			if (!sm.isActive("dying")) {
				Vector2 pp = getPixelPositionTMP(d.position, 0, 0, false);
				float cr = 0;
				if (smCharging.isActive("charging")) {
					cr = 0.4f;
				}
				float upperRot = dir;
				float lowerRot = dir;
				DrawUtils.draw(sb, wormHeadBase, pp.x + (float) Math.cos(dir), pp.y + (float) Math.sin(dir), dir);
				upperRot -= cr;
				lowerRot += cr;
				DrawUtils.draw(sb, wormUpperHead, pp.x + (float) Math.cos(upperRot) * 5 + (float) Math.cos(upperRot + MathUtils.PI / 2f) * 4,
						pp.y + (float) Math.sin(upperRot) * 5 + (float) Math.sin(upperRot + MathUtils.PI / 2f) * 4, upperRot);
				DrawUtils.draw(sb, wormLowerHead, pp.x + (float) Math.cos(lowerRot) * 2 - (float) Math.cos(lowerRot + MathUtils.PI / 2f) * 5,
						pp.y + (float) Math.sin(lowerRot) * 2 - (float) Math.sin(lowerRot + MathUtils.PI / 2f) * 5, lowerRot);
			}

			final Iterator<Mark> it = activeMarks.iterator();
			while (it.hasNext()) {
				final Mark m = it.next();
				Vector2 pp = getPixelPositionTMP(m.position, -4, -4, false);
				sb.setColor(1f, 1f, 1f, m.ttl / Mark.TTL);
				DrawUtils.draw(sb, wormMarks[m.type], pp.x, pp.y);
			}
			// Resets the batch tint so draws that follow are not faded by the last mark's alpha.
			sb.setColor(Color.WHITE);
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
			// Resamples the vertex history every frame, with segments 0.8 units apart along the
			// path.
			getIntermediatePositions(numPositions, 0.8f, drawPositions, 0);
			firstPartIndex = Math.max(0, Math.min(drawPositions.size() - 1, firstPartIndex));

			if (isUnderground) {
				// Adding MARK_TIME rather than resetting the timer keeps the average burst rate
				// steady even when a frame overshoots the interval.
				if (markTimer <= 0f) {
					int numMarks = 2;
					if (smCharging.isActive("charging")) {
						numMarks = 3;
					}
					for (int j = 0; j < numMarks; j++) {
						if (!markPool.isEmpty()) {
							final Mark m = markPool.remove(0);
							// Marks land one unit from the head, at a random angle within a
							// quarter turn either side of the heading, so they fall in the front
							// half.
							final float markDir = MathUtils.random(dir - MathUtils.PI / 2f, dir + MathUtils.PI / 2f);
							final int markIndex = MathUtils.random(1);
							final float x = d.position.x + (float) Math.cos(markDir) * 1f;
							final float y = d.position.y + (float) Math.sin(markDir) * 1f;
							m.reset(markIndex, x, y);
							activeMarks.add(m);
							SL.get(ParticleManager.class).add("groundShake1", x, y);
						}
					}
					markTimer += MARK_TIME;
				}
				markTimer -= dTime;
			}

			// Ages every active mark and returns expired ones to the pool for reuse.
			final Iterator<Mark> it = activeMarks.iterator();
			while (it.hasNext()) {
				final Mark m = it.next();
				final boolean toRemove = m.update(dTime);
				if (toRemove) {
					it.remove();
					markPool.add(m);
				}
			}
		}
	}

	/**
	 * Carries the initial heading into the constructor, where it seeds dir, the first vertex and
	 * the starting velocity.
	 */
	public static class WormData extends EntityData {

		private final float dir;

		public WormData(Vector2 position, float dir) {
			super(position, (1 << 0) | (1 << 1));
			this.dir = dir;
		}
	}

	public Worm(final WormData data, Hero hero, Vector2 mapSize) {
		super(data, null);
		this.mapSize.set(mapSize);
		this.dir = data.dir;
		float speed = SPEED;
		// The worm starts already moving at SPEED along its initial heading.
		body.setLinearVelocity((float) Math.cos(dir) * speed, (float) Math.sin(dir) * speed);
		startPosition.set(data.position.x + 0.001f, data.position.y + 0.001f);
		setRepresentation(new WormRepresentation());
		this.hero = hero;

		float radius = 1f;
		main = Box2DUtils.createCircleFixture(body, radius, 4, 0, FC.Worm, new FC[]{FC.Neutral, FC.Enemy}, true, this);
		// Whenever the main sensor begins touching an IHitCB, that object is hit from the worm's
		// current position with a value of 15; the handler unregisters itself once the worm is
		// dead.
		SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<IHitCB>(main, IHitCB.class) {
			@Override
			public void onBegin(Contact c, Fixture a, Fixture b, IHitCB e) {
				super.onBegin(c, a, b, e);
				e.hit(new Vector2(data.position), 15f);
			}

			@Override
			public boolean removeMe() {
				return isDead();
			}
		});
		// Seeds the history with the spawn point so the body trail has an anchor before the first
		// turn.
		vertices.add(new Pair<>(new Vector2(data.position), dir));
		// Drool particles are removed once the worm leaves "living" and pause while it is
		// underground.
		drool = SL.get(ParticleManager.class).add("wormDrool1", data.position.x, data.position.y,
				new ParticleManager.RemoveChecker() {

					@Override
					public boolean shouldRemove() {
						return !sm.isActive("living");
					}
				}, new ParticleManager.PauseChecker() {

					@Override
					public boolean isPaused() {
						return isUnderground;
					}
				});

		// Five small sensors at -90, -45, 0, 45 and 90 degrees, one unit from the centre in body
		// space; since the body is rotated to dir every frame, they cover the front half.
		float sensorDir = -MathUtils.PI / 2f;
		for (int i = 0; i < 5; i++) {
			final Vector2 position = new Vector2((float) Math.cos(sensorDir) * 1f, (float) Math.sin(sensorDir) * 1f);
			// solid things
			Fixture f = Box2DUtils.createPolygonFixture(body, 0.1f, 0.1f,
					position, 0, 0, FC.Worm, new FC[]{FC.Solid}, true, null);
			final float tmpDir = sensorDir;
			SL.get(Simulator.class).getContactListener().addHandler(new FixtureGroundContactHandler(f) {
				@Override
				public boolean removeMe() {
					return isDead();
				}

				@Override
				public void onBegin(Contact c, Fixture a, Fixture b) {
					super.onBegin(c, a, b);
					// World position of the sensor, rebuilt from dir + tmpDir because the
					// body-space offset rotates with the body.
					Vector2 p = new Vector2(data.position.x + (float) Math.cos(dir + tmpDir) * 1f,
							data.position.y + (float) Math.sin(dir + tmpDir) * 1f);
					groundContacts.add(p);
				}
			});
			
			// fluids
			Box2DUtils.createPolygonFixture(body, 0.1f, 0.1f,
					position, 0, 0, FC.Worm, new FC[] {FC.Fluid}, true, new ISwimmer() {
						private Fluid<?> f;
						@Override
						public void setFluid(Fluid<?> fluid) {
							final Vector2 p = new Vector2(data.position.x + (float) Math.cos(dir + tmpDir) * 1f,
									data.position.y + (float) Math.sin(dir + tmpDir) * 1f);
							// A splash plays only on a transition between no fluid and some fluid,
							// not on repeated calls with the same state.
							if (fluid != null && f == null) {
								// in wasser eingetaucht
								SL.get(ParticleManager.class).add("waterSplash3", p.x, p.y);
							} else if (fluid == null && f != null) {
								// aus wasser hinausgetaucht
								SL.get(ParticleManager.class).add("waterSplash3", p.x, p.y);
							}
							f = fluid;
						}
			});
			
			sensorDir += MathUtils.PI / 4f;
		}

		// The charge cycle is readyToCharge, then preCharging on actionA for 0.2 s, charging for
		// 0.2 s, reloadingCharge for 1 s, and back. It starts in reloadingCharge, so the first
		// charge is possible 1 s after spawning.
		sm.addState("living", new StateMachine.BaseState() {
			@Override
			public void onEnter() {
				smCharging.addState("readyToCharge", new StateMachine.BaseState());
				smCharging.addState("preCharging", new StateMachine.TimedState(CHARGE_TIME, "charging"));
				smCharging.addState("charging", new StateMachine.TimedState(CHARGE_TIME, "reloadingCharge") {

					private int numPE;
					private ParticleEffect[] pe;
					private List<Pair<Vector2, Float>> dp;

					public void onEnter() {
						dp = ((WormRepresentation) getRepresentation()).drawPositions;
						// One effect for every third segment; with 15 positions, effects sit at
						// indices 0, 3, 6, 9 and 12.
						numPE = dp.size() / 3;
						pe = new ParticleEffect[numPE];
						for (int i = 0; i < numPE; i++) {
							Vector2 position = dp.get(i * 3).first;
							pe[i] = SL.get(ParticleManager.class).add("wormCharge1", position.x, position.y, dir);
						}
					}

					public String onUpdate(float dTime) {
						for (int i = 0; i < numPE; i++) {
							// Guards against the draw positions list having shrunk since the
							// effects were created.
							if ((dp.size() - 1) >= i * 3) {
								Vector2 position = dp.get(i * 3).first;
								pe[i].setPosition(position.x * 8f, position.y * 8f);
							}
						}
						return null;
					}

					@Override
					public void onLeave() {
					}
				});
				smCharging.addState("reloadingCharge", new StateMachine.TimedState(RELOAD_CHARGE_TIME, "readyToCharge"));
				smCharging.setState("reloadingCharge");
			}

			@Override
			public String update(float dTime) {
				final Vector2 vel = body.getLinearVelocity();
				// If both turn flags are set, left wins.
				if (turnLeft) {
					dir += (smCharging.isActive("charging") ? TURN_SPEED_CHARGE : TURN_SPEED) * dTime;
				} else if (turnRight) {
					dir -= (smCharging.isActive("charging") ? TURN_SPEED_CHARGE : TURN_SPEED) * dTime;
				}
				baseDir = dir;
				float curSpeed = vel.len();
				if (!turnLeft && !turnRight && !smCharging.isActive("charging")) {
					// The wiggle only runs when not steering or charging, and it scales with speed
					// / 12. At 15.75 the phase advances about 11.8 rad/s and dir shifts by at most
					// about 0.019 rad per call.
					dir += ((float) Math.cos(wiggle) / 70f) * curSpeed / 12f;
					wiggle += dTime * 9f * curSpeed / 12f;
				}
				turnLeft = turnRight = false;

				if (actionB) {
					kill(true, true);
				}

				// outside level, vanish
				if (d.position.x < -4 || d.position.y < -4
						|| d.position.x > mapSize.x + 4 || d.position.y > mapSize.y + 4) {
					kill(true, true);
				}

				if (isInStone) {
					stoneAmount += dTime;
				} else {
					stoneAmount -= dTime * 2f;
					stoneAmount = Math.max(0f, stoneAmount);
				}

				if (stoneAmount > 2f) {
					// if too deep in stone, die
					kill(false, true);
				}

				// Target speed is 45.125 while charging and 15.75 otherwise, times 0.8 in stone
				// (12.6 at rest speed).
				float targetSpeed = (smCharging.isActive("charging") ? CHARGE_SPEED : SPEED);
				if (isInStone) {
					targetSpeed *= 0.8f;
				}
				// Above the target, speed falls at 5.5 times the excess per second. Example: just
				// after a charge, at 1/60 s, it drops by 29.375 * 5.5 / 60 ≈ 2.69. Below the
				// target it is snapped straight up.
				if (curSpeed > targetSpeed) {
					curSpeed -= Math.abs(targetSpeed - curSpeed) * 5.5f * dTime;
				}
				if (curSpeed < targetSpeed) {
					curSpeed = targetSpeed;
				}
				body.setLinearVelocity((float) Math.cos(baseDir) * curSpeed, (float) Math.sin(baseDir) * curSpeed);
				smCharging.update(dTime);
				return null;
			}
		});

		sm.addState("vanishing", new StateMachine.TimedState(1f, "vanished") {
			@Override
			public void onEnter() {
			}

			@Override
			public String onUpdate(float dTime) {
				body.setLinearVelocity(0, 0);
				// Shrinks the drawn body linearly from 15 segments to 0 over the state's 1 s;
				// halfway through, (int)(0.5 * 15) = 7 remain.
				numPositions = (int) ((1f - percentageFinished()) * MAX_NUM_PARTS);
				return null;
			}
		});
		sm.addState("vanished", new StateMachine.BaseState() {
			@Override
			public void onEnter() {
				// Vanishing hands over to the soul without a death; the dying path below passes
				// true.
				changeToSoul(false);
				SL.get(ParticleManager.class).add("wormVanish1", d.position.x, d.position.y);
			}
		});
		sm.addState("dying", new StateMachine.TimedState(0.7f, "dead") {
			@Override
			public void onEnter() {
				body.setLinearVelocity(0, 0);
			}

			@Override
			public String onUpdate(float dTime) {
				numPositions = (int) ((1f - percentageFinished()) * MAX_NUM_PARTS);
				return null;
			}
		});
		sm.addState("dead", new StateMachine.BaseState() {
			@Override
			public void onEnter() {
				changeToSoul(true);
			}
		});

		sm.setState("living");
	}

	@Override
	public void destroy(boolean silent) {
		super.destroy(silent);
	}

	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody, 0, false);
	}

	@Override
	public Vector2 getCenterPosition() {
		return d.position;
	}

	@Override
	public boolean isDead() {
		// These end states drive handler removal, the drool and dying-effect removal, and whether
		// the worm is drawn.
		return sm.isActive("dead") || sm.isActive("vanished") || sm.isActive("burrowed");
	}

	@Override
	public void left(boolean on) {
		turnLeft = on;
	}

	@Override
	public void right(boolean on) {
		turnRight = on;
	}

	@Override
	public void actionA(boolean on) {
		// Presses in any state other than readyToCharge are ignored; holding the button does not
		// queue a charge.
		if (on && smCharging.isActive("readyToCharge")) {
			smCharging.setState("preCharging");
		}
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

	@Override
	public void update(float dTime) {
		super.update(dTime);
		// Underground, the dive particle is placed half a unit ahead along the heading; above
		// ground, half a unit behind.
		for (Vector2 cp : groundContacts) {
			float xOffset = 0f;
			float yOffset = 0f;
			if (isUnderground) {
				xOffset += (float) Math.cos(dir) * 0.5f;
				yOffset += (float) Math.sin(dir) * 0.5f;
			} else {
				xOffset -= (float) Math.cos(dir) * 0.5f;
				yOffset -= (float) Math.sin(dir) * 0.5f;
			}
			SL.get(ParticleManager.class).add("wormDive1", cp.x + xOffset, cp.y + yOffset);
		}
		groundContacts.clear();
		
		for (Vector2 cp : waterContacts) {
			float xOffset = 0f;
			float yOffset = 0f;
			if (isUnderground) {
				xOffset += (float) Math.cos(dir) * 0.5f;
				yOffset += (float) Math.sin(dir) * 0.5f;
			} else {
				xOffset -= (float) Math.cos(dir) * 0.5f;
				yOffset -= (float) Math.sin(dir) * 0.5f;
			}
			SL.get(ParticleManager.class).add("wormDive1", cp.x + xOffset, cp.y + yOffset);
		}
		waterContacts.clear();
		
		drool.setPosition(d.position.x * 8f, d.position.y * 8f);
		// Forces the body's angle to dir every frame, which keeps the sensors oriented with the
		// heading.
		body.setTransform(d.position, dir);

		// No rays are cast until the worm has moved off its start point.
		if (!d.position.epsilonEquals(startPosition, 0.01f)) {
			numGroundHits = 0;
			SL.get(Simulator.class).getWorld().rayCast(rayGroundCB, d.position, startPosition);
			// Parity test on the ray from the worm back to spawn. Example: 3 ground hits is odd,
			// so the worm is inside ground; 2 means it passed through a ground mass and is outside
			// again.
			if (numGroundHits % 2 == 1) {
				// uneven number -> only 1 layer -> underground
				isUnderground = true;
			} else {
				isUnderground = false;
			}

			numStoneHits = 0;
			SL.get(Simulator.class).getWorld().rayCast(rayStoneCB, d.position, startPosition);
			if (numStoneHits % 2 == 1) {
				// uneven number -> only 1 layer -> in stone
				isInStone = true;
			} else {
				isInStone = false;
			}
		}

		// Comparing dir before and after the state update means only real heading changes,
		// including wiggle, add vertices.
		final float oldDir = dir;
		sm.update(dTime);

		if (dir != oldDir) {
			vertices.add(new Pair<>(new Vector2(d.position), dir));
		}
		while (vertices.size() > 10 * MAX_NUM_PARTS) {
			vertices.removeFirst();
		}
		// The stone effect is created once per stone visit while living; the reference is dropped
		// when leaving stone or "living", so the next visit starts a new one.
		if (isInStone && dyingPE == null && sm.isActive("living")) {
			dyingPE = SL.get(ParticleManager.class).add("wormDying1",
					d.position.x, d.position.y,
					new ParticleManager.RemoveChecker() {

						@Override
						public boolean shouldRemove() {
							return isDead() || !isInStone || !sm.isActive("living");
						}
					}, new ParticleManager.PauseChecker() {

						@Override
						public boolean isPaused() {
							return false;
						}
					});
		} else if (!isInStone || !sm.isActive("living")) {
			dyingPE = null;
		}

		if (dyingPE != null) {
			dyingPE.setPosition(d.position.x * 8f, d.position.y * 8f);
		}
	}

	/**
	 * Walks from the head back through the vertices, newest first, adding a point every dist units
	 * along the path. The first offset points are skipped, and each point takes the heading of the
	 * vertex it is moving toward. Returns how many vertices were fully passed. Example: head at
	 * (0,0), one vertex at (2,0), dist 0.8 gives points at x = 0.8 and 1.6, then the remaining 0.4
	 * reaches the vertex and the method returns 1.
	 */
	private int getIntermediatePositions(int num, float dist,
			List<Pair<Vector2, Float>> r, int offset) {
		r.clear();
		final float SEGMENT_DISTANCE = dist;
		int curSegmentIndex = 0;
		float leftToMoveForSegment = SEGMENT_DISTANCE;
		Vector2 lastVertex = d.position;
		final Iterator<Pair<Vector2, Float>> it = vertices.descendingIterator();
		int curVertexIndex = 0;
		while (it.hasNext()) {
			final Pair<Vector2, Float> p = it.next();
			boolean next = false;
			do {
				final float edgeDist = p.first.dst(lastVertex);
				if (leftToMoveForSegment < edgeDist) {
					final float ratio = leftToMoveForSegment / edgeDist;
					final Vector2 interpol = new Vector2(lastVertex.x * (1f - ratio) + p.first.x * ratio,
							lastVertex.y * (1f - ratio) + p.first.y * ratio);
					if (offset > 0) {
						offset--;
					} else {
						r.add(new Pair<>(interpol, p.second));
						curSegmentIndex++;
						if (curSegmentIndex >= num) {
							return curVertexIndex;
						}
					}
					leftToMoveForSegment = SEGMENT_DISTANCE;
					lastVertex = interpol;
				} else {
					leftToMoveForSegment -= edgeDist;
					lastVertex = p.first;
					curVertexIndex++;
					next = true;
				}
			} while (!next);

		}
		return curVertexIndex;
	}

	/**
	 * Acts only from "living", so repeated calls cannot restart a death. Softly leads to vanishing
	 * or vanished; otherwise dying or dead. Slowly chooses the timed variant.
	 */
	public void kill(boolean softly, boolean slowly) {
		if (sm.isActive("living")) {
			if (softly) {
				if (slowly) {
					sm.setState("vanishing");
				} else {
					sm.setState("vanished");
				}
			} else {
				if (slowly) {
					sm.setState("dying");
					final ParticleEffect pe = SL.get(ParticleManager.class).add("wormDie1", d.position.x, d.position.y);
					for (ParticleEmitter pem : pe.getEmitters()) {
						// Rotates each emitter's angle range by the heading converted from radians
						// to degrees, so the burst follows the direction of travel.
						pem.getAngle().setHigh(pem.getAngle().getHighMin() + (dir / MathUtils.PI) * 180f,
								pem.getAngle().getHighMax() + (dir / MathUtils.PI) * 180f);
					}
				} else {
					sm.setState("dead");
				}
			}
		}
	}

	private void changeToSoul(boolean withDeath) {
		if (hero != null) {
			// Without a hero nothing is spawned; otherwise a soul is created at the body's current
			// position.
			final Hero.ChangeToSoulToken token = hero.new ChangeToSoulToken(new SoulFactory(), hero, new Vector2(body.getPosition()), withDeath);
			token.change();
		}
	}

	@Override
	public Vector2 getVelocity() {
		return body.getLinearVelocity();
	}

	@Override
	public CameraStyle getCameraStyle() {
		return CameraStyle.VelocityBased;
	}
	
	@Override
	public float getZoomMultiplicator() { return 1f; }
	
	@Override
	public float getZoomOffset() { return -1f; }

	@Override
	public void setFluid(Fluid<?> fluid) {
	}

}
