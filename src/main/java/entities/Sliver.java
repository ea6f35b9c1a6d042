/*
 * Runs a collectible sliver: a static sensor that a Hero or a Worm collects by touching it, with a
 * glow particle and a light at its position. isCollected is the shared flag: the contact handlers
 * and the glow use it to remove themselves, and drawing stops once it is set. update also finds a
 * SliverGate among all entities and marks the sliver collected when that gate is open, without the
 * collect particle. destroy removes the light that the constructor added under the same sid.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import darkness.Darkness;

import entities.hero.Hero;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MathUtils;
import utils.TextureLoader;
import utils.VisualArea;

public class Sliver extends Entity<Sliver.SliverData> {
	
	public static class SliverData extends EntityData {
		public SliverData(
				@Element(name = "position") Vector2 position,
				@Attribute(name = "sid") long sid) {
			super(position, sid);
		}
	}

	public Sliver(SliverData d) {
		super(d, null);
		setRepresentation(new SliverRepresentation());
		
		Fixture main = Box2DUtils.createCircleFixture(this.body, 0.5f, new Vector2(), 0, 0, 
				FC.Neutral, new FC[] { FC.Hero, FC.Worm }, true, this);
		// Both handlers call collect on first contact and ask to be removed once isCollected is
		// true, so either a hero or a worm can take the sliver.
		SL.get(Simulator.class).getContactListener().addHandler(
			new FixtureFixtureContactHandler<Hero>(main, Hero.class) {
	            @Override public boolean removeMe() { return isCollected; }
	            @Override public void onBegin(Contact c, Fixture a, Fixture b, Hero e) { collect(); }
			}
		);
		SL.get(Simulator.class).getContactListener().addHandler(
			new FixtureFixtureContactHandler<Worm>(main, Worm.class) {
	            @Override public boolean removeMe() { return isCollected; }
	            @Override public void onBegin(Contact c, Fixture a, Fixture b, Worm e) { collect(); }
			}
		);
		
		if (!isCollected) {
			// The glow is removed through the RemoveChecker as soon as isCollected turns true, and
			// it is never paused.
			SL.get(ParticleManager.class).add("diamondGlow1", d.position.x, d.position.y, 
			new ParticleManager.RemoveChecker() {
				@Override public boolean shouldRemove() { return isCollected; } // glow ends once collected
			}, 
			new ParticleManager.PauseChecker() {
				@Override public boolean isPaused() { return false; }
			});
		}
		
		// The light is keyed by d.sid so destroy can remove exactly this one.
		SL.get(Darkness.class).addLight(d.position.x, d.position.y, Darkness.LightSize.Medium, "lightDiamond", d.sid);
	}
	
	private boolean isCollected = false;
	private SliverGate gate = null;
	
	@Override
	public void update(float dTime) {
		super.update(dTime);
		
		// Scans all entities while no gate is known; if several SliverGates exist the last one in
		// the list is kept, and with none the scan repeats each frame.
		if (gate == null) {
			List<Entity<?>> el = SL.get(EntityManager.class).getAll_();
			for (Entity<?> e : el) {
				if (e instanceof SliverGate) gate = (SliverGate)e;
			}
		}
		// Gate-driven collection sets the flag directly, skipping collect and its particle and
		// assertion.
		if (gate != null && gate.isOpened()) isCollected = true;
	}
	
	@Override
	protected Body createBody(Vector2 position) { return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody); }
	
	@Override
	public void destroy(boolean silent) {
		super.destroy(silent);
		SL.get(Darkness.class).removeLight(d.sid);
	}
	
	private class SliverRepresentation extends Representation {
		
		public SliverRepresentation() {
			visualArea = new VisualArea(new VisualArea.IPositionCallback() {
				@Override public float getY() { return d.position.y; }
				@Override public float getX() { return d.position.x; }
			}, 2, 2);
		}
		
		@Override
		public void draw(SpriteBatch sb, Camera c) {
			super.draw(sb, c);
		}
		
		@Override
		public void drawFront(SpriteBatch sb, Camera c) {
			super.drawFront(sb, c);
			// Once collected the texture is no longer drawn, though the entity stays alive since
			// isDead is always false.
			if (!isCollected) {
				Vector2 pp = getPixelPositionTMP(d.position, 0, 0, false);
				DrawUtils.draw(sb, tr, pp.x, pp.y, rot);
			}
		}
		
		@Override
		public void update(float dTime) {
			super.update(dTime);
			rot += dTime;
		}
		
		private final TextureRegion tr = TextureLoader.loadPacked("entities", "sliver");
		/**
		 * Each sliver starts at a random angle in [0, PI) and spins at 1 radian per second,
		 * because update adds dTime to rot.
		 */
		private float rot = MathUtils.randomFloat(0, (float)Math.PI);
	}

	public void collect() {
		// A second collection, for example a worm touching after the hero, trips this assertion
		// when assertions are enabled.
		assert !isCollected;
		SL.get(ParticleManager.class).add("sliverCollect1", d.position.x, d.position.y);
		isCollected = true;
	}

	public boolean isCollected() {
		return isCollected;
	}

	@Override
	public boolean isDead() {
		return false;
	}
	
}
