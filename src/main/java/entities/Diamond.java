/*
 * A collectible diamond worth 1, 5 or 10 that, while not yet collected, sets up a hero-only sensor
 * on a static body, a glow particle effect and a light keyed by its sid. When the hero touches the
 * sensor, collect plays a collect effect, removes the light, sets isCollected and hands the
 * diamond to the hero. isCollected is the shared state. The contact handler and the particle
 * effect both report removal from it, and the representation stops drawing and animating once it
 * is set. getSpawnInfo returns a SpawnInfo built once in the constructor from the position and
 * facing, with the Instantly appear type.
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
import entities.spawn.ISpawnpoint;
import entities.spawn.SpawnInfo;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.TextureLoader;
import utils.VisualArea;

/** Diamond which is collected by the hero on contact and counts as money. Also serves as a spawn point, unless it
 *  is temporary (the reward of a riddle).
 */
public class Diamond extends Entity<Diamond.DiamondData> implements ISpawnpoint {
	
	/**
	 * The fields are final and set only by this constructor, whose parameters are annotated so
	 * that XML loading can build it.
	 */
	public static class DiamondData extends EntityData {
		/** The kind of diamond, which decides its worth. */
		public enum Type {
			/**
			 * The number is the money worth that getMoneyWorth returns; for example, Five gives 5.
			 */
			One(1),
			Five(5),
			Ten(10);
			
			private final int worth;
			
			private Type(int worth) {
				this.worth = worth;
			}
		}
		
		/**
		 * Only used to build the spawn info.
		 */
		@Attribute public final boolean facingRight;
		@Attribute public final Type type;
		/** temporary diamonds are no spawn points */
		@Attribute public final boolean isTemporary;
		
		public DiamondData(@Element(name="position") Vector2 position, @Attribute(name="sid") long sid, @Attribute(name="facingRight") boolean facingRight,
				@Attribute(name="type") Type type, @Attribute(name="isTemporary") boolean isTemporary) {
			super(position, sid);
			this.facingRight = facingRight;
			this.type = type;
			this.isTemporary = isTemporary;
		}
	}

	
	/******************
	 *  Representation 
	 ******************/
	private class DiamondRepresentation extends Entity.Representation {
		
		public DiamondRepresentation() {
			this.visualArea = new VisualArea(new VisualArea.IPositionCallback() {
				public float getY() {
					return Diamond.this.d.position.y;
				}
				public float getX() {
					return Diamond.this.d.position.x;
				}
			}, 2, 2);
		}
		
		@Override public void drawFront(SpriteBatch sb, Camera camera) {
			super.drawFront(sb, camera);
			if(!isCollected) {
				// Bobs the diamond vertically by sin(rot) * 1.8 pixels. rot grows by one per
				// second, so one full bob takes about 6.28 seconds.
				float dy = (float) Math.sin(rot) * 1.8f;
				Vector2 pp = getPixelPositionTMP(Diamond.this.d.position, 0f, dy, false);
				// The shine is drawn first and rotated by rot, so the unrotated diamond sits on
				// top of it.
				DrawUtils.draw(sb, this.shine, pp.x, pp.y, this.rot);
				DrawUtils.draw(sb, this.diamond, pp.x, pp.y, 0);
			}
		}
		
		@Override public void update(float dTime) {
			super.update(dTime);
			if(!isCollected){
				// Freezing rot once collected stops the animation, matching drawFront, which no
				// longer draws anything then.
				this.rot = this.rot + dTime;
			}
		}
		
		private float rot = 0;
		private final TextureRegion shine = TextureLoader.loadPacked("entities", "diamondYellowShine");
		private final TextureRegion diamond = TextureLoader.loadPacked("entities", "diamond");
	}
	
	
	/**********************
	 *  Actual class stuff. 
	 **********************/
	private boolean isCollected = false;
	private final SpawnInfo spawnInfo;
	
	public Diamond(DiamondData d, boolean alreadyCollected) {
		super(d, null);
		this.isCollected = alreadyCollected;
		// Built from the data position, so the spawn point is wherever the diamond was placed.
		this.spawnInfo = new SpawnInfo(d.position, Hero.AppearType.Instantly, d.facingRight);
		
		// representation
		this.setRepresentation(new DiamondRepresentation());
		
		// A diamond that starts collected gets a body but no sensor, particles or light, so the
		// hero can't collect it again.
		if(!this.isCollected) {
			// add sensor fixture
			Fixture main = Box2DUtils.createCircleFixture(this.body, 0.5f, new Vector2(), 0, 0, FC.Enemy, new FC[]{FC.Hero}, true, this);
			// removeMe returns isCollected, so the contact listener can drop this handler once the
			// diamond is taken.
			SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<Hero>(main, Hero.class){
				@Override public boolean removeMe() {
					return Diamond.this.isCollected;
				}
				@Override public void onBegin(Contact contact, Fixture fixtureA, Fixture fixtureB, Hero o) {
					// Collection happens on the first frame of contact, not when the hero leaves.
					Diamond.this.collect(o);
				}
			});
			
			// particle effects
			SL.get(ParticleManager.class).add("diamondGlow1", d.position.x, d.position.y, new ParticleManager.RemoveChecker() {
				// Ties the glow effect to the same flag, so collecting also ends the glow.
				@Override public boolean shouldRemove() {
					return Diamond.this.isCollected;
				}
			}, new ParticleManager.PauseChecker() {
				@Override public boolean isPaused() {
					return false;
				}
			});
			
			// light
			SL.get(Darkness.class).addLight(d.position.x, d.position.y, Darkness.LightSize.Medium, "lightDiamond", d.sid);
		}
	}
	
	public void collect(Hero h) {
		// Only checked when assertions are enabled; otherwise a second call would run through
		// again.
		assert(!this.isCollected);
		SL.get(ParticleManager.class).add("diamondCollect1", this.d.position.x, this.d.position.y);
		SL.get(Darkness.class).removeLight(this.d.sid);
		this.isCollected = true;
		// Passes the diamond itself, so the hero can read getMoneyWorth and isTemporary from it.
		h.addDiamond(this);
	}
	
	public int getMoneyWorth() {
		return this.d.type.worth;
	}
	
	public boolean isTemporary() {
		return this.d.isTemporary;
	}
	
	@Override protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
	}
	
	@Override public void destroy(boolean silent) {
		super.destroy(silent);
		// Removes the light by sid after the body is gone, so destroying an uncollected diamond
		// also takes away its light.
		SL.get(Darkness.class).removeLight(this.d.sid);
	}
	
	@Override public boolean isDead() {
		// Never reports dead; the diamond stays until destroy is called, even after it is
		// collected.
		return false;
	}

	@Override public SpawnInfo getSpawnInfo() {
		return this.spawnInfo;
	}
}
