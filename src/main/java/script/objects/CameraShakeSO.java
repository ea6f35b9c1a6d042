/*
 * Script step whose three float attributes, time, risePercentage and intensity, are all required
 * in the XML.
 */
package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

public class CameraShakeSO extends ScriptObject {
    @Attribute
    public float time;
    @Attribute
    public float risePercentage;
    @Attribute
    public float intensity;
}
