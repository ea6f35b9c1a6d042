/*
 * Script step with a required question flag and a required long sid.
 */
package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

public class ShowMarkSO extends ScriptObject {
    @Attribute
    public boolean question;
    @Attribute
    public long sid;
}
