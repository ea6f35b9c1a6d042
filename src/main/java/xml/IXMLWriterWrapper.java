package xml;

public interface IXMLWriterWrapper {

	public void createXML(IElementWrapper root, IDocumentWrapper root2);

	public void write(String fileName, boolean external);

}
