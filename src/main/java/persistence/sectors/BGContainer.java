/*
 * Wraps a sector background so the XML serializer can read and write it as the element "bg".
 */
package persistence.sectors;

import bg.BG;

import org.simpleframework.xml.Element;

public class BGContainer {
	public BGContainer(
			@Element(name = "bg")
			BG bg
			) {
		this.bg = bg;
	}
	@Element
	public final BG bg;
}
