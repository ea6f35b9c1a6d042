/*
 * Places sector entrances at the snapped cursor. Key 1 flips the facing that each new entrance
 * receives, and the overlay displays it.
 */
package mapeditor.modes;

import static camera.Camera.ConstraintSettings.ToGrid;
import static camera.Camera.ConstraintSettings.ToHalfGrid;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.factories.EntityAssembler;
import entities.spawn.SectorEntrance;

import servicelocator.SL;

/** Mode for {@link SectorEntrance}s. Controls:
 * <ul><li>LMB: place new sector entrance at position</li>
 * <li>1: switch direction</li></ul> */
public class SectorEntranceMode extends DefaultPlacingMode {

    /**
     * Starts true; read only when an entrance is created or the overlay is drawn.
     */
    private boolean facingRight = true;

    public SectorEntranceMode(int key) {
        super("Sector Entrance", key, ToHalfGrid, ToGrid);

        addCommand(Input.Keys.NUM_1, new MapeditorMode.Command() {
            @Override
            public void action() {
                facingRight = !facingRight;
            }
        });
    }

    @Override
    protected void create() {
        // The facing is passed as a primitive, so toggling it later does not change entrances
        // already placed.
        SL.get(EntityAssembler.class).assemble(
                new SectorEntrance.SectorEntranceData(
                        curPos, 0, facingRight));
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "Facing right", facingRight);
    }
}
