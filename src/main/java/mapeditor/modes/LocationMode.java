/*
 * Records the snapped cursor position when placing, instead of creating an entity, and shows the
 * last pinned position on screen.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

public class LocationMode extends DefaultPlacingMode {
    public LocationMode(int key) {
        super("Location", key, Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToHalfGrid);
    }

    @Override
    protected void create() {
        // The pinned vector is overwritten in place, so only the most recent position is kept.
        pinnedPos.set(curPos);
    }

    @Override
    public void drawScreenSpace(final SpriteBatch sb, final Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "Pinned", pinnedPos);
    }

    private boolean facingRight = true;
    private final Vector2 pinnedPos = new Vector2();
}
