/*
 * Places a transport box at the cursor, with the first coordinate constraint set to None and the
 * second to ToHalfGrid; create assembles box data from curPos and 0 through the service-located
 * EntityAssembler.
 */
package mapeditor.modes;

import camera.Camera;

import entities.TransportBox;
import entities.factories.EntityAssembler;

import servicelocator.SL;

public class TransportBoxMode extends DefaultPlacingMode {
    public TransportBoxMode( int toolId ) {
        super( "Transport Box", toolId,
                Camera.ConstraintSettings.None,
                Camera.ConstraintSettings.ToHalfGrid);
    }

    @Override protected void create() {
        SL.get( EntityAssembler.class ).assemble( new TransportBox.TransportBoxData(curPos, 0) );
    }
}
