/*
 * Places a riddle at the snapped cursor on each left click, with its own diamond at the same spot.
 * Keys 1 and 2 adjust the sequence length, which the overlay shows.
 */
package mapeditor.modes;

import static camera.Camera.ConstraintSettings.ToGrid;
import static camera.Camera.ConstraintSettings.ToHalfGrid;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.Diamond;
import entities.Riddle;
import entities.factories.EntityAssembler;

import servicelocator.SL;

import utils.MathUtils;

/** Mode for {@link Riddle}s. Controls:
 * <ul><li>LMB: place new riddle at position</li>
 * <li>1/2: increment/decrement sequence length</li></ul> */
public class RiddleMode extends DefaultPlacingMode {

    /**
     * Starts at 3, has no upper bound and is kept at 1 or more.
     */
    private int sequenceLength = 3;

    public RiddleMode(int key) {
        super("Riddle", key, ToHalfGrid, ToGrid);

        addCommand(Input.Keys.NUM_1, new MapeditorMode.Command() {
            @Override
            public void action() {
                sequenceLength += 1;
            }
        });
        addCommand(Input.Keys.NUM_2, new MapeditorMode.Command() {
            @Override
            public void action() {
                sequenceLength -= 1;
                // Decrementing from 1 gives 0, which the clamp turns back into 1.
                sequenceLength = Math.max(1, sequenceLength);
            }
        });
    }

    @Override
    protected void create() {
        // Each riddle's diamond gets a new random long, drawn at placement time.
        SL.get(EntityAssembler.class).assemble(new Riddle.RiddleData(curPos, 0, sequenceLength,
                new Diamond.DiamondData(
                        curPos, MathUtils.randomLong(), true, Diamond.DiamondData.Type.One, true)));
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "sequenceLength", sequenceLength);
    }
}
