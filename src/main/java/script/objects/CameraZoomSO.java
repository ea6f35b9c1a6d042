/*
 * Script step with four optional attributes; any that the XML omits keeps its Java default, 0 for
 * the floats and false for instant.
 */
package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

public class CameraZoomSO extends ScriptObject {
    @Attribute(required = false)
    public float multiplicator;
    @Attribute(required = false)
    public float offset;
    @Attribute(required = false)
    public boolean instant;
    @Attribute(required = false)
    public float speed;
}
