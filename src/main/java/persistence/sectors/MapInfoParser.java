/*
 * Extracts the tileset number and the darkness flag from a sector's m.xml. The file is fed through
 * the inherited read and these callbacks, and getInfo then packs the values that were found.
 */
package persistence.sectors;

import xml.IAttributesWrapper;
import xml.IXMLReader;

public class MapInfoParser extends AbstractMapParser {
	public class MapInfo {
		public MapInfo(int tileset, boolean dark) {
			this.tileset = tileset;
			this.dark = dark;
		}
		public final int tileset;
		public final boolean dark;
	}
	public MapInfoParser(IXMLReader reader) {
		super(reader);
	}
	/**
	 * These keep their values between reads, because startDocument resets only the text buffer. A
	 * file without a dark attribute therefore leaves the previous value.
	 */
	private int tileset = 0;
	private boolean dark = false;
	@Override
	public void endElement(String uri, String localName, String name) {
		super.endElement(uri, localName, name);
		// Only the first character of the trimmed text is used, so "12" gives tileset 1.
		if (name.equalsIgnoreCase("set")) {
			String s = builder.toString();
			s = s.trim();
			tileset = Integer.valueOf(s.substring(0, 1));
		}
		// Clears the text after every end tag, so each element's text starts empty.
		builder.setLength(0);
	}
	public MapInfo getInfo() {
		return new MapInfo(tileset, dark);
	}
	@Override
	public void startElement(String namespaceURI, String localName,
			String name, IAttributesWrapper atts) {
		if(name.equalsIgnoreCase("level")) {
			String is = atts.getValue("dark");
			if(is != null) 
				dark = Boolean.valueOf(is);
		}
	}
	@Override
	public void startDocument() {
		super.startDocument();
	}
}
