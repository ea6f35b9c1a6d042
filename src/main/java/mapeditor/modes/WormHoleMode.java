/*
 * Places a worm hole at the cursor through the factory given to the constructor, using a
 * Direction8 that keys 1 and 2 change and that is shown on screen.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.WormHole;
import entities.factories.WormHoleFactory;

import utils.Direction8;

public class WormHoleMode extends DefaultPlacingMode {
    private final WormHoleFactory f;
    private Direction8 dir = Direction8.Up;

    public WormHoleMode( WormHoleFactory f, int toolId ) {
        super( "Worm Hole", toolId,
                Camera.ConstraintSettings.ToHalfGrid,
                Camera.ConstraintSettings.ToGrid);
        this.f = f;

        addCommand( Keys.NUM_1, new Command() {
            @Override
            public void action() {
                // Key 1 steps to the next value and wraps from the last value back to the first.
                dir = Direction8.values()[(dir.ordinal() + 1)%Direction8.values().length];
            }
        } );

        addCommand( Keys.NUM_2, new Command() {
            @Override
            public void action() {
                // Adding 7 modulo the number of values steps back by one when Direction8 has eight
                // values, for example ordinal 0 becomes 7, and it avoids the negative remainder
                // that subtracting 1 would give.
                dir = Direction8.values()[(dir.ordinal() + 7)%Direction8.values().length];
            }
        } );
    }

    @Override protected void create() {
        f.create( new WormHole.WormHoleData( curPos, dir, 0, null ) );
    }

    @Override
    public void drawScreenSpace( SpriteBatch sb, Camera camera  ) {
        super.drawScreenSpace( sb, camera );
        text( sb, "direction", dir );
    }
}
