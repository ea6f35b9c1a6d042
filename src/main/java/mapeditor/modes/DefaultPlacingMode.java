/*
 * Shared base for modes that place one entity per click. Each update snaps the mouse into curPos
 * using the per-axis settings, a click calls the subclass's create, and a dot marks curPos in
 * world space.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import utils.DrawUtils;
import utils.Screen;

public abstract class DefaultPlacingMode extends MapeditorMode {

    /**
     * Changed in place on every update, so create always reads the latest snapped position.
     */
    protected final Vector2 curPos = new Vector2();
    private final Camera.ConstraintSettings csX;
    private final Camera.ConstraintSettings csY;

    public DefaultPlacingMode(String name, int key, Camera.ConstraintSettings csX, Camera.ConstraintSettings csY) {
        super(name, key);
        this.csX = csX;
        this.csY = csY;
    }

    @Override
    public void update(float dTime, Camera c) {
        curPos.set(c.getMouseLocationInWorldCoords(csX, csY));
    }

    @Override
    public Screen handleClick(Camera c) {
        create();
        return null;
    }

    protected abstract void create();

    @Override
    public void drawWorldSpace(SpriteBatch sb, Camera camera) {
        // Positions are multiplied by 8 for drawing.
        DrawUtils.drawDot(sb,  curPos.x * 8, curPos.y * 8);
    }
}
