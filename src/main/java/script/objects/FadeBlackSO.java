/*
 * Script step with a required float time and a required boolean to.
 */
package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

public class FadeBlackSO extends ScriptObject {
    @Attribute
    public float time;
    @Attribute
    public boolean to;
}
