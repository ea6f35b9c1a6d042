/*
 * Places signs at the snapped cursor, configured by three keys: 1 flips the facing, 2 raises the
 * index and 3 lowers it. Both settings are shown in the overlay and copied into each new sign.
 */
package mapeditor.modes;

import static camera.Camera.ConstraintSettings.ToGrid;
import static camera.Camera.ConstraintSettings.ToHalfGrid;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.Sign;
import entities.factories.EntityAssembler;

import servicelocator.SL;

/** Mode for {@link Sign}s. Controls:
 * <ul><li>LMB: place new sign at position</li>
 * <li>1: switch direction</li>
 * <li>2: increment index</li>
 * <li>3: decrement index</li></ul> */
public class SignMode extends DefaultPlacingMode {

    /**
     * Starts facing right; toggled by key 1.
     */
    private boolean facingRight = true;
    /**
     * Sign index, at least 0; key 2 has no upper limit.
     */
    private int index = 0;

    public SignMode(int key) {
        super("Sign", key, ToHalfGrid, ToGrid);

        addCommand(Input.Keys.NUM_1, new MapeditorMode.Command() {
            @Override
            public void action() {
                facingRight = !facingRight;
            }
        });
        addCommand(Input.Keys.NUM_2, new MapeditorMode.Command() {
            @Override
            public void action() {
                index += 1;
            }
        });
        addCommand(Input.Keys.NUM_3, new MapeditorMode.Command() {
            @Override
            public void action() {
                index -= 1;
                // The clamp keeps the index at 0 when 3 is pressed at 0.
                index = Math.max(0, index);
            }
        });
    }

    @Override
    protected void create() {
        // Unlike the gate modes, the sign sits at the cursor position itself, with no vertical
        // offset.
        SL.get(EntityAssembler.class).assemble(new Sign.SignData(
                curPos,
                0,
                facingRight, index));
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "Facing right", facingRight);
        text(sb, "Index", index);
    }
}
