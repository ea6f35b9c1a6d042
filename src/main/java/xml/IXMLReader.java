/*
 * Parses a named XML file, located by source type, into handler callbacks.
 */
package xml;

public interface IXMLReader {

	public static enum SourceType {Absolute, External, Internal};

	public void read(String fileName, IXMLReader.SourceType st, IXMLReaderWrapper w);

}
