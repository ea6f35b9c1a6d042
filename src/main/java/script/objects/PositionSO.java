/*
 * Script step pairing a required position element with a required long sid; both must appear in
 * the XML.
 */
package script.objects;

import com.badlogic.gdx.math.Vector2;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import script.ScriptObject;

public class PositionSO extends ScriptObject {
    @Element
    public Vector2 position;
    @Attribute
    public long sid;
}
