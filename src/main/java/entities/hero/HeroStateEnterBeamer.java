/*
 * Walks the hero to a beamer and through the five steps of the State enum. The hero runs
 * horizontally at 4 units/s until within 0.05 of the beamer's x, then the door is opened. After a
 * 0.5 s wait the door is closed, and after a further 1.5 s wait the hero is detached from any rail
 * and passed with the beamer to the choose-beam-target callback, and update returns true. The door
 * steps take one update each because they switch state right after their call. The representation
 * reads the same state field and shows the walk animation only during RunningToDoor.
 */
package entities.hero;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.Beamer;
import entities.Entity;
import entities.Entity.Representation;
import entities.advancedWalker.AdvancedWalker;
import entities.advancedWalker.AdvancedWalkerState;
import entities.hero.Hero.IChooseBeamTargetCB;

import utils.Animator;
import utils.Timer;
import utils.VisualArea;

public class HeroStateEnterBeamer extends AdvancedWalkerState<Hero> {

	private class HeroRepresentation extends Entity.Representation {

		public HeroRepresentation(AdvancedWalker<?> walker) {
			visualArea = new VisualArea(new VisualArea.IPositionCallback() {
				
				@Override
				public float getY() {
					return HeroStateEnterBeamer.this.getPosition().y;
				}
				
				@Override
				public float getX() {
					return HeroStateEnterBeamer.this.getPosition().x;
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
			if (state == State.RunningToDoor) animator.set("heroWalk");
			else animator.set("heroIdle");
			animator.update(dTime);
		}

		private final Animator animator = new Animator();
		
	}
	
	private final HeroRepresentation rep;
	private final IChooseBeamTargetCB chooseBeamTargetCB;
	private State state = State.RunningToDoor;
	private final Beamer beamer;
	
	public HeroStateEnterBeamer(Hero h, IChooseBeamTargetCB chooseBeamTargetCB, Beamer beamer) {
		super(h);
		this.chooseBeamTargetCB = chooseBeamTargetCB;
		rep = new HeroRepresentation(h);
		this.beamer = beamer;
	}
	
	@Override
	public void onEnter() {
		super.onEnter();
	}
	
	@Override
	public boolean update(float dTime) {
		
		switch (state) {
		case RunningToDoor:
			// The sign of diff picks the direction. For example, hero x 3 and beamer x 5 give -2,
			// so the hero moves right at +4 and faces right; within ±0.05 it stops. Each running
			// update also sets vertical speed to 0.
			float diff = e.getPosition().x - beamer.getPosition().x;
			if (Math.abs(diff) < 0.05f) {
				getBody().setLinearVelocity(0f, 0f);
				state = State.OpeningDoor;
			} else if (diff < 0) {
				getBody().setLinearVelocity(4f, 0f);
				e.getData().facingRight = true;
			} else {
				getBody().setLinearVelocity(-4f, 0f);
				e.getData().facingRight = false;
			}
			break;
		case OpeningDoor:
			beamer.open();
			state = State.Entering;
			break;
		case Entering:
			enteringTimer.update(dTime);
			if (enteringTimer.isFinished()) {
				state = State.ClosingDoor;
			}
			break;
		case ClosingDoor:
			beamer.close(true);
			state = State.Choosing;
			break;
		case Choosing:
			choosingTimer.update(dTime);
			if (choosingTimer.isFinished()) {
				// The rail cart is detached before the callback takes over the hero.
				if (getRailCart().isAttached()) {
					getRailCart().leaveRail();
				}
				// This is the only path that returns true, and it runs once choosingTimer
				// finishes.
				chooseBeamTargetCB.choose(e, beamer);
				return true;
			}
			break;
		}
		return false;
	}
	
	@Override
	public float getPriority() {
		return 90f;
	}

	@Override
	public Representation getRepresentation() {
		return rep;
	}
	
	private final Timer enteringTimer = new Timer(0.5f);
	private final Timer choosingTimer = new Timer(1.5f);
	
	private enum State {
		RunningToDoor,
		OpeningDoor,
		Entering,
		ClosingDoor,
		Choosing
	}
	

}
