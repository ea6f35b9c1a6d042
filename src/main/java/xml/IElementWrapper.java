/*
 * Abstracts an output element: text content, attributes and child elements.
 */
package xml;

public interface IElementWrapper {

	public void setTextContent(String s);

	public void setAttribute(String name, String value);

	public void appendChild(IElementWrapper e);

}
