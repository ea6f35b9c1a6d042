/*
 * Script step in which sid and speed are required while direction, turnSpeed and length are
 * optional; an omitted direction stays null and omitted floats stay 0.
 */
package script.objects;

import com.badlogic.gdx.math.Vector2;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import script.ScriptObject;

public class MoveSO extends ScriptObject {
    @Element(required = false)
    public Vector2 direction;
    @Attribute(required = false)
    public float turnSpeed;
    @Attribute
    public long sid;
    @Attribute(required = false)
    public float length;
    @Attribute
    public float speed;
}
