/*
 * Moves the hero into a neighbouring sector by running it horizontally at 4 units/s toward the
 * side given by toRight for 1 s, playing the run animation facing that way. On enter, the main
 * fixture keeps the hero category but takes the mask from Box2DUtils.getMask() with no arguments,
 * and gravity is switched off. On leave, the mask built from Hero.DEFAULT_FC_MASK and a gravity
 * scale of 1 are restored, so enter and leave must stay paired.
 */
package entities.hero;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Filter;

import entities.Entity;
import entities.Entity.Representation;
import entities.advancedWalker.AdvancedWalker;
import entities.advancedWalker.AdvancedWalkerState;

import utils.Animator;
import utils.Box2DUtils;
import utils.FC;
import utils.Timer;
import utils.VisualArea;

public class HeroStateEnterSector extends AdvancedWalkerState<Hero> {

	private class HeroRepresentation extends Entity.Representation {

		public HeroRepresentation(AdvancedWalker<?> walker) {
			visualArea = new VisualArea(new VisualArea.IPositionCallback() {
				
				@Override
				public float getY() {
					return HeroStateEnterSector.this.getPosition().y;
				}
				
				@Override
				public float getX() {
					return HeroStateEnterSector.this.getPosition().x;
				}
			}, 0.98f, 1.8f);
		}

		@Override
		public void draw(SpriteBatch sb, Camera c) {
			super.draw(sb, c);
			Vector2 pp = getPixelPositionTMP(getPosition(), 0, 8.6f, false);
			// Facing comes from toRight, not from the hero's facingRight data, so the sprite
			// always matches the run direction.
			animator.draw(sb, pp, (!toRight));
		}
		
		@Override
		public void update(float dTime) {
			super.update(dTime);
			animator.set("heroRun");
			animator.update(dTime);
		}

		private final Animator animator = new Animator();
		
	}
	
	private final Timer enterSectorTimer = new Timer(1f);
	private final HeroRepresentation rep;
	private final boolean toRight;
	
	public HeroStateEnterSector(Hero h, boolean toRight) {
		super(h);
		this.toRight = toRight;
		rep = new HeroRepresentation(h);
	}
	
	@Override
	public void onEnter() {
		super.onEnter();
		// collide with nothing while walking into the sector
		Filter f = new Filter();
		f.categoryBits = Box2DUtils.getCategory(FC.Hero);
		f.maskBits = Box2DUtils.getMask();
		e.main.setFilterData(f);
		getBody().setGravityScale(0f);
	}
	
	@Override
	public void onLeave() {
		super.onLeave();
		Filter f = new Filter();
		f.categoryBits = Box2DUtils.getCategory(FC.Hero);
		f.maskBits = Box2DUtils.getMask(Hero.DEFAULT_FC_MASK);
		e.main.setFilterData(f);
		getBody().setGravityScale(1f);
	}
	
	@Override
	public boolean update(float dTime) {
		// The current y velocity is read back and kept, and only x is overridden. This happens on
		// every update, so the horizontal speed stays fixed whatever the physics does to it.
		Vector2 v = getBody().getLinearVelocity();
		v.x = toRight ? 4f : -4f;
		getBody().setLinearVelocity(v.x, v.y);
		enterSectorTimer.update(dTime);
		// Finishes once the 1 s timer runs out; until then update returns false.
		if (enterSectorTimer.isFinished()) {
			return true;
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
	

}
