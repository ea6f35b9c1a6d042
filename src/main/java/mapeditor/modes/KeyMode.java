/*
 * Places keys at the snapped cursor. Key 1 toggles a facing flag that is shown on screen and
 * passed into each new key's data.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.Key;
import entities.factories.EntityAssembler;

import servicelocator.SL;

public class KeyMode extends DefaultPlacingMode {

    public KeyMode(int key) {
        super("Key", key, Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
        addCommand( Input.Keys.NUM_1,new Command() {
            @Override
            public void action() {
                facingRight = !facingRight;
            }
        });
    }

    @Override
    protected void create() {
        SL.get(EntityAssembler.class).assemble(new Key.KeyData(curPos, 0, facingRight));
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "Facing right", facingRight);
    }

    /**
     * Starts facing right; a toggle affects only keys placed after it.
     */
    private boolean facingRight = true;
}
