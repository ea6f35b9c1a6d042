/*
 * Builds a water body in two phases. First the polygon outline is drawn with a PolygonMaker; space
 * then switches to a surface phase, where each pair of clicks on a LineMaker becomes a horizontal
 * surface. Space again simplifies the polygon, assembles water from it and the collected surfaces,
 * and resets everything, while delete resets without creating anything. Update, clicks and right
 * clicks go only to the maker of the current phase.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.factories.EntityAssembler;
import entities.fluids.Fluid;
import entities.fluids.Water;

import java.util.LinkedList;
import java.util.List;

import mapeditor.LineMaker;
import mapeditor.PolygonMaker;

import servicelocator.SL;

import utils.MathUtils;
import utils.Screen;

public class WaterMode extends MapeditorMode {
    private final PolygonMaker pm = new PolygonMaker(true);
    private final LineMaker lm = new LineMaker(false);

    /**
     * Holds the surfaces collected in the second phase; the list is cleared right after the
     * assemble call.
     */
    private final List<Fluid.Surface> surfaces = new LinkedList<>();
    private boolean addingSurfaces = false;

    public WaterMode( int toolId ) {
        super("Water", toolId);

        addCommand( Keys.SPACE, new Command() {
            @Override
            public void action() {
                if( addingSurfaces ) {
                    Vector2[] v = MathUtils.simplify(pm.getVertices());
                    SL.get( EntityAssembler.class ).assemble(
                        new Water.WaterData( v, 0, surfaces, null ) );
                    pm.clear();
                    lm.clear();
                    surfaces.clear();
                    addingSurfaces = false;
                } else {
                    addingSurfaces = true;
                }
            }
        } );

        addCommand( Keys.DEL, new Command() {
            @Override
            public void action() {
                lm.clear();
                pm.clear();
                surfaces.clear();
                addingSurfaces = false;
            }
        } );
    }

    @Override
    public void update(float dTime, Camera camera ) {
        if(addingSurfaces)
            lm.update( camera );
        else
            pm.update( camera );
    }

    @Override
    public Screen handleClick(Camera camera) {
        if( addingSurfaces ) {
            lm.add();

            // Once both ends exist, the line becomes a surface and the maker is cleared for the
            // next one. The x values are ordered and truncated, and y comes from the start only:
            // start (5.7, 3.2) and end (2.1, 3.9) give startX 2, endX 5 and y 3.
            if(lm.getStart() != null && lm.getEnd() != null ) {
                Fluid.Surface s = new Fluid.Surface();
                s.startX = (int)Math.min(lm.getStart().x, lm.getEnd().x);
                s.endX = (int)Math.max(lm.getStart().x, lm.getEnd().x);
                s.y = (int)lm.getStart().y;

                surfaces.add(s);
                lm.clear();
            }
        } else {
            pm.add();
        }

        return null;
    }

    @Override
    public Screen handleRightClick(Camera camera) {
        if(addingSurfaces) {
            lm.remove();
        } else {
            pm.remove();
        }

        return null;
    }

    @Override
    public void drawScreenSpace( SpriteBatch sb, Camera camera  ) {
        super.drawScreenSpace( sb, camera );
        text( sb, "Adding surfaces", addingSurfaces );
    }

    @Override
    public void drawWorldSpace( SpriteBatch sb, Camera camera  ) {
        super.drawWorldSpace( sb, camera );
        // The polygon stays visible in both phases, and the line only while surfaces are being
        // added.
        if(addingSurfaces)
            lm.draw( sb, camera );

        pm.draw( sb, camera );
    }
}
