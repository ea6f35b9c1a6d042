/*
 * Defines a static area that, on the first contact by a Hero, passes its script text to the
 * ScriptManager once. The contact handler then asks to be removed and isDead turns true, both
 * driven by hasTriggered. With an empty script the area never fires and stays alive.
 */
package entities.trigger;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;
import entities.hero.Hero;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import script.ScriptManager;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.FC;

public class ScriptTrigger extends Entity<ScriptTrigger.ScriptTriggerData> {

	public static class ScriptTriggerData extends Entity.EntityData {
		@Element
		private final Vector2 size = new Vector2();
		/**
		 * Read in the contact handler, where an empty value keeps the trigger from firing.
		 */
		@Attribute
		private final String script;
		
		public ScriptTriggerData(@Element(name="position") Vector2 position, @Element(name="size") Vector2 size,
				@Attribute(name="sid") long sid, @Attribute(name="script") String script) {
			super(position, sid);
			this.size.set(size);
			this.script = script;
		}
	}
	
	/**
	 * Shared by the contact handler and isDead, and it only ever goes from false to true.
	 */
	private boolean hasTriggered = false;
	
	public ScriptTrigger(final ScriptTriggerData d) {
		super(d, null);
		
		Fixture main = Box2DUtils.createPolygonFixture(body, d.size.x, d.size.y, new Vector2(), 1, 1, FC.Enemy, new FC[] { FC.Hero }, true, this);
		SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<Hero>(main, Hero.class) {
			@Override
			public void onBegin(Contact c, Fixture a, Fixture b, Hero e) {
				super.onBegin(c, a, b, e);
				
				// The guard stops further contacts, arriving before the handler is removed, from
				// passing the script again.
				if (!hasTriggered && !d.script.equals("")) {
					SL.get(ScriptManager.class).setScript(d.script);
					hasTriggered = true;
				}
			}
			
			@Override
			public boolean removeMe() {
				return hasTriggered;
			}
		});
	}

	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
	}

	@Override
	public int getZ() {
		return 1;
	}
	
	@Override
	public boolean isDead() {
		return hasTriggered;
	}
	
}
