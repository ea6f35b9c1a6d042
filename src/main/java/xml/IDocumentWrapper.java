/*
 * Abstracts a document that creates new named elements for XML output.
 */
package xml;

public interface IDocumentWrapper {

	public IElementWrapper createElement(String name);

}
