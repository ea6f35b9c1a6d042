/*
 * Receives parse events in document order: document start, element starts with attributes,
 * character data and element ends.
 */
package xml;

public interface IXMLReaderWrapper {

	public void startElement(String namespaceURI, String localName, String name, IAttributesWrapper atts);

	public void characters(char[] ch, int start, int length);

	public void endElement(String uri, String localName, String name);

	public void startDocument();

	public void read(String fileName);

}
