/*
 * Places a locked door entity at the cursor position, snapped to the half grid on both axes, each
 * time create is called.
 */
package mapeditor.modes;

import camera.Camera;

import entities.LockedDoor;
import entities.factories.EntityAssembler;

import servicelocator.SL;

public class LockedDoorMode extends DefaultPlacingMode {
    public LockedDoorMode(int key) {
        super("Locked Door", key, Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToHalfGrid);
    }

    @Override
    protected void create() {
        SL.get(EntityAssembler.class).assemble(new LockedDoor.LockedDoorData(curPos, 0));
    }

}
