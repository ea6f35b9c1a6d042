/*
 * Adapts a DOM document so that each created element comes back wrapped, ready to append to other
 * wrapped elements.
 */
package xml.java;

import org.w3c.dom.Document;

import xml.IDocumentWrapper;
import xml.IElementWrapper;

public class JavaDocumentWrapper implements IDocumentWrapper {

	private final Document inner;

	public JavaDocumentWrapper(Document d) {
		this.inner = d;
	}

	@Override
	public IElementWrapper createElement(String name) {
		return new JavaElementWrapper(this.inner.createElement(name));
	}

}
