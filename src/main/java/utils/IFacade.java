/*
 * Package-private contract that supplies an XML reader and writer and reports the edition.
 */
package utils;

import xml.IXMLReader;
import xml.IXMLWriter;

interface IFacade {
	public static enum Edition{Full,Lite,Bundle,Bonus};
	
	public IXMLReader 	getXMLReader();
	public IXMLWriter	getXMLWriter();
	
	public Edition getEdition();
}
