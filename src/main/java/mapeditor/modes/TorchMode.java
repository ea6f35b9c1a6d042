/*
 * Places a torch at the cursor, with both mouse coordinates snapped to the half grid, by
 * assembling torch data from curPos and 0 through the service-located EntityAssembler.
 */
package mapeditor.modes;

import camera.Camera;

import entities.Torch;
import entities.factories.EntityAssembler;

import servicelocator.SL;

public class TorchMode extends DefaultPlacingMode {
    public TorchMode( int toolId ) {
        super( "Torch", toolId,
                Camera.ConstraintSettings.ToHalfGrid,
                Camera.ConstraintSettings.ToHalfGrid);
    }

    @Override protected void create() {
        SL.get( EntityAssembler.class ).assemble( new Torch.TorchData( curPos, 0 ) );
    }
}
