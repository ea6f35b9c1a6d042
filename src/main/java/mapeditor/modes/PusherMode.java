/*
 * Builds a pusher from six left clicks. Each click fills the first still-null field in the order
 * start, end, near, far, dirStrStart, and the sixth click creates and registers the pusher. update
 * keeps curPos on the unsnapped mouse position. handleClick and drawWorldSpace both follow the
 * same null chain, so the preview matches the current step. Right click aborts a pusher in
 * progress or, when none is started, deletes an existing pusher under the cursor.
 */
package mapeditor.modes;

import static camera.Camera.ConstraintSettings.None;

import camera.Camera;
import camera.Pusher;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;

import utils.DFM;
import utils.DrawUtils;
import utils.MathUtils;
import utils.Screen;
import utils.ShapeDrawer;

/** Mode for {@link Pusher}. Controls:
 * <ul><li>click to start dragging</li>
 * <li>click again to finish specifying location vector</li>
 * <li>click again to specify near distance</li>
 * <li>click again to specify far distance</li>
 * <li>click again to start dragging out direction and strength</li>
 * <li>click again to finish pusher</li>
 * <li>RMB to cancel</li></ul> */
public class PusherMode extends MapeditorMode {

    /**
     * Overwritten on every update, so each click stores a new Vector2 copy of it rather than this
     * object.
     */
    protected final Vector2 curPos = new Vector2();
    protected Vector2 start;
    protected Vector2 end;
    protected Vector2 dirStrStart;
    /**
     * Near and far are only sample points; their distances to the start-end segment become the
     * pusher's two distance values.
     */
    protected Vector2 near;
    protected Vector2 far;

    public PusherMode(int key) {
        super("Pusher", key);
    }

    @Override
    public void update(float dTime, Camera c) {
        curPos.set(c.getMouseLocationInWorldCoords(None, None));
    }

    @Override
    public void onEnter() {
        // Paired with onLeave so the "pushers" flag is enabled only while this mode is active.
        DFM.enable("pushers");
    }

    @Override
    public void onLeave() {
        DFM.disable("pushers");
    }

    @Override
    public Screen handleRightClick(Camera camera) {
        // A null start means nothing is in progress, so the click removes an existing pusher
        // instead of cancelling.
        if (start == null)
            camera.removePusherAt_(curPos);
        else {
            dirStrStart = null;
            far = null;
            near = null;
            end = null;
            start = null;
        }
        return null;
    }

    @Override
    public Screen handleClick(Camera c) {
        if (start == null) {
            start = new Vector2(curPos);
        } else if (end == null) {
            end = new Vector2(curPos);
        } else if (near == null) {
            near = new Vector2(curPos);
        } else if (far == null) {
            far = new Vector2(curPos);
        } else if (dirStrStart == null) {
            dirStrStart = new Vector2(curPos);
        } else {
            // Distances are measured from the clicked points to the segment, not to start, so a
            // point beside the middle of the segment gives its perpendicular distance.
            float n = MathUtils.getDistanceToSegment(start, end, near);
            float f = MathUtils.getDistanceToSegment(start, end, far);
            // The angle is in radians from the drag start to the cursor, and the drag length is
            // the strength; dragging from (0,0) to (3,4) gives about 0.927 rad and strength 5.
            float dir = (float) Math.atan2(curPos.y - dirStrStart.y, curPos.x - dirStrStart.x);
            float strength = dirStrStart.dst(curPos);
            c.registerPusher(new Pusher(n, f, start, end, dir, strength));
            // Clearing every field returns the state machine to its first step for the next
            // pusher.
            dirStrStart = null;
            far = null;
            near = null;
            end = null;
            start = null;
        }
        return null;
    }

    @Override
    public void drawWorldSpace(SpriteBatch sb, Camera camera) {
        // Points are multiplied by 8 for ShapeDrawer lines, while drawPillForm receives the
        // unscaled vectors.
        ShapeDrawer.begin(camera.getCombinedMatrix(), sb, ShapeRenderer.ShapeType.Line, Color.GRAY);
        if (start != null && end == null)
            ShapeDrawer.line(start.x * 8f, start.y * 8f, curPos.x * 8f, curPos.y * 8f);
        else if (start != null && end != null) {

            ShapeDrawer.line(start.x * 8f, start.y * 8f, end.x * 8f, end.y * 8f);

            if (near == null) {
                // Until near is fixed the first outline follows the cursor. Afterwards it is
                // frozen and a second outline follows the cursor until far is set.
                float n = MathUtils.getDistanceToSegment(start, end, curPos);
                DrawUtils.drawPillForm(start, end, n);
            } else {
                float n = MathUtils.getDistanceToSegment(start, end, near);
                DrawUtils.drawPillForm(start, end, n);
                if (far == null) {
                    float f = MathUtils.getDistanceToSegment(start, end, curPos);
                    DrawUtils.drawPillForm(start, end, f);
                } else {
                    float f = MathUtils.getDistanceToSegment(start, end, far);
                    DrawUtils.drawPillForm(start, end, f);
                    if (dirStrStart != null)
                        ShapeDrawer.line(dirStrStart.x * 8f, dirStrStart.y * 8f, curPos.x * 8f, curPos.y * 8f);
                }

            }
        }
        ShapeDrawer.end(sb);
    }
}
