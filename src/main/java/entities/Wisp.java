/*
 * Implements a small flying body the player steers: the input callbacks only set flags, and update
 * turns those flags into Box2D forces, grabs, lever switches or a return to the hero on each
 * frame. A script can take over through actOn. It installs a ScriptedMovement that sets the
 * velocity directly and switches off gravity and damping until its length is spent. Action tokens
 * offered from outside are queued, and only the first one is used when the second action button is
 * released. The light and powder effect made in the constructor follow the body and end once kill
 * sets isDead.
 */
package entities;

import camera.Camera;
import camera.ICenterOfAttention;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;

import control.IControllable;

import darkness.Darkness;

import entities.factories.SoulFactory;
import entities.hero.Hero;

import java.util.LinkedList;
import java.util.List;

import particles.ParticleManager;

import physics.Simulator;

import script.IScriptable;
import script.ScriptObject;
import script.objects.MoveSO;
import script.objects.PositionSO;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.FC;
import utils.SpriteSheet;
import utils.VisualArea;

public class Wisp extends Entity<Wisp.WispData> implements IControllable, IActor, ICenterOfAttention, IScriptable {
	private class ScriptedMovement {
		public ScriptedMovement(float dir, float movementLength, float movementSpeed, float turnSpeed) {
			this.movementDir = dir;
			// A non-positive length becomes 99999, so the movement lasts until that distance is
			// covered. With length 0 and speed 2 that is about 50000 seconds, and with speed 0 it
			// never ends.
			this.movementLength = movementLength <= 0 ? 99999 : movementLength;
			this.movementSpeed = movementSpeed;
			this.turnSpeed = turnSpeed;
		}
		private float movementDir = 0, movementLength = 0, movementSpeed = 0, turnSpeed = 0;
	}
	
	public interface IGrabbable {
		public void startBeingGrabbed();
		public void stopBeingGrabbed();
	}
	
	public interface IGrabToken extends IActionToken {
		public Body getBody();
		public float getOffsetX();
		public float getOffsetY();
		public IGrabbable getGrabbable();
	}

	private class WispRepresentation extends Representation {
		@Override
		public void draw(SpriteBatch sb, Camera c) {
			super.draw(sb, c);
			
			Vector2 pp = getPixelPositionTMP(d.position, 0, 0, false);
			
			main.draw(sb, pp, false);
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
			main.update(dTime);
		}
		
		public WispRepresentation() {
			visualArea = new VisualArea(new VisualArea.IPositionCallback() {
				public float getY() {
					return d.position.y;
				}
				public float getX() {
					return d.position.x;
				}
			}, (float)0.2, (float)0.2);
		}
		
