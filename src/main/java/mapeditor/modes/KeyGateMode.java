/*
 * Places a key gate at the snapped cursor on each click. The entity data gets a new Vector2 with
 * curPos's coordinates rather than curPos itself, and the mode has no settings.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.KeyGate;
import entities.factories.EntityAssembler;

import servicelocator.SL;

public class KeyGateMode extends DefaultPlacingMode {

    public KeyGateMode(int key) {
        super("Key Gate", key, Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
    }

    @Override
    protected void create() {
        SL.get(EntityAssembler.class).assemble(new KeyGate.KeyGateData( new Vector2(curPos.x, curPos.y), 0));
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
    }

}
