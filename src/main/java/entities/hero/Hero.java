/*
 * Drives the player-controlled walker: Control feeds button states into flags through actionA,
 * actionB, left and right, and the overridden move hooks turn those flags into horizontal and
 * vertical speeds. Contact handlers and setters record what the hero touched, such as a sector
 * exit, rope, pipe, elevator or action token, and update then turns each record into a state
 * through tryToEnterState. Kill requests are queued in dying and entered late in update, after the
 * other transitions. Collecting items and using gates write spawn and progress data through
 * SaveManager. The inner representation picks an animation from ground type and velocity and plays
 * footstep sounds.
 */
package entities.hero;

import camera.Camera;
import camera.ICenterOfAttention;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import control.Control;
import control.IControllable;

import darkness.Darkness;

import entities.Beamer;
import entities.BeamerConsole;
import entities.Changer;
import entities.Diamond;
import entities.Entity;
import entities.HandElevator;
import entities.HangingRope;
import entities.IActor;
import entities.IHitCB;
import entities.Key;
import entities.KeyGate;
import entities.Lever;
import entities.ManualGate;
import entities.Mark;
import entities.Pipe;
import entities.Riddle;
import entities.Sign;
import entities.SignGate;
import entities.SkyElevatorBasket;
import entities.SkyElevatorMain;
import entities.SliverGate;
import entities.Soul;
import entities.TautRope;
import entities.WormHole;
import entities.advancedWalker.AdvancedWalker;
import entities.factories.SoulFactory;
import entities.fluids.Fluid;
import entities.fluids.ISwimmer;
import entities.fluids.Water;
import entities.spawn.Checkpoint;
import entities.spawn.ISectorLeaver;
import entities.spawn.SectorChanger;
import entities.spawn.SectorLeaver;
import entities.spawn.SpawnpointManager;

import java.util.HashSet;
import java.util.Set;

import music.MusicManager;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import persistence.player.SaveManager;

import physics.BeginEndContactHandler;
import physics.CrushContactHandler;
import physics.FixtureFixtureContactHandler;
import physics.FixtureGroundContactHandler;
import physics.Simulator;

import rail.RailCart;

import script.ScriptObject;
import script.objects.HideSO;
import script.objects.MovementTypeSO;
import script.objects.ShowMarkSO;

import servicelocator.SL;

import utils.Animator;
import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.TextureLoader;
import utils.Timer;
import utils.VisualArea;

/** This class holds the hero's data. He configures the physics engine and
 * masks. */
