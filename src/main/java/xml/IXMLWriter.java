package xml;

public interface IXMLWriter {

	public void write(String fileName, String suffix, String rootName, boolean external, IXMLWriterWrapper w);

}
