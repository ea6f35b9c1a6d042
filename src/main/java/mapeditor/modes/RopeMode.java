/*
 * Turns two half-grid-snapped left clicks into one rope. The dominant axis of the drag picks a
 * taut or a hanging rope, the extent along that axis becomes the length, and the midpoint becomes
 * the center. Right click drops the first point.
 */
package mapeditor.modes;

import static camera.Camera.ConstraintSettings.ToHalfGrid;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;

import entities.HangingRope;
import entities.TautRope;
import entities.factories.EntityAssembler;

import servicelocator.SL;

import utils.Screen;

/** Mode for placing {@link TautRope}s and {@link HangingRope}s. Controls:
 * <ul><li>LMB: click once for beginning of length, again for end</li>
 * <li>RMB: discard the beginning</li></ul> */
public class RopeMode extends DefaultPlacingMode {

    /**
     * Null until the first click; whether it is set decides if the next click starts or finishes a
     * rope.
     */
    private Vector2 position;
    /**
     * Midpoint of the two clicks, reused across ropes and read by create.
     */
    private final Vector2 center = new Vector2();
    private float length = 0;
    /**
     * Set just before each create call to choose which data type is assembled.
     */
    private boolean createHangingRope;

    public RopeMode(int key) {
        super("Rope", key, ToHalfGrid, ToHalfGrid);
    }

    @Override
    public Screen handleClick(Camera c) {

        if (position == null) {
            position = new Vector2(curPos);
        } else {
            // A first click at (0,0) and a second at (4,1) give dx -4 and dy -1, so a taut rope of
            // length 4 centered at (2, 0.5). Equal extents fall to the hanging branch.
            float dx = position.x - curPos.x;
            float dy = position.y - curPos.y;
            center.set((position.x + curPos.x) / 2f, (position.y + curPos.y) / 2f);
            // mostly horizontal drags give a taut rope, vertical ones a hanging rope
            if (Math.abs(dx) > Math.abs(dy)) {
                length = Math.abs(dx);
                createHangingRope = false;
                create();
            } else {
                length = Math.abs(dy);
                createHangingRope = true;
                create();
            }
            // Reset after creation so the next click begins a new rope.
            length = 0;
            center.set(0, 0);
            position = null;
        }

        return null;
    }

    @Override
    public Screen handleRightClick(Camera c) {
        position = null;
        return null;
    }

    @Override
    protected void create() {
        if (createHangingRope)
            SL.get(EntityAssembler.class).assemble(
                    new HangingRope.HangingRopeData(center, 0, length));
        else
            SL.get(EntityAssembler.class).assemble(
                    new TautRope.TautRopeData(center, 0, length));
    }
}
