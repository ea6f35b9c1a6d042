package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

/**
 * time is required; the element fails to load without it.
 */
public class SleepSO extends ScriptObject {
    // time to sleep till resume
    @Attribute
    public float time;
}
