/*
 * Script step with a required text attribute and a required position element, so both must appear
 * in the XML.
 */
package script.objects;

import com.badlogic.gdx.math.Vector2;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import script.ScriptObject;

public class LabelSO extends ScriptObject {
    @Attribute
    public String text;
    @Element
    public Vector2 position;
}
