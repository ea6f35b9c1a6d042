/*
 * Immutable sector coordinate pair stored as x and y XML attributes, rebuilt through the annotated
 * constructor.
 */
package persistence.player;

import org.simpleframework.xml.Attribute;

public class VisitedSector {
	@Attribute(name = "x")
	public final int x;
	@Attribute(name = "y")
	public final int y;

	public VisitedSector(@Attribute(name = "x") int x, @Attribute(name = "y") int y) {
		this.x = x;
		this.y = y;
	}
}
