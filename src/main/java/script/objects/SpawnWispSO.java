/*
 * Script step whose only field is a required Vector2 element.
 */
package script.objects;

import com.badlogic.gdx.math.Vector2;

import org.simpleframework.xml.Element;

import script.ScriptObject;

public class SpawnWispSO extends ScriptObject {
    // position of the wisp
    @Element
    public Vector2 position;
}
