/*
 * Builds a lava body in two phases: first the outline polygon is clicked point by point, then
 * horizontal surface lines are added, and a second press of space assembles the lava from both.
 * The flag addingSurfaces picks which maker receives updates, clicks and right clicks, so the
 * polygon stays frozen while surfaces are drawn. Backspace drops the polygon, the pending line and
 * all surfaces, and returns to outline editing.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.factories.EntityAssembler;
import entities.fluids.Fluid;
import entities.fluids.Lava;

import java.util.LinkedList;
import java.util.List;

import mapeditor.LineMaker;
import mapeditor.PolygonMaker;

import servicelocator.SL;

import utils.MathUtils;
import utils.Screen;

public class LavaMode extends MapeditorMode{
    public LavaMode(int key) {
        super("Lava", key);
        addCommand(Input.Keys.SPACE, new Command() {
            @Override
            public void action() {
                if (addingSurfaces) {

                    // The outline is passed through MathUtils.simplify before assembly. Afterwards
                    // both makers and the surface list are reset and the phase flag is cleared, so
                    // the next lava starts empty.
                    Vector2[] v = MathUtils.simplify(pm.getVertices());
                    SL.get(EntityAssembler.class).assemble(new Lava.LavaData(v, 0, surfaces, null));

                    pm.clear();
                    lm.clear();
                    surfaces.clear();
                    addingSurfaces = false;
                } else {
                    addingSurfaces = true;
                }
            }
        });

        addCommand(Input.Keys.BACKSPACE, new Command() {
            @Override
            public void action() {
                lm.clear();
                pm.clear();
                surfaces.clear();
                addingSurfaces = false;
            }
        });
    }

    @Override
    public void update(final float dTime, final Camera c) {
        if (addingSurfaces) {
            lm.update(c);
        } else {
            pm.update(c);
        }
    }

    @Override
    public Screen handleClick(final Camera c) {
        if (addingSurfaces) {
            lm.add();
            // A surface is made only once both line ends exist. The x extents are ordered and y
            // comes from the start point, so start (12.5, 5) and end (4, 7) give startX 4, endX 12
            // and y 5, each truncated by the int cast.
            if (lm.getStart() != null && lm.getEnd() != null) {
                Fluid.Surface s = new Fluid.Surface();
                s.startX = (int) Math.min(lm.getStart().x, lm.getEnd().x);
                s.endX = (int) Math.max(lm.getStart().x, lm.getEnd().x);
                s.y = (int) lm.getStart().y;
                surfaces.add(s);
                lm.clear();
            }
        } else {
            pm.add();
        }

        return null;
    }

    @Override
    public Screen handleRightClick(final Camera camera) {
        // Right clicks go only to the maker of the current phase, so undoing a surface point never
        // touches the outline.
        if (addingSurfaces) {
            lm.remove();
        } else {
            pm.remove();
        }

        return null;
    }

    @Override
    public void drawScreenSpace(final SpriteBatch sb, final Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "Adding surfaces", addingSurfaces);
    }

    @Override
    public void drawWorldSpace(final SpriteBatch sb, final Camera camera) {
        super.drawWorldSpace(sb, camera);
        // The surface line is drawn only in its phase, while the polygon stays visible in both.
        if (addingSurfaces) {
            lm.draw(sb, camera);
        }

        pm.draw(sb, camera);
    }

    private final PolygonMaker pm = new PolygonMaker(true);
    private final LineMaker lm = new LineMaker(false);
    private final List<Fluid.Surface> surfaces = new LinkedList<>();
    private boolean addingSurfaces = false;

}
