/*
 * One of four collectible signs, told apart by index. While not yet collected, it sets up a
 * hero-only sensor on a static body and a light keyed by its sid. Touching the sensor calls
 * collect, which plays a collect effect, removes the light, sets isCollected and gives the sign to
 * the hero through addSign. Unlike a diamond it has no glow particle effect. Its isCollected flag
 * both drops the contact handler and stops the drawing. It also acts as a spawn point, with a
 * SpawnInfo built once from its position and facing.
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

/** Sign (one of four, see {@link SignGate}) which is collected by the hero on contact. Also serves as a spawn point.
 *  
 */
public class Sign extends Entity<Sign.SignData> implements ISpawnpoint {
	
	/**
	 * Loaded from XML through the annotated constructor parameters.
	 */
	public static class SignData extends EntityData {
		/**
		 * Decides both the spawn facing and how the sign post is drawn.
		 */
		@Attribute public final boolean facingRight;
		/** which of the four signs, 0..3 */
		@Attribute public final int index;
		
		public SignData(@Element(name="position") Vector2 position, @Attribute(name="sid") long sid, @Attribute(name="facingRight") boolean facingRight,
				@Attribute(name="index") int index) {
			super(position, sid);
			this.facingRight = facingRight;
			this.index = index;
		}
	}

	
	/******************
	 *  Representation 
	 ******************/
	private class SignRepresentation extends Entity.Representation {
		
		public SignRepresentation() {
			this.visualArea = new VisualArea(new VisualArea.IPositionCallback() {
				public float getY() {
					return Sign.this.d.position.y;
				}
				public float getX() {
					return Sign.this.d.position.x;
				}
			}, 2, 2);
		}
		
		@Override public void drawFront(SpriteBatch sb, Camera camera) {
			super.drawFront(sb, camera);
			if(!isCollected) {
				// Same bobbing as a diamond: sin(rot) * 1.8 pixels, with rot growing by one per
				// second.
				float dy = (float) Math.sin(rot) * 1.8f;
				Vector2 pp = getPixelPositionTMP(Sign.this.d.position, 0f, dy, false);
				DrawUtils.draw(sb, this.shine, pp.x, pp.y, this.rot);

				// The post is offset by -8 pixels in x and y, one world unit at 8 pixels per unit,
				// from the shine's point, and bobs by the same dy.
				pp = getPixelPositionTMP(Sign.this.d.position, -8f, -8f + dy, false);
				// The flag passed is the inverse of facingRight, so the post's drawing follows the
				// sign's facing.
				DrawUtils.draw(sb, this.sign, pp.x, pp.y, !Sign.this.d.facingRight);
			}
		}
		
		@Override public void update(float dTime) {
			super.update(dTime);
			if(!isCollected){
				this.rot = this.rot + dTime;
			}
		}
		
		private float rot = 0;
		private final TextureRegion shine = TextureLoader.loadPacked("entities", "diamondYellowShine");
		private final TextureRegion sign = TextureLoader.loadPacked("entities", "signPost");
	}
	
	
	/**********************
	 *  Actual class stuff. 
	 **********************/
	private boolean isCollected = false;
	private final SpawnInfo spawnInfo;
	
	/**
	 * alreadyCollected comes from the caller; when it is true, the sign is built with no sensor or
	 * light.
	 */
	public Sign(SignData d, boolean alreadyCollected) {
		super(d, null);
		this.isCollected = alreadyCollected;
		this.spawnInfo = new SpawnInfo(d.position, Hero.AppearType.Instantly, d.facingRight);
		
		// representation
		this.setRepresentation(new SignRepresentation());
		
		if(!this.isCollected) {
			// add sensor fixture
			Fixture main = Box2DUtils.createCircleFixture(this.body, 0.5f, new Vector2(), 0, 0, FC.Enemy, new FC[]{FC.Hero}, true, this);
			// removeMe returning isCollected lets the listener drop this handler after the first
			// collection.
			SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<Hero>(main, Hero.class){
				@Override public boolean removeMe() {
					return Sign.this.isCollected;
				}
				@Override public void onBegin(Contact contact, Fixture fixtureA, Fixture fixtureB, Hero o) {
					Sign.this.collect(o);
				}
			});
			
			// light
			SL.get(Darkness.class).addLight(d.position.x, d.position.y, Darkness.LightSize.Medium, "lightDiamond", d.sid);
		}
	}
	
	public void collect(Hero h) {
		// Enforced only with assertions enabled.
		assert(!this.isCollected);
		SL.get(ParticleManager.class).add("diamondCollect1", this.d.position.x, this.d.position.y);
		SL.get(Darkness.class).removeLight(this.d.sid);
		this.isCollected = true;
		// The hero receives the sign itself and can read getIndex from it.
		h.addSign(this);
	}
	
	public int getIndex() {
		// Returned exactly as loaded; the range 0..3 is not checked here.
		return this.d.index;
	}
	
	@Override protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
	}
	
	@Override public void destroy(boolean silent) {
		super.destroy(silent);
		// Clears the light by sid as well, so a sign destroyed before being collected doesn't
		// leave its light behind.
		SL.get(Darkness.class).removeLight(this.d.sid);
	}
	
	@Override public boolean isDead() {
		// Always false, so a sign is only removed through destroy.
		return false;
	}

	@Override public SpawnInfo getSpawnInfo() {
		return this.spawnInfo;
	}
}
