/*
 * Places a Dumber at the snapped cursor on each click, always passing true and 0 with the
 * position; the mode has no settings.
 */
package mapeditor.modes;

import camera.Camera;

import entities.dummies.Dumber;
import entities.factories.EntityAssembler;

import servicelocator.SL;

public class DumberMode extends DefaultPlacingMode {
    public DumberMode(int key) {
        super("Dumber", key, Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
    }

    @Override
    protected void create() {
        SL.get(EntityAssembler.class).assemble( new Dumber.DumberData(curPos, true, 0));
    }
}
