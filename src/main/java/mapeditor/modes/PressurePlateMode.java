/*
 * Places a pressure plate entity at the cursor, snapped by the half-grid and grid settings passed
 * to the parent, each time create is called.
 */
package mapeditor.modes;

import camera.Camera;

import entities.PressurePlate;
import entities.factories.EntityAssembler;

import servicelocator.SL;

public class PressurePlateMode extends DefaultPlacingMode {
    public PressurePlateMode(int key) {
        super("PressurePlate", key, Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
    }

    @Override
    protected void create() {
        SL.get(EntityAssembler.class).assemble(new PressurePlate.PressurePlateData(curPos, 0));
    }

}
