/*
 * Places a wasp with three clicks: the first stores the start point, the second the end point, and
 * the third assembles the wasp at the current cursor with both points and then resets. Right click
 * discards the stored points.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.enemies.Wasp;
import entities.factories.EntityAssembler;

import servicelocator.SL;

import utils.Screen;

public class WaspMode extends DefaultPlacingMode {
    private Vector2 start, end;

    public WaspMode( int toolId ) {
        super( "Wasp", toolId,
                Camera.ConstraintSettings.ToHalfGrid,
                Camera.ConstraintSettings.ToHalfGrid);
    }

    @Override
    public Screen handleClick( Camera camera ) {
        if( start == null ) {
            // Copies curPos so the stored point stays fixed even if curPos is changed later.
            start = new Vector2(curPos);
        } else if( end == null ) {
            end = new Vector2(curPos);
        } else {
            create();
            // Resetting both points lets the next click begin a new wasp.
            start = end = null;
        }
        return null;
    }

    @Override
    public Screen handleRightClick( Camera camera ) {
        start = end = null;
        return null;
    }

    @Override
    protected void create() {
        SL.get( EntityAssembler.class ).assemble( new Wasp.WaspData( curPos, 0, start, end ) );
    }

    @Override
    public void drawScreenSpace( SpriteBatch sb, Camera camera  ) {
        super.drawScreenSpace( sb, camera );
    }
}
