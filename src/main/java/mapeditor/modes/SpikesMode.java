/*
 * Places a spikes entity along a two-point line drawn with a LineMaker. Clicks add a point and
 * right clicks remove one, while update and drawWorldSpace pass the camera on to the maker so it
 * can track and show the line. Pressing space assembles the spikes through the service-located
 * EntityAssembler.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.enemies.Spikes;
import entities.factories.EntityAssembler;

import mapeditor.LineMaker;

import servicelocator.SL;

import utils.Screen;

public class SpikesMode extends MapeditorMode {
    private final LineMaker lm = new LineMaker(true);

    public SpikesMode( int toolId ) {
        super( "Spike", toolId );

        addCommand( Keys.SPACE, new Command() {
            @Override
            public void action() {
                Vector2 start = lm.getStart();
                Vector2 end = lm.getEnd();
                // Space does nothing until both ends are set. The maker is cleared only after a
                // successful assemble, so a half-drawn line survives an early press.
                if(start == null || end == null) {
                    return;
                }
                SL.get( EntityAssembler.class ).assemble(
                        new Spikes.SpikesData(start, end, 0, null) );
                lm.clear();
            }
        } );
    }

    @Override
    public Screen handleClick(Camera camera) {
        lm.add();
        return null;
    }

    @Override
    public void drawWorldSpace( SpriteBatch sb, Camera camera  ) {
        super.drawWorldSpace( sb, camera );
        lm.draw( sb, camera );
    }

    @Override
    public Screen handleRightClick(Camera camera) {
        lm.remove();
        return null;
    }

    @Override
    public void update(float dTime, Camera camera) {
        super.update(dTime, camera);
        lm.update( camera );
    }
}
