/*
 * Base for event-driven readers of a sector's m.xml: read hands this object to an IXMLReader,
 * which calls the start, characters and end callbacks while parsing. Text inside elements
 * accumulates in builder, which startDocument creates. Subclasses override the callbacks and must
 * empty builder themselves; the default element callbacks do nothing.
 */
package persistence.sectors;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

import utils.Debug;

import xml.IAttributesWrapper;
import xml.IXMLReader;
import xml.IXMLReaderWrapper;

abstract class AbstractMapParser implements IXMLReaderWrapper {
	public AbstractMapParser(IXMLReader reader) {
		this.reader = reader;
	}
	@Override
	public void characters(char[] ch, int start, int length) {
		this.builder.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String name) {
	}

	@Override
	public void read(String filename) {
		try {
			// On desktop with the debug flag set, the file comes from an absolute folder instead
			// of the packaged one. Otherwise sector "a" is read from sectors/a/m.xml.
			if(Gdx.app.getType()==Application.ApplicationType.Desktop && Debug.LOAD_EXTERNAL_FILE) {
				reader.read(Debug.ABSOLUTE_SECTOR_PATH + filename + "/m.xml", IXMLReader.SourceType.Absolute, this);
			}
			else
				reader.read("sectors/" + filename + "/m.xml", IXMLReader.SourceType.Internal, this);
		} catch (Exception e) {
			// Any reader failure is rethrown unchecked, with the original exception kept as the
			// cause.
			throw new RuntimeException(e.getMessage(), e);
		}	
	}

	@Override
	public void startDocument() {
		this.builder = new StringBuilder();
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String name, IAttributesWrapper atts) {
	}
	
	protected StringBuilder builder;
	private final IXMLReader reader; 
}
