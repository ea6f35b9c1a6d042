/*
 * Writes an XML file with a named root, filled by a writer handler.
 */
package xml;

public interface IXMLWriter {

	public void write(String fileName, String rootName, String path, boolean absolute, IXMLWriterWrapper w);

}
