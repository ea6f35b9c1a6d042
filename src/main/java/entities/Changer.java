package entities;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.hero.Hero;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import physics.SimpleActionTokenContactHandler;
import physics.Simulator;

import script.ScriptManager;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.FC;

/** Place where the hero sends his soul to (action near it) and is changed into another creature once the soul
 *  arrives (see {@link WispNest}, {@link WormHole}). Runs its script, if it has one, on each change.
 */
public abstract class Changer<T extends Changer.ChangerData> extends Entity<T> implements Soul.ISoulTarget {
	
	public static class ChangerData extends EntityData {
		/** name of the script to run on change, may be null */
		@Attribute(name="script", required=false) protected final String script;
		
		public ChangerData(@Element(name="position") Vector2 position, @Attribute(name="sid") long sid, @Attribute(name="script", required=false) String script) {
			super(position, sid);
			this.script = script;
		}
	}
	
	/** Does the actual change into the new creature. */
	public interface IChangeToken {
		void change();
	}
	
	public class ChangerActionToken implements IActor.IActionToken {
		public final Changer<T> source;
		
		public ChangerActionToken(Changer<T> source) {
			this.source = source;
		}
		
		@Override public boolean canBeActedOn() {
			return true;
		}
	}
	
	/** hands out the action token to the hero */
	protected final SimpleActionTokenContactHandler atch;
	
	public Changer(T d) {
		super(d, null);
		
		Fixture heroSensor = Box2DUtils.createCircleFixture(this.body, 1f, new Vector2(), 0, 0, FC.Neutral, new FC[]{FC.Hero}, true, this);
		this.atch = SL.get(Simulator.class).getContactListener().addHandler(new SimpleActionTokenContactHandler(heroSensor, IActor.class, new ChangerActionToken(this)));
	}
	
	@Override public void update(float dTime) {
		super.update(dTime);
		this.atch.update(dTime);
	}
	
	/** Called by the soul on arrival; subclasses change the hero. */
	@Override public void changeTo(Hero h, Soul soul) {
		if (d.script != null && !d.script.equals("")) {
			SL.get(ScriptManager.class).setScript(d.script);
		}
	}
	
	@Override protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
	}
	
	@Override public boolean isDead() {
		return false;
	}
}
