/*
 * Shows the snapped cursor position on screen so coordinates can be read off. Placing does
 * nothing, since create is empty.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class PositionMode extends DefaultPlacingMode {
    public PositionMode(int key) {
        super("Position", key, Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToHalfGrid);
    }

    @Override
    protected void create() {
    }

    @Override
    public void drawScreenSpace(final SpriteBatch sb, final Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "Position", curPos);
    }
}
