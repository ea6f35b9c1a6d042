/*
 * Loads a whole XML file into memory through libGDX file handles and parses it with SAX. The
 * parser forwards document start, element starts with adapted attributes, character runs and
 * element ends to the given wrapper. Any failure, from file lookup through parsing, surfaces as a
 * RuntimeException.
 */
package xml.java;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import utils.ActionResolver;
import utils.FileUtils;

import xml.IXMLReader;
import xml.IXMLReaderWrapper;

public class JavaXMLReader implements IXMLReader {

	private final ActionResolver ar;

	public JavaXMLReader(ActionResolver ar) {
		this.ar = ar;
	}

	@Override
	public void read(String file, IXMLReader.SourceType st, final IXMLReaderWrapper w) {
		InputStream is = null;
		try {
			FileHandle fh = null;
			// External names get the resolver's prefix and Absolute names are used as given. Any
			// other value, including Internal, goes through FileUtils.internal.
			if (st == IXMLReader.SourceType.External) {
				fh = Gdx.files.external(ar.getExternalPrefix() + file);
			} else if (st == IXMLReader.SourceType.Absolute) {
				fh = Gdx.files.absolute(file);
			} else {
				fh = FileUtils.internal(file);
			}

			is = new ByteArrayInputStream(fh.readBytes());
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// refuse external entities where the platform parser supports it
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) { }
			SAXParser saxParser = factory.newSAXParser();

			// Only these four callbacks are forwarded; every other SAX event keeps
			// DefaultHandler's behaviour.
			saxParser.parse(is, new DefaultHandler(){

				@Override
				public void startElement(String namespaceURI, String localName, String name, Attributes atts) {
					w.startElement(namespaceURI, localName, name, new JavaAttributesWrapper(atts));
				}

				@Override
				public void endElement(String uri, String localName, String name) {
					w.endElement(uri, localName, name);
				}

				@Override
				public void startDocument() {
					w.startDocument();
				}

				@Override
				public void characters(char[] ch, int start, int length) {
					w.characters(ch, start, length);
				}
			});

			is.close();

		} catch (Exception e) {
			// Wrapping keeps the cause, so callers see one unchecked exception type for both
			// unreadable files and malformed XML.
			throw new RuntimeException(e.getMessage(), e);
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e1){ }
		}
	}
}
