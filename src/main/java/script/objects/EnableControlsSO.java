/*
 * Script step with the same four optional except flags as DisableControlsSO, read from XML the
 * same way, so any absent attribute leaves its flag false.
 */
package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

public class EnableControlsSO extends ScriptObject {
    @Attribute(required = false)
    public boolean exceptLeft; // default: false
    @Attribute(required = false)
    public boolean exceptRight; // default: false
    @Attribute(required = false)
    public boolean exceptActionA; // default: false
    @Attribute(required = false)
    public boolean exceptActionB; // default: false
}
