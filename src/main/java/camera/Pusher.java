/*
 * Holds a camera pusher read from XML: a segment from start to end with near and far distances,
 * plus a push direction and strength. Camera shifts its Platformer goal along the direction by the
 * strength within near, fading to nothing at far.
 */
package camera;

import com.badlogic.gdx.math.Vector2;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class Pusher {
	@Attribute
	float near;
	@Attribute
	float far;
	@Element
	final Vector2 start = new Vector2();
	@Element
	final Vector2 end = new Vector2();
	@Attribute
	float direction;
	@Attribute
	float strength;

	public Pusher(@Attribute(name = "near") float near, @Attribute(name = "far") float far, @Element(name = "start") Vector2 start, @Element(name = "end") Vector2 end,
				  @Attribute(name = "direction") float direction, @Attribute(name = "strength") float strength) {
		this.near = near;
		this.far = far;
		this.start.set(start);
		this.end.set(end);
		this.direction = direction;
		this.strength = strength;
	}
}
