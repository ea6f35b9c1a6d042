/*
 * Adapts a DOM element by passing text, attributes and children straight to it.
 */
package xml.java;

import org.w3c.dom.Element;

import xml.IElementWrapper;

public class JavaElementWrapper implements IElementWrapper {

	private final Element inner;

	public JavaElementWrapper(Element e) {
		this.inner = e;
	}

	@Override
	public void appendChild(IElementWrapper e) {
		// The cast means each child must also be a JavaElementWrapper, or a ClassCastException is
		// thrown.
		this.inner.appendChild(((JavaElementWrapper) e).inner);
	}

	@Override
	public void setAttribute(String name, String value) {
		this.inner.setAttribute(name, value);
	}

	@Override
	public void setTextContent(String t) {
		this.inner.setTextContent(t);
	}
}
