/*
 * Places a Dummy at the snapped cursor on each click, always passing true and 0 with the position;
 * the mode has no settings.
 */
package mapeditor.modes;

import camera.Camera;

import entities.dummies.Dummy;
import entities.factories.EntityAssembler;

import servicelocator.SL;

public class DummyMode extends DefaultPlacingMode {

    public DummyMode(int key) {
        super("Dummy", key, Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
    }

    @Override
    protected void create() {
        SL.get(EntityAssembler.class).assemble( new Dummy.DummyData(curPos, true, 0) );
    }

}
