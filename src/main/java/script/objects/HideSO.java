/*
 * Script step with a required long sid and a required enable flag.
 */
package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

public class HideSO extends ScriptObject {
    @Attribute
    public long sid;
    @Attribute
    public boolean enable;
}
