/*
 * Deletes whatever the entity manager finds at the mouse's world position on each left click; the
 * mode is bound to R.
 */
package mapeditor.modes;

import static camera.Camera.ConstraintSettings.None;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;

import servicelocator.SL;

import utils.Screen;

/** Mode for removing objects. Controls:
 * <ul><li>LMB: remove there</li>
 * <li>R: select remove mode</li></ul> */
public class RemoveMode extends MapeditorMode {

    public RemoveMode() {
        super("Remove", Input.Keys.R);
    }

    @Override
    public Screen handleClick(Camera c) {
        // No grid constraint is applied, so removal targets the exact pointer location.
        Vector2 SICoords = c.getMouseLocationInWorldCoords(None, None);
        SL.get(EntityManager.class).destroyAt_(SICoords);
        return null;
    }
}
