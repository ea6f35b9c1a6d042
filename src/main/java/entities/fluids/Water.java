/*
 * Water is a Fluid that only adds its own colors: a translucent blue fill and a lighter, mostly
 * opaque surface line. All swimmer tracking, the sensors and the drawing come from Fluid.
 */
package entities.fluids;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;

import java.util.List;

import map.Map;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementArray;
import org.simpleframework.xml.ElementList;

/** Water: swimmers swim in it (the hero splashes when entering and leaving, see Hero.setFluid). */
public class Water extends Fluid<Water.WaterData> {

	public static class WaterData extends Fluid.FluidData {
		public WaterData(@ElementArray(name="vertices") Vector2[] vertices, @Attribute(name="sid") long sid,
				@ElementList(name="surfaces") List<Fluid.Surface> surfaces,
				@Element(name="position") Vector2 defunctPosition) {
			super(vertices, sid, surfaces);
		}
	}

	public Water(WaterData d, Map map) {
		// The fill uses alpha 0.45 so the map shows through. The surface line uses alpha 0.8.
		super(d, map, new Color(0.2f, 0.45f, 0.9f, 0.45f), new Color(0.7f, 0.85f, 1f, 0.8f));
	}
}
