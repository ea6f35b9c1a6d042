package script.objects;

import com.badlogic.gdx.math.Vector2;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import script.ScriptObject;

/**
 * dir is an attribute while position is a child element; both required.
 */
public class SpawnWormSO extends ScriptObject {
    // direction of the worm
    @Attribute
    public float dir;
    // position of the worm
    @Element
    public Vector2 position;
}
