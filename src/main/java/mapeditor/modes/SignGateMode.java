/*
 * Places sign gates above the snapped cursor. Each gate requires the sign index chosen with keys 1
 * and 2, which the overlay shows.
 */
package mapeditor.modes;

import static camera.Camera.ConstraintSettings.ToGrid;
import static camera.Camera.ConstraintSettings.ToHalfGrid;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.SignGate;
import entities.factories.EntityAssembler;

import servicelocator.SL;

/** Mode for {@link SignGate}s. Controls:
 * <ul><li>LMB: place new sign gate at position</li>
 * <li>1/2: increment/decrement required sign index</li></ul> */
public class SignGateMode extends DefaultPlacingMode {

    /**
     * Required sign index, never below 0 because the decrement is clamped.
     */
    private int requiredSign = 0;

    public SignGateMode(int key) {
        super("Sign Gate", key, ToHalfGrid, ToGrid);

        addCommand(Input.Keys.NUM_1, new MapeditorMode.Command() {
            @Override
            public void action() {
                requiredSign += 1;
            }
        });
        addCommand(Input.Keys.NUM_2, new MapeditorMode.Command() {
            @Override
            public void action() {
                requiredSign -= 1;
                // Pressing 2 at 0 leaves the index at 0.
                requiredSign = Math.max(0, requiredSign);
            }
        });
    }

    @Override
    protected void create() {
        // The gate goes 3.5 units above the cursor in a new vector, leaving curPos untouched; a
        // cursor at (10, 2) places it at (10, 5.5).
        SL.get(EntityAssembler.class).assemble(new SignGate.SignGateData(
                new Vector2(curPos.x, curPos.y + 3.5f),
                0, requiredSign));
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "requiredSign", requiredSign);
    }
}
