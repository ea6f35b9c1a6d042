/*
 * Script step read from XML with one required boolean attribute, enable.
 */
package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

public class CameraFreezeSO extends ScriptObject {
    @Attribute
    public boolean enable;
}
