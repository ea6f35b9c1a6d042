/*
 * A collectible key drawn as a bobbing key sprite with a rotating shine, which also gives a fixed
 * spawn point. Unless the key starts collected, the constructor registers a hero contact handler
 * that calls collect, a glow particle effect and a light keyed by the sid. collect hands the key
 * to the hero, removes the light and sets isCollected. The contact handler and the particle remove
 * checker both poll that flag, so they drop out once it is set, and drawing and the shine
 * animation stop.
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

/** Key which is collected by the hero on contact. Also serves as a spawn point.
 *  
 */
public class Key extends Entity<Key.KeyData> implements ISpawnpoint {
	
	public static class KeyData extends EntityData {
		@Attribute public boolean facingRight;
		/**
		 * Parameters carry Simple XML annotations so the framework can rebuild the data from the
		 * position element and the sid and facingRight attributes.
		 */
		public KeyData(@Element(name="position") Vector2 position, @Attribute(name="sid") long sid, @Attribute(name="facingRight") boolean facingRight) {
			super(position, sid);
			this.facingRight = facingRight;
		}
	}

	
	/******************
	 *  Representation 
	 ******************/
	private class KeyRepresentation extends Entity.Representation {
		
		public KeyRepresentation() {
			// The callbacks read the key's position each time they are called, so the 2 by 2
			// visual area follows the data position.
			this.visualArea = new VisualArea(new VisualArea.IPositionCallback() {
				public float getY() {
					return Key.this.d.position.y;
				}
				public float getX() {
					return Key.this.d.position.x;
				}
			}, 2, 2);
		}
		@Override public void draw(SpriteBatch sb, Camera camera) {
			super.draw(sb, camera);
		}
		
		@Override public void drawFront(SpriteBatch sb, Camera camera) {
			super.drawFront(sb, camera);
			if(!isCollected) {
				// Vertical bob is sin(rot) * 1.8, ranging from -1.8 to 1.8; for example rot = pi/2
				// gives 1.8. Shine and key share dy so they move together, and the shine is also
				// rotated by rot.
				float dy = (float) Math.sin(rot) * 1.8f;
				Vector2 pp = getPixelPositionTMP(Key.this.d.position, 0f, dy , false);
				DrawUtils.draw(sb, this.shine, pp.x, pp.y, this.rot);

				pp = getPixelPositionTMP(Key.this.d.position, -6f, -3f + dy, false);
				DrawUtils.draw(sb, this.key, pp.x, pp.y);
			}
		}
		
		@Override public void update(float dTime) {
			super.update(dTime);
			if(!isCollected){
				// rot only advances while uncollected, so the animation freezes at its last value
				// after collection.
				this.rot = this.rot + dTime;
			}
		}
		
		private float rot = 0;
		private final TextureRegion shine = TextureLoader.loadPacked("entities", "diamondYellowShine");
		private final TextureRegion key = TextureLoader.loadPacked("entities", "key");
	}
	
	
	
	/**********************
	 *  Actual class stuff. 
	 **********************/
	private boolean isCollected = false;
	/**
	 * Built once from the saved position, so the hero appears instantly there, facing the way the
	 * data says.
	 */
	private final SpawnInfo spawnInfo;
	
	public Key(KeyData d, boolean alreadyCollected) {
		super(d, null);
		// A key restored as already collected skips the contact handler, particles and light
		// below.
		this.isCollected = alreadyCollected;
		this.spawnInfo = new SpawnInfo(d.position, Hero.AppearType.Instantly, d.facingRight);
		
		// representation
		this.setRepresentation(new KeyRepresentation());
		
		// add sensor fixture
		Fixture main = Box2DUtils.createCircleFixture(this.body, 0.5f, new Vector2(), 0, 0, FC.Enemy, new FC[]{FC.Hero}, true, this);
		if(!this.isCollected) {
			SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<Hero>(main, Hero.class){
				// Once collect has set isCollected the handler asks to be removed, so collection
				// fires from the first contact only.
				@Override public boolean removeMe() {
					return Key.this.isCollected;
				}
				@Override public void onBegin(Contact contact, Fixture fixtureA, Fixture fixtureB, Hero o) {
					Key.this.collect(o);
				}
			});
		}

		// particle effects
		if(!this.isCollected){
			SL.get(ParticleManager.class).add("keyGlow1", d.position.x, d.position.y, new ParticleManager.RemoveChecker() {
				@Override public boolean shouldRemove() {
					return Key.this.isCollected;
				}
			}, new ParticleManager.PauseChecker() {
				@Override
				public boolean isPaused() {
					return false;
				}
			});
		}
		// light
		if(!this.isCollected){
			// The sid is the light's id, which lets collect and destroy remove it later.
			SL.get(Darkness.class).addLight(d.position.x, d.position.y, Darkness.LightSize.Medium, "lightDiamond", d.sid);
		}
	}

	
	@Override
	public void update(float dTime) {
		super.update(dTime);
	}
	
	public void collect(Hero h) {
		// Guards against collecting twice.
		assert(!this.isCollected);
		SL.get(ParticleManager.class).add("diamondCollect1", this.d.position.x, this.d.position.y);
		SL.get(Darkness.class).removeLight(this.d.sid);
		h.addKey(this);
		// Set last; removeMe and the particle remove checker read this flag.
		this.isCollected = true;
	}
	
	@Override protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
	}
	
	@Override public void destroy(boolean silent) {
		super.destroy(silent);
		SL.get(Darkness.class).removeLight(this.d.sid);
	}
	
	@Override public boolean isDead() {
		// Never reports itself dead; collection only hides it.
		return false;
	}

	@Override public SpawnInfo getSpawnInfo() {
		return this.spawnInfo;
	}
}
