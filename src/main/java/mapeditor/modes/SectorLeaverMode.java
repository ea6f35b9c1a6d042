/*
 * Places sector leavers on the grid, each taking the direction currently chosen. Key 1 selects the
 * next direction and key 2 the previous one, and the overlay shows it.
 */
package mapeditor.modes;

import static camera.Camera.ConstraintSettings.ToGrid;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.factories.EntityAssembler;
import entities.spawn.SectorLeaver;

import servicelocator.SL;

import utils.Direction4;

/** Mode for {@link SectorLeaver}s. Controls:
 * <ul><li>LMB: place new sector leaver at position</li>
 * <li>1/2: next/previous direction</li></ul> */
public class SectorLeaverMode extends DefaultPlacingMode {

    /**
     * Current direction, starting at Right and stepped through the enum in declaration order.
     */
    private Direction4 direction = Direction4.Right;

    public SectorLeaverMode(int key) {
        super("Sector Leaver", key, ToGrid, ToGrid);

        addCommand(Input.Keys.NUM_1, new MapeditorMode.Command() {
            @Override
            public void action() {
                // The modulo brings the index back to 0 after the last value.
                direction = Direction4.values()[(direction.ordinal() + 1) % Direction4.values().length];
            }
        });
        addCommand(Input.Keys.NUM_2, new MapeditorMode.Command() {
            @Override
            public void action() {
                // Java's % can return a negative number, so the count is added first; stepping
                // back from the first value lands on the last.
                direction = Direction4.values()[(direction.ordinal() - 1 + Direction4.values().length) % Direction4.values().length];
            }
        });
    }

    @Override
    protected void create() {
        // Built with the current position and direction, plus a fixed trailing 0.
        SL.get(EntityAssembler.class).assemble(
                new SectorLeaver.SectorLeaverData(
                        curPos, 0,
                        direction, 0));
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "direction", direction);
    }
}
