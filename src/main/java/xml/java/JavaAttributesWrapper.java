/*
 * Adapts SAX attributes to the attribute-lookup interface by delegating each name lookup to the
 * wrapped object.
 */
package xml.java;

import org.xml.sax.Attributes;

import xml.IAttributesWrapper;

public class JavaAttributesWrapper implements IAttributesWrapper {

	private final Attributes atts;

	public JavaAttributesWrapper(Attributes atts) {
		this.atts = atts;
	}

	@Override
	public String getValue(String name) {
		return atts.getValue(name);
	}

}
