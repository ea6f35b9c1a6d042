/*
 * Holds a camera attractor read from XML: a centre position with near and far radii, within which
 * Camera pulls its Platformer goal toward the centre.
 */
package camera;

import com.badlogic.gdx.math.Vector2;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class Attractor {
	@Attribute
	final float near;
	@Attribute
	final float far;
	@Element
	final Vector2 position = new Vector2();

	public Attractor(@Attribute(name = "near") float near, @Attribute(name = "far") float far, @Element(name = "position") Vector2 position) {
		this.near = near;
		this.far = far;
		this.position.set(position);
	}
}
