/*
 * Script step with four boolean input flags, a float time and a long sid. None of them is
 * required, so Simple XML skips any missing attribute and the field keeps its default.
 */
package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

public class ControlSO extends ScriptObject {
    @Attribute(required = false)
    public boolean left; // default: false
    @Attribute(required = false)
    public boolean right; // default: false
    @Attribute(required = false)
    public boolean actionA; // default: false
    @Attribute(required = false)
    public boolean actionB; // default: false
    @Attribute(required = false)
    public float time; // default: 0
    @Attribute(required = false)
    public long sid; // default: 0
}
