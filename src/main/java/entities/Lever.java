/*
 * A switchable lever that reports its on or off state as a trigger. Its static body has two
 * sensors, a small one for the hero and a larger one for the wisp. Both sensors hand out the same
 * always-actable LeverActionToken. switchIt flips the stored on flag. Each update then reports the
 * current state to the registered callback. The representation tilts the lever sprite according to
 * the flag and fades in a glow as either actor comes near.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.trigger.ITrigger;
import entities.trigger.ITriggerData;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import physics.SimpleActionTokenContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.TextureLoader;
import utils.VisualArea;

/** Lever that can be switched by hero or wisp and reports its state as a trigger.
 *  
 */
public class Lever extends Entity<Lever.LeverData> implements ITrigger {
	
	/*************
	 *  Tokens
	 *************/
	public class LeverActionToken implements IActor.IActionToken {

		public final Lever source;
		
		public LeverActionToken(Lever source) {
			this.source = source;
		}
		
		@Override public boolean canBeActedOn() {
			return true;
		}
	}
	
	
	/*************
	 *  Data
	 *************/
	public static class LeverData extends Entity.EntityData implements ITriggerData {
		/** trigger "on"? */
		@Attribute private boolean on;
		/**
		 * Back-reference set by the Lever constructor so the data can return the live trigger.
		 */
		private ITrigger trigger;
		public LeverData(@Element(name="position") Vector2 position, @Attribute(name="sid") long sid, @Attribute(name="on") boolean on) {
			super(position, sid);
			this.on = on;
		}
		@Override public ITrigger getTrigger() {
			return this.trigger;
		}
		private void setTrigger(ITrigger t) {
			this.trigger = t;
		}
	}


	/******************
	 *  Representation 
	 ******************/
	private class LeverRepresentation extends Entity.Representation {
		
		public LeverRepresentation() {
			this.visualArea = new VisualArea(new VisualArea.IPositionCallback() {
				public float getY() {
					return Lever.this.d.position.y;
				}
				public float getX() {
					return Lever.this.d.position.x;
				}
			}, 1, 2);
		}
		
		@Override public void drawFront(SpriteBatch sb, Camera camera) {
			super.drawFront(sb, camera);
			// display halo if hero or wisp is near
			if(atchHero.isHighlighted() || atchWisp.isHighlighted()){
				// Glow alpha is the stronger of the two highlights, so the nearer actor's value
				// wins.
				sb.setColor(1, 1, 1, Math.max(atchHero.getHighlightPercentage(), atchWisp.getHighlightPercentage()));
				Vector2 pp = getPixelPositionTMP(Lever.this.d.position, -8f, -6f, false);
				DrawUtils.draw(sb, this.baseGlow, pp.x, pp.y);
				sb.setColor(Color.WHITE);
			}
			
			// The lever sprite leans +0.3 when on and -0.3 when off.
			float rot = Lever.this.d.on ? 0.3f : -0.3f;
			Vector2 pp = getPixelPositionTMP(Lever.this.d.position, 0f, 2f, false);
			DrawUtils.draw(sb, this.lever, pp.x, pp.y, rot);
			pp = getPixelPositionTMP(Lever.this.d.position, -4f, -2f, false);
			DrawUtils.draw(sb, this.base, pp.x, pp.y);
		}
		
		@Override public void update(float dTime) {
			super.update(dTime);
		}
		
		private final TextureRegion base = TextureLoader.loadPacked("entities", "leverBase");
		private final TextureRegion baseGlow = TextureLoader.loadPacked("entities", "leverBaseGlow");
		private final TextureRegion lever = TextureLoader.loadPacked("entities", "lever");
	}
	
	
	/**********************
	 *  Actual class stuff. 
	 **********************/
	private ITriggerCallback cb;
	private final SimpleActionTokenContactHandler atchHero, atchWisp;

	public Lever(LeverData d) {
			super(d, null);
			// Links the data to this lever before anything else uses it.
			d.setTrigger(this);
			

			// representation
			this.setRepresentation(new LeverRepresentation());
			
			// add sensor fixture
			Fixture heroSensor = Box2DUtils.createCircleFixture(this.body, 0.3f, new Vector2(0, 0.5f), 0, 0, FC.Enemy, new FC[]{FC.Hero}, true, this);
			// A single token is shared by both handlers, so hero and wisp act on the same lever.
			LeverActionToken lat = new LeverActionToken(Lever.this);
			this.atchHero = SL.get(Simulator.class).getContactListener().addHandler(new SimpleActionTokenContactHandler(heroSensor, IActor.class, lat));
			Fixture wispSensor = Box2DUtils.createCircleFixture(this.body, 1.5f, new Vector2(0, 0.5f), 0, 0, FC.Enemy, new FC[]{FC.Wisp}, true, this);
			this.atchWisp = SL.get(Simulator.class).getContactListener().addHandler(new SimpleActionTokenContactHandler(wispSensor, IActor.class, lat));
	}
	
	
	@Override
	public void update(float dTime) {
		super.update(dTime);
		this.atchHero.update(dTime);
		this.atchWisp.update(dTime);
		// The state is reported every frame, not only on change; cb stays null until setCallback
		// is called.
		if(this.cb != null){
			this.cb.onTrigger(d.on ? TriggerState.On : TriggerState.Off);
		}
	}
	
	@Override protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
	}
	
	@Override public boolean isDead() {
		return false;
	}

	@Override public void setCallback(ITriggerCallback cb) {
		this.cb = cb;
	}

	public void switchIt() {
		// Only flips the flag; the callback sees the new state on the next update.
		this.d.on = !this.d.on;
	}
}