public class Hero extends AdvancedWalker<Hero.HeroData> implements Soul.ISoulTarget, IActor, ISwimmer,
		ICenterOfAttention, IControllable {
	/**
	 * Deferred switch from hero to soul. The constructor copies position into its own vector, so
	 * later changes to the caller's vector do not move the soul. change() creates the Soul with
	 * d.sid, hands control to it, and clears the four input flags. Without that, buttons held at
	 * the moment of the switch would stay set on the hero while input goes elsewhere.
	 * onControlStart clears them again when control returns.
	 */
	public class ChangeToSoulToken implements Changer.IChangeToken {
		private final SoulFactory sf;
		private final Vector2 position = new Vector2();
		private final Soul.ISoulTarget target;
		private final boolean withDeath;

		public ChangeToSoulToken(SoulFactory sf, Soul.ISoulTarget target, Vector2 position, boolean withDeath) {
			this.sf = sf;
			this.target = target;
			this.position.set(position);
			this.withDeath = withDeath;
		}

		@Override
		public void change() {
			Soul s = sf.create(new Soul.SoulData(position, withDeath, d.sid), Hero.this, target);
			SL.get(Control.class).setControl(s);
			Hero.this.actionB = false;
			Hero.this.jump = false;
			Hero.this.right = false;
			Hero.this.left = false;
		}
	}

	/** Holds the hero's rendering related data. */
	private class HeroRepresentation extends AdvancedWalkerRepresentation {
		/** Last frame of the animator. */
		private int lastFrame = 0;
		
		/**
		 * The visual area reads d.position through a callback on every query, so it follows the
		 * hero without being updated.
		 */
		public HeroRepresentation() {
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
		}

		/**
		 * Footsteps play only when the frame changes into a contact frame: 2→3 and 8→9 for
		 * heroRun, 1→2 and 6→7 for heroWalk. A frame drawn twice therefore sounds once. lastFrame
		 * is tracked only while one of these two animations runs. When the hero is in any fluid,
		 * the water footstep is used. Nothing past super.draw runs while hidden, so sounds, glow
		 * and mark are suppressed as well.
		 */
		@Override
		public void draw(SpriteBatch g, Camera c) {
			super.draw(g, c);
			if (!hidden) {
				if (animator.getAnimation().equals("heroRun")) {
					if ((animator.getFrame() == 3 && lastFrame == 2) || (animator.getFrame() == 9 && lastFrame == 8)) {
						if (Hero.this.fluid != null) {
							MusicManager.playOmnipresentSound("heroFootstepWater2.wav", 0.5f);
						} else {
							MusicManager.playOmnipresentSound("heroFootstep1.wav", 0.5f);
						}
					}
					lastFrame = animator.getFrame();
				} else if (animator.getAnimation().equals("heroWalk")) {
					if ((animator.getFrame() == 2 && lastFrame == 1) || (animator.getFrame() == 7 && lastFrame == 6)) {
						if (Hero.this.fluid != null) {
							MusicManager.playOmnipresentSound("heroFootstepWater2.wav", 0.5f);
						} else {
							MusicManager.playOmnipresentSound("heroFootstep1.wav", 0.5f);
						}
					}
					lastFrame = animator.getFrame();
				}
	
				float offsetY = 8.6f;
				Vector2 pp = getPixelPositionTMP(d.position, 0, offsetY, false);
				animator.draw(g, pp.x, pp.y, !d.facingRight);
				// The glow's alpha equals the trance progress, so it fades in from 0 to 1 over the
				// 1.5 s timer. The colour is reset to white afterwards so later draws are not
				// tinted.
				if (tranceTimer.percentageFinished() > 0) {
					g.setColor(1, 1, 1, tranceTimer.percentageFinished());
					pp = getPixelPositionTMP(d.position, 0, offsetY - 6.3f, false);
					TextureRegion tr = tranceToWorm ? glowWorm : glowWisp;
					DrawUtils.draw(g, tr, pp.x - 15, pp.y - 15.5f, !d.facingRight);
					g.setColor(Color.WHITE);
				}
				
				if (mark != null) {
					mark.draw(g);
				}
			}
		}

		/**
		 * Animation priority on ground: movement first (|relVel.x| > 0.01 and no side sensor
		 * hitting), then trance, then a shrug when the action button is held with no token to use,
		 * then idle by slope. In the air the vertical speed decides. For example, relVel.y = 3
		 * gives heroJumpUp, -1 gives heroFallDown1, and -2 gives heroFall or heroFallDown2
		 * depending on isFallingHigh. The velocity is relative, as returned by
		 * getRelativeVelocity.
		 */
		@Override
		public void update(float dTime) {
			super.update(dTime);
			Vector2 relVel = getRelativeVelocity();
			if (getGroundType() != RailCart.GroundType.None) {
				if (Math.abs(relVel.x) > 0.01f && !rightCH.isHitting() && !leftCH.isHitting()) {
					if (movementType == MovementType.Running) {
						animator.set("heroRun");
					} else {
						animator.set("heroWalk");
					}
				} else if (tranceTimer.percentageFinished() > 0) {
					if (tranceToWorm) {
						animator.set("heroAngry");
					} else {
						animator.set("heroFocussing");
					}
				} else if (actionB && actionTokens.isEmpty()) {
					animator.set("heroShrug");
				} else if (getGroundType() == RailCart.GroundType.Even) {
					animator.set("heroIdle");
				} else if (getGroundType() == RailCart.GroundType.LeftSlope) {
					// On slopes the idle pose depends on facing. Facing right on a LeftSlope uses
					// the left-slope pose, and facing left uses the right-slope pose.
					animator.set(d.facingRight ? "heroIdleLeftSlope" : "heroIdleRightSlope");					
				} else {
					animator.set(!d.facingRight ? "heroIdleLeftSlope" : "heroIdleRightSlope");					
				}
					
			} else if (relVel.y > 2.6f) {
				animator.set("heroJumpUp");
			} else if (relVel.y < -1.8) {
				if (isFallingHigh) {
					animator.set("heroFall");
				} else {
					animator.set("heroFallDown2");
				}
			} else if (relVel.y < 0) {
				animator.set("heroFallDown1");
			} else {
				animator.set("heroMidAir");
			}
			animator.update(dTime);
		}
		
		private final Animator animator = new Animator();
		private final TextureRegion glowWorm = TextureLoader.loadPacked("entities", "heroGlowWorm");
		private final TextureRegion glowWisp = TextureLoader.loadPacked("entities", "heroGlowWisp");
	}
	
	/**
	 * Selects RUN_SPEED or WALK_SPEED and the run or walk animation. It is changed at runtime by a
	 * matching MovementTypeSO.
	 */
	public enum MovementType {
		Running, Walking
	}

	/** Tells how the hero appears on the scene. */
	public enum AppearType {
		/** Instantly being there. */
		Instantly,
		/** Running into the scene. */
		RunIn
	}

	/** Callback used to respawn the hero. */
	public interface IRespawnCB {
		/** Respawns the hero. */
		void respawn();
	}
	
	/** Callback to choose a target for the beamer. */
	public interface IChooseBeamTargetCB {
		/**
		 * Receives the hero and the beamer whose token was used. It is handed to
		 * HeroStateEnterBeamer.
		 */
		void choose(Hero h, Beamer b);
	}

	/**
	 * Passed to the sector-leave states and both sky elevator states that can move the hero to
	 * another sector.
	 */
	public interface IChangeSectorCB {
		void change(ISectorLeaver sl);
	}
	
	/** Main data class. */
	public static class HeroData extends AdvancedWalkerData {
		/** Facing to the right or left? */
		@Attribute
		boolean facingRight;

		/** Standard constructur. */
		public HeroData(@Element(name = "position") Vector2 position,
				@Attribute(name = "facingRight") boolean facingRight, @Attribute(name = "sid") long sid) {
			super(position, sid);
			this.facingRight = facingRight;
		}
	}

	/**
	 * Set by a HideSO matching d.sid. When true, the representation draws nothing beyond
	 * super.draw.
	 */
	private boolean hidden = false;
	
	/** Action button pressed? */
	protected boolean actionB = false;
	/** Action button released for this frame? */
	protected boolean actionBReleased = false;
	/** Right key pressed? */
	protected boolean right = false;
	/** Left key pressed? */
	protected boolean left = false;
	/** Jumping? */
	protected boolean jump = false;
	/** Just released the jump key? */
	protected boolean jumpReleased = false;
	/** Timer for still gaining jumping energy. */
	protected final Timer jumpEnergyTimer = new Timer(0.17f);
	/** Timer for minimum jump time. */
	protected final Timer minJumpTimer = new Timer(0.05f);
	/** True if just started jump key for this frame. */
	protected boolean justStartedJump = false;

	/** Contact handler for crushing. */
	private final CrushContactHandler crushCH;
	/** New state to enter. */
	private HeroStateDying dying = null;
	/** Is he dead? */
	boolean dead = false;
	/** Timer of trance to stay. */
	private final Timer tranceTimer = new Timer(1.5f);
	/** Trance has started to transform into. */
	private boolean tranceToWorm;
	
	/** Main fixture of the hero. */
	final Fixture main;

	
	/** New state to enter. */
	private HeroStateLeaveSector heroStateSectorChanger = null;
	/** Action token the hero can currently make. */
	private final Set<IActor.IActionToken> actionTokens = new HashSet<IActor.IActionToken>();

	/** Respawn callback. */
	final IRespawnCB respawnCB;

	private final BeginEndContactHandler rightCH;
	private final BeginEndContactHandler leftCH;
	private final BeginEndContactHandler headCH;
	private Fluid<?> fluid;
	
	private HangingRope hangingRope;
	private TautRope tautRope;
	
	private MovementType movementType = MovementType.Running;
	
	/** Currently shown mark. */
	private Mark mark = null;
	
	/**
	 * Forwarded unchanged to HeroStateEnterBeamer when a beamer token is used.
	 */
	private final IChooseBeamTargetCB chooseBeamTargetCB;
	
	private Pipe pipe;
	
	/** Identifiers of current build cell. */
	private final int bx, by;
	
	private SkyElevatorBasket skyElevatorBasket;
	private SkyElevatorMain skyElevatorMain;

	private final IChangeSectorCB changeSectorCB;

	/**
	 * Recomputed every update. It is true while airborne more than MAXIMUM_FALL_HEIGHT below
	 * apexY, and it blocks grabbing taut ropes and selects the heroFall animation.
	 */
	private boolean isFallingHigh = false;
	
	/**
	 * Set by addDiamond, addKey and addSign, and kept until the hero is attached. Only then does
	 * update enter HeroStateCollect and clear it.
	 */
	private boolean justCollected = false;
	
	/**
	 * Set by kill and checked by the hit callback, so a hero with a queued or running death cannot
	 * be hit again.
	 */
	private boolean isDying;

	/**
	 * 96 × 0.0625 = 6.0 per second; WALK_SPEED below is 64 × 0.0625 = 4.0.
	 */
	public static final float RUN_SPEED = 96f * 0.0625f;

	public static final float WALK_SPEED = 64f * 0.0625f;

	/** Jump speed. */
	private static final float JUMP_SPEED = 176f * 0.0625f;
	
	/** Filter for masks. */
	public static final FC[] DEFAULT_FC_MASK = { FC.Hero, FC.Solid, FC.Enemy, FC.Fluid, FC.Neutral };

	/** The minimum height the hero must be above the current position. */
	private static final float MAXIMUM_FALL_HEIGHT = 15f;

	/** Default e'tor. */
	public Hero(HeroData d, Entity.IDestroyCallback<?> dcb, AppearType appearType, IChangeSectorCB changeSectorCB, IRespawnCB respawnCB, IChooseBeamTargetCB chooseBeamTargetCB, int bx, int by) {
		// Each contact handler registered here returns dead (or isDead()) from removeMe, so the
		// handlers are dropped once the hero is dead.
		super(d, dcb, new Vector2(0, -0.895f), RailCart.EndBehaviour.DropOff);
		this.respawnCB = respawnCB;
		this.chooseBeamTargetCB = chooseBeamTargetCB;
		this.changeSectorCB = changeSectorCB;
		this.bx = bx;
		this.by = by;
		setRepresentation(new HeroRepresentation());

		// lights
		SL.get(Darkness.class).addLight(d.position.x, d.position.y + 1.2f, Darkness.LightSize.Big, "lightHero", 0);
		
		// crush check
		crushCH = new CrushContactHandler(body, 20000) {
			@Override
			public boolean removeMe() {
				return Hero.this.dead;
			}
		};
		SL.get(Simulator.class).getContactListener().addHandler(crushCH);

		// main body
		main = Box2DUtils.createWalkerFixture(body, 0.88f, 1.79f, 160, 0, FC.Hero, DEFAULT_FC_MASK, false, this);
		// swap body
		Box2DUtils.createWalkerFixture(body, 0.88f, 1.79f, 0, 0, FC.Hero, new FC[] { FC.Enemy, FC.Fluid }, true,
				new IHitCB() {
					@Override
					public void hit(Vector2 fromPosition, float force) {
						kill(fromPosition, force);
					}

					@Override
					public Entity<?> getEntity() {
						return Hero.this;
					}

					@Override
					public boolean canBeHit() {
						// Refusing hits while dead or dying keeps a second hit from replacing or
						// re-queuing the death.
						if (dead || isDying) {
							return false;
						}
						return true;
					}
				});

		// contact handler
		leftCH = SL.get(Simulator.class).getContactListener()
				.addHandler(new FixtureGroundContactHandler(Box2DUtils.createPolygonFixture(body, 0.1f, 1.2f,
						new Vector2(-0.44f, 0.2f), 0, 0, FC.Hero, new FC[] { FC.Solid }, true, null)) {
					@Override
					public boolean removeMe() {
						return Hero.this.dead;
					}
				});
		rightCH = SL.get(Simulator.class).getContactListener()
				.addHandler(new FixtureGroundContactHandler(Box2DUtils.createPolygonFixture(body, 0.1f, 1.2f,
						new Vector2(0.44f, 0.2f), 0, 0, FC.Hero, new FC[] { FC.Solid }, true, null)) {
					@Override
					public boolean removeMe() {
						return Hero.this.dead;
					}
				});
		// A flat sensor at y = 0.9 detects ceilings. moveY uses it to end jump energy in the air.
		headCH = SL.get(Simulator.class).getContactListener()
				.addHandler(new FixtureGroundContactHandler(Box2DUtils.createPolygonFixture(body, 0.8f, 0.1f,
						new Vector2(0, 0.9f), 0, 0, FC.Hero, new FC[] { FC.Solid }, true, null)) {
					@Override
					public boolean removeMe() {
						return Hero.this.isDead();
					}
				});

		// sector leaver
		SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<SectorLeaver>(main, SectorLeaver.class) {
			@Override
			public void onBegin(Contact c, Fixture a, Fixture b, SectorLeaver e) {
				super.onBegin(c, a, b, e);
				// Touching a SectorLeaver only stores a pending HeroStateLeaveSector. update
				// enters it once no state is active and the ground condition of that state holds.
				// A later contact overwrites an earlier pending one.
				Hero.this.heroStateSectorChanger = new HeroStateLeaveSector(Hero.this, changeSectorCB, e);
			}

			@Override
			public boolean removeMe() {
				return Hero.this.dead;
			}
		});
		
		// sector changer
		SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<SectorChanger>(main, SectorChanger.class) {
			@Override
			public void onBegin(Contact c, Fixture a, Fixture b, SectorChanger e) {
				super.onBegin(c, a, b, e);
				// A SectorChanger produces the same pending state type as a SectorLeaver.
				Hero.this.heroStateSectorChanger = new HeroStateLeaveSector(Hero.this, changeSectorCB, e);
			}

			@Override
			public boolean removeMe() {
				return Hero.this.dead;
			}
		});

		// For RunIn the hero starts inside HeroStateEnterSector. Instantly skips it.
		if (appearType != AppearType.Instantly) {
		    tryToEnterState(new HeroStateEnterSector(this, d.facingRight));
		}
	}

	@Override
	public int getZ() {
		return 9;
	}

	@Override
	public boolean isDead() {
		return dead;
	}
	
	public boolean isDying() {
		return isDying;
	}

	@Override
	public void destroy(boolean silent) {
		super.destroy(silent);
	}

	@Override
	protected float moveXOnRail() {
		// Right is checked first, so holding both keys moves right. Facing is updated even when a
		// wall then forces the speed to zero.
		float xSpeed = 0;
		if (right) {
			d.facingRight = true;
			xSpeed = movementType == MovementType.Running ? RUN_SPEED : WALK_SPEED;
		} else if (left) {
			d.facingRight = false;
			xSpeed = movementType == MovementType.Running ? -RUN_SPEED : -WALK_SPEED;
		}
		// prevent from walking into walls
		if (rightCH.isHitting()) {
			xSpeed = Math.min(0, xSpeed);
		}
		if (leftCH.isHitting()) {
			xSpeed = Math.max(0, xSpeed);
		}
		return xSpeed;
	}

	@Override
	protected float moveXInAir(float dTime, float oldVx) {
		float vx;
		// With no direction held, speed decays by 13 per second toward zero. For example, oldVx 6
		// and dTime 0.1 give 4.7, and values below 0.1 in magnitude snap to 0. Holding toward a
		// touching wall keeps the old speed instead of setting a new one.
		if (!right && !left) {
			// reduce to zero
			vx = oldVx - Math.signum(oldVx) * 13f * dTime;
			if (Math.abs(vx) < 0.1f) {
				vx = 0;
			}
		} else if (rightCH.isHitting() && right) {
			vx = oldVx;
		} else if (leftCH.isHitting() && left) {
			vx = oldVx;
		} else {
			vx = movementType == MovementType.Running ? RUN_SPEED : WALK_SPEED;			
			if (left) {
				vx = -vx;
			}
			d.facingRight = right;
		}
		return vx;
	}

	@Override
	protected float moveY(float dTime, float oldVy) {
		float vy = oldVy;
		// While jump is held and the energy timer has time left, vy is forced to 11 and the timer
		// advances. Holding longer therefore gives a higher jump, up to 0.17 s of boost. Resetting
		// apexY restarts fall-height tracking, and resetting minJumpTimer keeps shouldLeaveRail
		// true for the following 0.05 s.
		if (jump) {
			if (!jumpEnergyTimer.isFinished()) {
				vy = JUMP_SPEED;
				jumpEnergyTimer.update(dTime);
				apexY = -Float.MAX_VALUE;
				minJumpTimer.reset();
			}
		} else {
			// Gravity of 12 per second is subtracted here only while vy is not negative and the
			// hero is detached. A negative vy is returned unchanged.
			if (vy >= 0 && !rc.isAttached()) {
				// gravity
				vy -= 12f * dTime;
			}
			// On ground the energy timer is reset for the next jump. In the air setToZero is
			// called instead, which governs whether a later press can still draw energy.
			if (gt != RailCart.GroundType.None) {
				jumpEnergyTimer.reset();
			} else {
				jumpEnergyTimer.setToZero();				
			}
		}
		// Touching a ceiling in the air calls setToZero on the energy timer, the same as releasing
		// jump in the air.
		if (headCH.isHitting() && gt == RailCart.GroundType.None) {
			jumpEnergyTimer.setToZero();
		}
		return vy;
	}
	
	@Override
	protected boolean shouldLeaveRail() {
		// True while boosting or within 0.05 s after the last boost frame, so the hero is not
		// reattached right after take-off.
		if ((jump && !jumpEnergyTimer.isFinished()) || !minJumpTimer.isFinished()) {
			return true;
		}
		return false;
	}

	@Override
	protected boolean canEnterRail() {
		return true;
	}

	/**
	 * Order matters here. super.update runs first, then pending transitions are tried. Queued
	 * deaths come after them, and minJumpTimer advances last, after this frame's checks have read
	 * it.
	 */
	@Override
	public void update(float dTime) {
		super.update(dTime);

		// light
		Vector2 velocity = body.getLinearVelocity();
		boolean showLight = true;
		// The light shifts with facing and speed. Facing right at vx 6 puts it 0.25 left of the
		// position. Facing left at vx -6 puts it 0.125 right. While a dying state runs, it is no
		// longer repositioned.
		float lx = d.position.x + (d.facingRight ? (-0.125f - (velocity.x > 1 ? 0.125f : 0))
				: (velocity.x < 1 ? 0.125f : 0));
		float ly = d.position.y + 1.2f;

		if (state instanceof HeroStateDying) {
			showLight = false;
		}
		if (showLight) {
			SL.get(Darkness.class).positionLight(lx, ly, 0);
		}

		// mark
		if (mark != null && !mark.update(dTime, d.position)) {
			mark = null;
		}
		
		// The jump sound plays only when no state is active and jump energy remains, so jumps
		// pressed inside states stay silent.
		if (justStartedJump && state == null && !jumpEnergyTimer.isFinished()) {
			MusicManager.playOmnipresentSound("heroJump2.wav", 0.5f);
		}
		if (justLanded) {
		}
		
		// water
		if (fluid != null && fluid.isIn(d.position.x, d.position.y + 0.8f)) {
			tryToEnterState(new HeroStateSwimming(this, fluid));
		}
		if (justCollected && rc.isAttached()) {
			tryToEnterState(new HeroStateCollect(this));
			justCollected = false;
		}
		// A pending sector change waits for no active state and either ground contact or a state
		// that does not require it.
		if (heroStateSectorChanger != null && state == null && (rc.isAttached() || !heroStateSectorChanger.requiresHeroOnGround())) {
			tryToEnterState(heroStateSectorChanger);
			heroStateSectorChanger = null;
		}
		// A rope touched while standing is discarded by the check below. A rope is only grabbed
		// when the hero is detached in the same update.
		if (hangingRope != null && !rc.isAttached()) {
			tryToEnterState(new HeroStateHangingRope(this, hangingRope));
			tautRope = null;
			hangingRope = null;
		}
		if (rc.isAttached()) {
			hangingRope = null;
		}
		// A taut rope is grabbed only while falling, with the point 0.9 above the position below
		// the rope, and not during a high fall.
		if (tautRope != null && !rc.isAttached() && velocity.y < 0 && d.position.y + 0.9f < tautRope.getPosition().y && !isFallingHigh) {
			tryToEnterState(new HeroStateTautRope(this, tautRope));
			tautRope = null;
			hangingRope = null;
		}
		// Pipe and elevator fields are cleared after one attempt, whether or not the state was
		// entered.
		if (pipe != null) {
			tryToEnterState(new HeroStatePipe(this, pipe));
			pipe = null;
		}
		if (skyElevatorBasket != null) {
			tryToEnterState(new HeroStateSkyElevatorBasketDown(this, skyElevatorBasket));
			skyElevatorBasket = null;
		}
		if (skyElevatorMain != null) {
			tryToEnterState(new HeroStateSkyElevatorUp(this, skyElevatorMain));
			skyElevatorMain = null;
		}
		
		// action(s)
		if (!actionTokens.isEmpty() && canAct() && !justLeftState) {
			// use first token
			IActor.IActionToken at = actionTokens.iterator().next();
			// Most actions fire on release of the action button. Hand elevators and manual gates,
			// in the branch below, fire while it is held.
			if (actionBReleased) {
				if (at instanceof Lever.LeverActionToken) {
					Lever.LeverActionToken lat = (Lever.LeverActionToken) at;
					// use switch state
					tryToEnterState(new HeroStateSwitch<Lever>(false, this, lat.source, new HeroStateSwitch.OnSwitchCB<Lever>() {
						@Override
						public void onSwitch(Lever s) {
							s.switchIt();
						}
					}));
				} else if (at instanceof Beamer.BeamerActionToken) {
					Beamer.BeamerActionToken bat = (Beamer.BeamerActionToken) at;
					tryToEnterState(new HeroStateEnterBeamer(this, chooseBeamTargetCB, bat.source));
				} else if (at instanceof BeamerConsole.BeamerConsoleActionToken) {
					BeamerConsole.BeamerConsoleActionToken bat = (BeamerConsole.BeamerConsoleActionToken) at;
					tryToEnterState(new HeroStateSwitch<BeamerConsole>(false, this, bat.source, new HeroStateSwitch.OnSwitchCB<BeamerConsole>() {
						@Override
						public void onSwitch(BeamerConsole s) {
							s.switchOn(false);
							// Beamer and gate changes are saved immediately inside the switch
							// callback.
							SaveManager.addEnabledBeamer(s.getSID());
							SaveManager.save();
						}
					}));
				} else if (at instanceof Riddle.RiddleCenterActionToken) {
					Riddle.RiddleCenterActionToken rcat = (Riddle.RiddleCenterActionToken) at;
					tryToEnterState(new HeroStateSwitch<Riddle>(false, this, rcat.source, new HeroStateSwitch.OnSwitchCB<Riddle>() {
						@Override
						public void onSwitch(Riddle s) {
							s.startPlayback();
						}
					}));
				} else if (at instanceof Riddle.RiddleActionToken) {
					Riddle.RiddleActionToken rat = (Riddle.RiddleActionToken) at;
					// Unlike the other switch callbacks, this one activates the token itself
					// rather than calling the Riddle.
					tryToEnterState(new HeroStateSwitch<Riddle>(true, this, rat.source, new HeroStateSwitch.OnSwitchCB<Riddle>() {
						@Override
						public void onSwitch(Riddle s) {
							rat.activate();
						}
					}));
				} else if (at instanceof SignGate.SignGateActionToken) {
					SignGate.SignGateActionToken sgat = (SignGate.SignGateActionToken) at;
					tryToEnterState(new HeroStateSwitch<SignGate>(false, this, sgat.source, new HeroStateSwitch.OnSwitchCB<SignGate>() {
						@Override
						public void onSwitch(SignGate s) {
							s.open(false);
							SaveManager.addOpenedSignGate(s.getSID());
							SaveManager.save();
						}
					}));
				} else if (at instanceof SliverGate.SliverGateActionToken) {
					SliverGate.SliverGateActionToken sgat = (SliverGate.SliverGateActionToken) at;
					tryToEnterState(new HeroStateSwitch<SliverGate>(false, this, sgat.source, new HeroStateSwitch.OnSwitchCB<SliverGate>() {
						@Override
						public void onSwitch(SliverGate s) {
							s.open(false);
							SaveManager.addOpenedSliverGate(s.getSID());
							SaveManager.save();
						}
					}));
				} else if (at instanceof KeyGate.KeyGateActionToken) {
					KeyGate.KeyGateActionToken kgat = (KeyGate.KeyGateActionToken) at;
					tryToEnterState(new HeroStateSwitch<KeyGate>(false, this, kgat.source, new HeroStateSwitch.OnSwitchCB<KeyGate>() {
						@Override
						public void onSwitch(KeyGate s) {
							// The gate opens and the key is consumed only when SaveManager reports
							// a key available. Otherwise the switch animation plays without
							// effect.
							if (SaveManager.canOpenKeyGate()) {
								s.open(false);
								SaveManager.addOpenedKeyGateAndRemoveKey(s.getSID());
								SaveManager.save();
							}
						}
					}));
				} else if (at instanceof SkyElevatorMain.SkyElevatorMainActionToken) {
					SkyElevatorMain.SkyElevatorMainActionToken semat = (SkyElevatorMain.SkyElevatorMainActionToken) at;
					tryToEnterState(new HeroStateSkyElevatorDown(this, semat.source, changeSectorCB));
				} else if (at instanceof SkyElevatorBasket.SkyElevatorBasketActionToken) {
					SkyElevatorBasket.SkyElevatorBasketActionToken sebat = (SkyElevatorBasket.SkyElevatorBasketActionToken) at;
					tryToEnterState(new HeroStateSkyElevatorBasketUp(this, sebat.source, changeSectorCB));
				} else if (at instanceof Changer.ChangerActionToken) {
					Changer<?>.ChangerActionToken cat = (Changer.ChangerActionToken) at;
					// tranceToWorm must be set before change(). The trance entered in onControlEnd
					// and the glow and anger animations read it.
					tranceToWorm = cat.source instanceof WormHole;
					ChangeToSoulToken ctst = new ChangeToSoulToken(new SoulFactory(), cat.source, new Vector2(body.getPosition()), false);
					ctst.change();
				} 
			} else if (actionB) {
				if (at instanceof HandElevator.HandElevatorActionToken) {
					HandElevator.HandElevatorActionToken heat = (HandElevator.HandElevatorActionToken) at;
					tryToEnterState(new HeroStateHandElevator(this, heat.source));
				} else if (at instanceof ManualGate.ManualGateActionToken) {
					ManualGate.ManualGateActionToken mgat = (ManualGate.ManualGateActionToken) at;
					tryToEnterState(new HeroStateManualGate(this, mgat.source));
				}
			}
		}
		// fall height & crushing
		float diff = apexY - d.position.y;
		isFallingHigh = diff > MAXIMUM_FALL_HEIGHT && !rc.isAttached();
		if (diff > MAXIMUM_FALL_HEIGHT && justLanded) {
			kill(new Vector2(d.position.x, d.position.y + 2), 20);
		}
		if (crushCH.isCrushed()) {
			kill(d.position, 0);
		}
		
		// kills
		if (dying != null) {
			tryToEnterState(dying);
			dying = null;
		}
		
		// jump dust
		if (justStartedJump && !jumpEnergyTimer.isFinished()) {
			// The first emitter's high angle range is set to 20–80 only when facing left.
			ParticleEffect pe = SL.get(ParticleManager.class).add("jumpDust1", d.position.x, d.position.y - 0.8f);
			if (!d.facingRight) {
				pe.getEmitters().get(0).getAngle().setHigh(20, 80);
			}
		}
		
		// after done
		minJumpTimer.update(dTime);
	}

	/** Resets apex, so that fall height restarts. */
	protected void resetApex() {
		// Makes apexY minus y negative, so no fall death can trigger until apexY is raised again.
		apexY = -Float.MAX_VALUE;
	}

	/** Kills the hero due to crushing.
	 * 
	 * @param fromPosition Position where impact is expected.
	 * @param force The force which was streamed. */
	void kill(Vector2 fromPosition, float force) {
		// Only the first request is kept while one is pending. Later calls before update enters it
		// are ignored. isDying stays set so hits are refused.
		if (dying == null) {
			dying = new HeroStateDying(this, fromPosition, force);
			isDying = true;
		}
	}

	@Override
	public void changeTo(Hero h, Soul soul) {
		// Called when a soul returns. Control goes back to the hero first, and a soul created with
		// death then queues a kill with force 1.
		SL.get(Control.class).setControl(this);
		if (soul.withDeath()) {
			kill(d.position, 1);
		}
	}
	
	@Override
	public void onControlStart() {
		// reset buttons
		right = left = false;
		actionB = actionBReleased = false;
		jump = jumpReleased = false;

		// leave trance
		if (state instanceof HeroStateTrance) {
			leaveState();
		}
	}

	@Override
	public void onControlEnd() {
		// go into new trance
		tryToEnterState(new HeroStateTrance(this, tranceToWorm));
	}

	@Override
	public Vector2 getVelocity() {
		return body.getLinearVelocity();
	}

	@Override
	public Vector2 getCenterPosition() {
		// While dying, the dying state supplies the center, so the camera follows it instead of
		// d.position.
		return state instanceof HeroStateDying ? ((HeroStateDying) state).getCenterPosition() : d.position;
	}

	@Override
	public void addActionToken(IActor.IActionToken at) {
		// Tokens are kept in a set, so adding the same token twice has no effect and a single
		// remove drops it.
		actionTokens.add(at);
	}

	@Override
	public void removeActionToken(IActor.IActionToken at) {
		actionTokens.remove(at);
	}
	
	public void setPipe(Pipe pipe) {
		this.pipe = pipe;
	}

	@Override
	public void setFluid(Fluid<?> fluid) {
		// The splash choice depends on the old fluid and on rail attachment. Landing in water
		// while detached gives the big splash and a sound, entering while attached a small one,
		// and leaving water a small one. The assignment must stay last because the leaving case
		// reads the old fluid.
		if (fluid != null) {
			if (fluid instanceof Water) {
				if (!rc.isAttached()) {
					SL.get(ParticleManager.class).add("waterSplash1", d.position.x, d.position.y - 1);
					MusicManager.playOmnipresentSound("heroLandInWater1.wav", 0.2f);
				} else {
					SL.get(ParticleManager.class).add("waterSplash2", d.position.x, d.position.y - 0.9f);
				}
			}
		} else {
			if (this.fluid instanceof Water) {
				SL.get(ParticleManager.class).add("waterSplash2", d.position.x, d.position.y - 0.9f);
			}
		}
		this.fluid = fluid;
	}

	@Override
	public CameraStyle getCameraStyle() {
		// States override the camera style. With no state the camera uses Platformer.
		return state != null ? state.getCameraStyle() : CameraStyle.Platformer;
	}

	public void setHangingRope(HangingRope rope) {
		this.hangingRope = rope;
	}
	
	public void setTautRope(TautRope rope) {
		this.tautRope = rope;
	}

	public void setSkyElevatorBasket(SkyElevatorBasket skyElevatorBasket) {
		this.skyElevatorBasket  = skyElevatorBasket;
	}
	
	public void setSkyElevatorMain(SkyElevatorMain skyElevatorMain) {
		this.skyElevatorMain  = skyElevatorMain;
	}
	
	Timer getJumpEnergyTimer() {
		return jumpEnergyTimer;
	}
	
	public boolean isOnGround() {
		if (gt != RailCart.GroundType.None) {
			return true;
		}
		return false;
	}

    @Override
	public void actOn(ScriptObject so) {	
		super.actOn(so);
		if (so instanceof MovementTypeSO) {
			MovementTypeSO mso = (MovementTypeSO) so;
			// Script objects apply only when their sid equals d.sid. Others are ignored.
			if (mso.sid == d.sid) {
				movementType = mso.type;
			}
		} else if (so instanceof HideSO) {
			HideSO hso = (HideSO) so;
			if (hso.sid == d.sid) {
				hidden = hso.enable;
			}
		} else if (so instanceof ShowMarkSO) {
			ShowMarkSO smso = (ShowMarkSO) so;
			if (smso.sid == d.sid) {
				mark = new Mark(smso);
			}
		}
	}

	@Override
	public void actionA(boolean on) {
		// justStartedJump is true only on a released-to-pressed change, and jumpReleased only on a
		// pressed-to-released change. Any other call clears both.
		justStartedJump = false;
		if (!jump && on) {
			justStartedJump = true;
		}
		if (!on && jump) {
			jumpReleased = true;
		} else {
			jumpReleased = false;
		}
		jump = on;
	}
	
	@Override
	public void actionB(boolean on) {
		// actionBReleased is true only for the call that reports release after a press. Any other
		// call clears it.
		if (!on && actionB) {
			actionBReleased = true;
		} else {
			actionBReleased = false;
		}
		actionB = on;
	}
	
	@Override
	public void left(boolean on) {
		left = on;
	}
	
	@Override
	public void right(boolean on) {
		right = on;
	}

	@Override
	public boolean canAct() {
		if (rc.isAttached() && !jump) {
			return true;
		}
		return false;
	}
	
	public void addDiamond(Diamond diamond) {
		// Every diamond is recorded. Only non-temporary ones also become the spawn point and
		// trigger a save.
		SaveManager.addCollectedDiamond(diamond);
		if (!diamond.isTemporary()) {
			SL.get(SpawnpointManager.class).setLast(diamond);
			SaveManager.setSpawn(bx, by, diamond.getSID());
			SaveManager.save();
		}
		justCollected = true;
	}
	
	public void addKey(Key key) {
		// Keys always become the spawn point at cell bx, by before being recorded, followed by a
		// save.
		SL.get(SpawnpointManager.class).setLast(key);
		SaveManager.setSpawn(bx, by, key.getSID());
		SaveManager.addCollectedKey(key.getSID());
		SaveManager.save();
		justCollected = true;
	}

	public void setCheckpoint(Checkpoint cp) {
		// Checkpoints only set spawn and save. They do not set justCollected, so no collect state
		// follows.
		SL.get(SpawnpointManager.class).setLast(cp);
		SaveManager.setSpawn(bx, by, cp.getSID());
		SaveManager.save();
	}
	
	public void addSign(Sign sign) {
		SL.get(SpawnpointManager.class).setLast(sign);
		SaveManager.setSpawn(bx, by, sign.getSID());
		// Signs are recorded by index, while the spawn uses their sid.
		SaveManager.addCollectedSign(sign.getIndex());
		SaveManager.save();
		justCollected = true;
	}

	@Override
	public float getZoomOffset() {
		// Without a state, both zoom values are 0.
		return state != null ? state.getZoomOffset() : 0;
	}

	@Override
	public float getZoomMultiplicator() {
		return state != null ? state.getZoomMultiplicator() : 0;
	}
 }
