/*
 * Places a wisp nest at the cursor, snapped with ToHalfGrid and ToGrid, by passing nest data built
 * from curPos, 0 and null to the factory given to the constructor.
 */
package mapeditor.modes;

import camera.Camera;

import entities.WispNest;
import entities.factories.WispNestFactory;

public class WispNestMode extends DefaultPlacingMode {
    private final WispNestFactory f;
    public WispNestMode( WispNestFactory f, int toolId ) {
        super( "Wisp Nest", toolId,
                Camera.ConstraintSettings.ToHalfGrid,
                Camera.ConstraintSettings.ToGrid);
        this.f = f;
    }

    @Override protected void create() {
        f.create( new WispNest.WispNestData( curPos, 0, null ) );
    }
}
