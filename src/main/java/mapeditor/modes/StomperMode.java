/*
 * Places a stomper at the cursor, with both mouse coordinates snapped to the half grid through
 * DefaultPlacingMode; create builds stomper data from curPos and 0 and hands it to the
 * service-located EntityAssembler.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.enemies.Stomper;
import entities.factories.EntityAssembler;

import servicelocator.SL;

public class StomperMode extends DefaultPlacingMode {
    public StomperMode( int toolId ) {
        super("Stomper", toolId,
                Camera.ConstraintSettings.ToHalfGrid,
                Camera.ConstraintSettings.ToHalfGrid);
    }

    @Override
    protected void create() {
        SL.get( EntityAssembler.class ).assemble( new Stomper.StomperData( curPos, 0 ) );
    }

    @Override
    public void drawScreenSpace( SpriteBatch sb, Camera camera  ) {
        super.drawScreenSpace( sb, camera );
    }
}
