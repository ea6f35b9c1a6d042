/*
 * Script step holding one required boolean attribute, enable, read from XML.
 */
package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

public class HighlightSO extends ScriptObject {
    @Attribute
    public boolean enable;
}
