/*
 * Lava adds a second contact handler to each sensor fixture that Fluid builds. A touching IHitCB
 * therefore gets Fluid's swimmer tracking as well as a hit of strength 1 each time a contact
 * begins.
 */
package entities.fluids;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.IHitCB;

import java.util.List;

import map.Map;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementArray;
import org.simpleframework.xml.ElementList;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import servicelocator.SL;

/** Lava: a fluid which hits (kills) what falls into it, pushing it down so that it sinks. */
public class Lava extends Fluid<Lava.LavaData> {

	public static class LavaData extends Fluid.FluidData {
		public LavaData(@ElementArray(name="vertices") Vector2[] vertices, @Attribute(name="sid") long sid,
				@ElementList(name="surfaces") List<Fluid.Surface> surfaces,
				@Element(name="position") Vector2 defunctPosition) {
			super(vertices, sid, surfaces);
		}
	}

	public Lava(LavaData d, Map map) {
		super(d, map, new Color(1f, 0.35f, 0.05f, 0.85f), new Color(1f, 0.8f, 0.2f, 1f));
		// The Fluid constructor runs first through super, so fixtures already holds one sensor per
		// convex part.
		for (Fixture f : fixtures) {
			SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<IHitCB>(f, IHitCB.class) {
				@Override public boolean removeMe() {
					return false;
				}

				@Override public void onBegin(Contact c, Fixture fixtureA, Fixture fixtureB, IHitCB e) {
					super.onBegin(c, fixtureA, fixtureB, e);
					Vector2 p = e.getEntity().getPosition();
					// The source of the hit is one unit directly above the entity's own position.
					// That source is given with strength 1.
					e.hit(new Vector2(p.x, p.y + 1), 1);
				}
			});
		}
	}
}
