/*
 * Builds an empty DOM document under a root element of the given name and lets the wrapper fill it
 * through element and document wrappers. Only then does it open the target file, absolute or
 * external, and serialise the tree there with indentation.
 */
package xml.java;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import xml.IXMLWriter;
import xml.IXMLWriterWrapper;

public class JavaXMLWriter implements IXMLWriter {

	/**
	 * Writes the document the wrapper creates under a root element of the given name to path + fileName.
	 */
	@Override
	public void write(String fileName, String rootName, String path, boolean absolute, IXMLWriterWrapper w) {
		OutputStream os = null;
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement(rootName);
			doc.appendChild(root);
			// The tree is filled before any file is opened, so an exception from the wrapper
			// leaves the target file untouched.
			w.createXML(new JavaElementWrapper(root), new JavaDocumentWrapper(doc));

			// The path and file name are joined by plain concatenation, so path must end with its
			// own separator.
			FileHandle fh = absolute ? Gdx.files.absolute(path + fileName) : Gdx.files.external(path + fileName);
			// false overwrites an existing file instead of appending to it.
			os = fh.write(false);
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.transform(new DOMSource(doc), new StreamResult(os));
			os.close();
		} catch (Exception e) {
			// Any failure, checked or not, is rethrown unchecked with the original as its cause.
			throw new RuntimeException(e.getMessage(), e);
		} finally {
			// Also runs on the failure paths, where the explicit close was never reached.
			StreamUtils.closeQuietly(os);
		}
	}
}
