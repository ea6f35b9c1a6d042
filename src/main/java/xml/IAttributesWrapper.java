/*
 * Abstracts looking up a parsed element's attribute values by name.
 */
package xml;

public interface IAttributesWrapper {

	public String getValue(String name);

}
