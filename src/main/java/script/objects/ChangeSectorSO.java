/*
 * Script step read from XML whose two integer attributes are both required.
 */
package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

public class ChangeSectorSO extends ScriptObject {
    // new sector coordinates
    @Attribute
    public int toX;
    @Attribute
    public int toY;
}
