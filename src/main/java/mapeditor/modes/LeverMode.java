/*
 * Places levers at the snapped cursor, and key 1 toggles whether the next lever starts switched
 * on. The current state is shown on screen.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.Lever;
import entities.factories.EntityAssembler;

import servicelocator.SL;

public class LeverMode extends DefaultPlacingMode {
    public LeverMode(int key) {
        super("Lever", key, Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);

        addCommand(Input.Keys.NUM_1, new Command() {
            @Override
            public void action() {
                on = !on;
            }
        });
    }

    @Override
    protected void create() {
        // Each lever takes the cursor position and the on flag as they stand at the moment of
        // placing.
        SL.get(EntityAssembler.class).assemble(new Lever.LeverData(curPos, 0, on));
    }

    @Override
    public void drawScreenSpace(final SpriteBatch sb, final Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "on", on);
    }

    private boolean on = false;
}
