/*
 * Writes a sector's map to m.xml in its folder under a level root element, the same root MapParser
 * reads. It passes itself to the writer as the wrapper, and createXML lets the Map add its own
 * content to the document.
 */
package persistence.sectors;

import map.Map;

import xml.IDocumentWrapper;
import xml.IElementWrapper;
import xml.IXMLWriter;
import xml.IXMLWriterWrapper;

public class MapSerializer implements IXMLWriterWrapper {
	private final IXMLWriter writer;
	private final String folderName;
	private final Map map;
	
	public MapSerializer(String folderName, Map map, IXMLWriter writer) {
		this.folderName = folderName;
		this.map = map;
		this.writer = writer;
	}

	@Override
	public void write(String path, boolean absolute) {
		writer.write(folderName + "/m.xml", "level", path, absolute, this);
	}

	public void createXML(IElementWrapper root, IDocumentWrapper doc) {
		map.serialize(doc, root);
	}
}
