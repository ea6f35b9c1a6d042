/*
 * Script step with a required position and name, plus an optional fastForwardBegin flag that stays
 * false when the XML omits it.
 */
package script.objects;

import com.badlogic.gdx.math.Vector2;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import script.ScriptObject;

public class SpawnParticleSO extends ScriptObject {
    @Element
    public Vector2 position;
    @Attribute
    public String name;
    @Attribute(required = false)
    public boolean fastForwardBegin;
}