		private final SpriteSheet main = new SpriteSheet("entities", "whisp", 1, 
			new int[] {1},
			new float[] {1}, 
			new boolean[] {true},
			14, 14);
	}
	
	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody, 0.5f, true);
	}

	/**
	 * Non-null while a script drives the motion; update chooses between scripted and input-driven
	 * movement on this field alone.
	 */
	private ScriptedMovement sm = null;
	private boolean isDead = false;
	
	private static final float HORIZONTAL_SPEED = 380;
	private static final float VERTICAL_FORCE = 720;
	
	/**
	 * Set only by the input callbacks and read in update. actionBReleased is a one-shot flag that
	 * update clears once it has acted on it.
	 */
	private boolean left = false, right = false, lift = false, actionB = false, actionBReleased = false;
	
	
	private final Hero h;

	private final ParticleEffect powder;
	
	/**
	 * Both are set together when a grab joint is made and cleared together on release; canAct
	 * returns false while activeGrab is set.
	 */
	private IGrabToken activeGrabToken = null;
	private Joint activeGrab = null;

	private final List<IActionToken> actionTokens = new LinkedList<IActionToken>();
	
	public static class WispData extends EntityData {
		public WispData(Vector2 position) {
			super(position, 2);
		}
	}
	
	public Wisp(WispData d, Hero h, IDestroyCallback<Wisp> dc) {
		super(d, dc);
		setRepresentation(new WispRepresentation());
		this.h = h;
		
		body.setLinearDamping(0.9f);
		
		Box2DUtils.createCircleFixture(body, 0.1f, 10f, 0f, FC.Wisp, new FC[]{FC.Solid, FC.Enemy, FC.WispGrab, FC.Neutral}, false, this);
		
		// The effect's remove check reads isDead, so it goes away after kill runs; its pause check
		// never pauses it.
		powder = SL.get(ParticleManager.class).add("whispPowder1", d.position.x, d.position.y, new ParticleManager.RemoveChecker() {
			public boolean shouldRemove() {
				return isDead;
			}
		}, new ParticleManager.PauseChecker(){
			public boolean isPaused() {
				return false;
			}
		});
		
		// Light id 1 is the handle that update repositions and kill removes.
		SL.get(Darkness.class).addLight(d.position.x, d.position.y, Darkness.LightSize.Big, "lightWisp", 1);
	}
	
	@Override
	public Vector2 getCenterPosition() {
		return d.position;
	}
	
	@Override
	public boolean isDead() {
		return isDead;
	}
	
	@Override
	public int getZ() {
		return 10;
	}
	
	@Override
	public void update(float dTime) {
		super.update(dTime);
		
		SL.get(Darkness.class).positionLight(d.position.x, d.position.y, 1);
		
		// The powder is placed at eight times d.position, while the light takes d.position
		// unscaled.
		powder.setPosition(d.position.x * 8, d.position.y * 8);
		
		if (sm != null) {
			body.setLinearDamping(0);
			body.setGravityScale(0);
			
			// Each frame turns the heading by turnSpeed*dTime, sets the velocity to speed along
			// it, then subtracts the distance covered. For example, speed 2 over dTime 0.5 uses 1
			// unit of length.
			if (sm.movementLength > 0) {
				sm.movementDir += sm.turnSpeed * dTime;
				float vx = (float)Math.cos(sm.movementDir) * sm.movementSpeed;
				float vy = (float)Math.sin(sm.movementDir) * sm.movementSpeed;
				body.setLinearVelocity(vx, vy);
				
				sm.movementLength -= sm.movementSpeed * dTime;
			}else {
				// Control returns only on the frame after the length runs out, which restores
				// gravity and the 0.9 damping the constructor set.
				sm = null;
				body.setGravityScale(1f);
				body.setLinearDamping(0.9f);
			}
		}else {
			Vector2 velocity = body.getLinearVelocity();

			if(left) {
				body.applyForceToCenter(-HORIZONTAL_SPEED * dTime, 0, true);
			}else if(right) {
				body.applyForceToCenter(HORIZONTAL_SPEED * dTime, 0, true);
			}else {
				// Dampen the velocity
				body.applyLinearImpulse(-Math.signum(velocity.x) * 0.1f * dTime, 0, d.position.x, d.position.y, true);
				// Below 0.1 the x velocity is zeroed outright, so the body comes to rest instead
				// of keeping a tiny drift.
				if(Math.abs(velocity.x) < 0.1f) {
					body.setLinearVelocity(0, velocity.y);
				}
			}
			
			if(lift) {
				body.applyForceToCenter(0, VERTICAL_FORCE * dTime, true);
			}
			
			// A release drops the current grab, or, with nothing held, acts on the first queued
			// token only. A grab token gets a revolute joint from the wisp's centre to the token's
			// offset on its body, a lever token flips its lever, and a nest token ends the wisp
			// without death. This branch runs only when no script is active.
			if(actionBReleased) {
				if(activeGrab == null) {
					if (!actionTokens.isEmpty()) {
						IActionToken at1 = actionTokens.get(0);

						if (at1 instanceof IGrabToken) {
							IGrabToken gt = (IGrabToken) at1;
	
							RevoluteJointDef jd = new RevoluteJointDef();
							jd.localAnchorA.set(0, 0);
							jd.localAnchorB.set(gt.getOffsetX(), gt.getOffsetY());
							jd.bodyB = gt.getBody();
							jd.bodyA = body;
							activeGrab = SL.get(Simulator.class).getWorld().createJoint(jd);
							activeGrabToken = gt;
							gt.getGrabbable().startBeingGrabbed();
						}else if (at1 instanceof Lever.LeverActionToken) {
							Lever.LeverActionToken lat = (Lever.LeverActionToken)at1;
							lat.source.switchIt();
						}else if (at1 instanceof WispNest.ChangerHomeActionToken) {
							kill(false);
						}
					}
				}else {
					SL.get(Simulator.class).getWorld().destroyJoint(activeGrab);
					activeGrab = null;
					activeGrabToken.getGrabbable().stopBeingGrabbed();
					activeGrabToken = null;
				}

				// Cleared whatever happened, so one release acts at most once.
				actionBReleased = false;
			}
		}			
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
	public void actionA(boolean on) {
		lift = on;
	}

	@Override
	public void actionB(boolean on) {
		// A release is recorded only on a true-to-false change. Any other call, including a new
		// press, clears a release that update has not yet handled.
		if(!on && actionB) {
			actionBReleased = true;
		}else {
			actionBReleased = false;
		}
		actionB = on;
	}

	@Override
	public void onControlStart() {
		 
	}

	@Override
	public void onControlEnd() {
		
	}

	/**
	 * With a hero present, a ChangeToSoulToken is created at a copy of the current body position
	 * and passes withDeath on. The wisp is then marked dead and its light removed.
	 */
	private void kill(boolean withDeath) {
		if (h != null){
			Hero.ChangeToSoulToken ctst = h.new ChangeToSoulToken(new SoulFactory(), h, new Vector2(body.getPosition()), withDeath);
			ctst.change();
		}
		
		isDead = true;
		
		SL.get(Darkness.class).removeLight(1);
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
	public void addActionToken(IActionToken at) {
		actionTokens.add(at);
	}
	@Override
	public void removeActionToken(IActionToken at) {
		actionTokens.remove(at);
	}

	@Override
	public void actOn(ScriptObject so) {
		if (so instanceof MoveSO) {
			MoveSO mso = (MoveSO)so;
			
			if (mso.sid == d.sid) {
				// The heading comes from the given direction, so (0,1) gives π/2. Without a
				// direction, the running scripted heading is kept, or 0 if there is none.
				float dir = 0;
				if (mso.direction != null) {
					dir = (float)Math.atan2(mso.direction.y, mso.direction.x);					
				}else if (sm != null) {
					dir = sm.movementDir;
				}
				
				sm = new ScriptedMovement(dir, mso.length, mso.speed, mso.turnSpeed);
			}
		}else if (so instanceof PositionSO) {
			PositionSO pso = (PositionSO)so;
			
			if (pso.sid == d.sid) {
				// Moves the body instantly and resets its angle to 0.
				body.setTransform(pso.position.x, pso.position.y, 0);
			}
		}
	}

	@Override
	public boolean canAct() {
		if (activeGrab == null) {
			return true;
		}
		return false;
	}
	
	@Override
	public float getZoomOffset() {
		return 0;
	}
	
	@Override
	public float getZoomMultiplicator() {
		return 1;
	}
}
