package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

public class PlayAnimationSO extends ScriptObject {
    /**
     * flippedX is optional and stays false when absent.
     */
    @Attribute(required = false)
    public boolean flippedX;
    // animation to play
    @Attribute
    public String animation;
    // sid of the entity
    @Attribute
    public long sid;
}
