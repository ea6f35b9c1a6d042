/*
 * Places a mine at the cursor, snapped by the half-grid and grid settings passed to the parent.
 */
package mapeditor.modes;

import camera.Camera;

import entities.enemies.Mine;
import entities.factories.EntityAssembler;

import servicelocator.SL;

public class MineMode extends DefaultPlacingMode {
    public MineMode(int key) {
        super("Mine", key, Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
    }

    @Override
    protected void create() {
        SL.get(EntityAssembler.class).assemble(new Mine.MineData(curPos, 0));
    }
}
