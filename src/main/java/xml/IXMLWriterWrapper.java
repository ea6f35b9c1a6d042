/*
 * Fills a root element with content through the document, and writes to a path.
 */
package xml;

public interface IXMLWriterWrapper {

	public void createXML(IElementWrapper root, IDocumentWrapper doc);

	public void write(String path, boolean absolute);

}
