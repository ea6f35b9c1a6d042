/*
 * Rides the hero on a hand elevator. Each update turns the hero toward the elevator, drives the
 * elevator forward and copies the elevator's velocity onto the hero's gravity-free body, so the
 * two move together. The state lasts only while the hero's actionB flag is set, and update returns
 * true as soon as it is cleared. The representation shows the work animation while the elevator
 * moves and the idle one otherwise.
 */
package entities.hero;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.Entity;
import entities.Entity.Representation;
import entities.HandElevator;
import entities.advancedWalker.AdvancedWalkerState;

import utils.Animator;
import utils.VisualArea;

public class HeroStateHandElevator extends AdvancedWalkerState<Hero> {

	private class HeroRepresentation extends Entity.Representation {

		public HeroRepresentation() {
			visualArea = new VisualArea(new VisualArea.IPositionCallback() {
				
				@Override
				public float getY() {
					return HeroStateHandElevator.this.getPosition().y;
				}
				
				@Override
				public float getX() {
					return HeroStateHandElevator.this.getPosition().x;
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
			Vector2 heVel = he.getVelocity();
			// Compares squared speed, so 0.1 corresponds to about 0.32 units/s; slower motion
			// still shows the idle animation.
			if (heVel.len2() > 0.1f) animator.set("heroHandElevatorWork");
			else animator.set("heroHandElevatorIdle");
			animator.update(dTime);
		}

		private final Animator animator = new Animator();
		
	}
	
	private final HandElevator he;
	private final HeroRepresentation rep;
	
	public HeroStateHandElevator(Hero h, HandElevator he) {
		super(h);
		this.he = he;
		rep = new HeroRepresentation();
	}
	
	@Override
	public void onEnter() {
		super.onEnter();
	}

	@Override
	public void onLeave() {
		super.onLeave();
	}
	
	@Override
	public boolean update(float dTime) {
		// Gravity is turned off on every update, and this class's onLeave does not change it.
		getBody().setGravityScale(0f);
		e.getData().facingRight = he.getPosition().x > getPosition().x;
		// moveForward is called before the velocity is read, so the hero copies the velocity the
		// elevator has after this call.
		he.moveForward();
		Vector2 heVel = he.getVelocity();
		getBody().setLinearVelocity(heVel.x, heVel.y);
		// stay on the elevator only while the action button is held
		if (e.actionB) {
			return false;
		}
		return true;
	}

	@Override
	public float getPriority() {
		return 0f;
	}

	@Override
	public Representation getRepresentation() {
		return rep;
	}
	
}
