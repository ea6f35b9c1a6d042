/*
 * A hero state that stops the body where it is (zero velocity, no gravity) and plays a short timed
 * sequence: 0.8 s waiting, 1.7 s cheering, then finished, at which point update reports that it is
 * done. The representation reads the same inner state machine each frame to choose the cheer or
 * idle animation, so drawing and logic share it. While the state is active it keeps trying to put
 * the rail cart back on a rail. For the camera it reports the simple style with no zoom offset and
 * a multiplier of 1.
 */
package entities.hero;

import camera.Camera;
import camera.ICenterOfAttention.CameraStyle;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.Entity;
import entities.Entity.Representation;
import entities.advancedWalker.AdvancedWalkerState;

import utils.Animator;
import utils.StateMachine;
import utils.StateMachine.BaseState;
import utils.StateMachine.TimedState;
import utils.VisualArea;

public class HeroStateCollect extends AdvancedWalkerState<Hero> {

	private class HeroRepresentation extends Entity.Representation {

		public HeroRepresentation() {
			visualArea = new VisualArea(new VisualArea.IPositionCallback() {
				
				@Override
				public float getY() {
					return HeroStateCollect.this.getPosition().y;
				}
				
				@Override
				public float getX() {
					return HeroStateCollect.this.getPosition().x;
				}
			}, 0.98f, 1.8f);
		}

		@Override
		public void draw(SpriteBatch sb, Camera c) {
			super.draw(sb, c);
			Vector2 pp = getPixelPositionTMP(getPosition(), 0, 8.6f, false);
			animator.draw(sb, pp, (!e.getData().facingRight));
		}
		
		@Override
		public void update(float dTime) {
			super.update(dTime);
			if (sm.isActive("cheering")) animator.set("heroCheer");
			else animator.set("heroIdle");
			animator.update(dTime);
		}

		private final Animator animator = new Animator();
		
	}
	
	private final HeroRepresentation rep;
	/**
	 * Drives the waiting, cheering and finished sequence. It is set to "waiting" only in the
	 * constructor, and onEnter does not reset it.
	 */
	private final StateMachine sm = new StateMachine();
	
	public HeroStateCollect(Hero h) {
		super(h);
		rep = new HeroRepresentation();
		sm.addState("waiting", new TimedState(0.8f, "cheering"));
		sm.addState("cheering", new TimedState(1.7f, "finished"));
		sm.addState("finished", new BaseState());
		sm.setState("waiting");
	}
	
	@Override
	public void onEnter() {
		super.onEnter();
		getBody().setLinearVelocity(0, 0);
		getBody().setGravityScale(0f);
	}

	@Override
	public void onLeave() {
		super.onLeave();
	}
	
	@Override
	public boolean update(float dTime) {
		sm.update(dTime);
		if (!getRailCart().isAttached()) {
			getRailCart().tryToEnterRail();
		}
		// Returns true only once the machine reaches "finished", which is 2.5 s after the first
		// update (0.8 + 1.7). Until then it returns false.
		if (sm.isActive("finished")) return true;
		return false;
	}

	@Override
	public float getPriority() {
		return 0f;
	}

	@Override
	public Representation getRepresentation() {
		return rep;
	}
	
	@Override
	public float getZoomOffset() {
		return 0;
	}
	
	@Override
	public float getZoomMultiplicator() {
		return 1f;
	}

	@Override
	public CameraStyle getCameraStyle() {
		return CameraStyle.Simple;
	}
	
	
	
}
