/*
 * Places a sliver on each left click at the cursor, snapped to the half grid on both axes.
 */
package mapeditor.modes;

import static camera.Camera.ConstraintSettings.ToHalfGrid;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.Sliver;
import entities.factories.EntityAssembler;

import servicelocator.SL;

/** Mode for {@link Sliver}s. Controls:
 * <ul><li>LMB: place new sliver at position</li></ul> */
public class SliverMode extends DefaultPlacingMode {

    public SliverMode(int key) {
        super("Sliver", key, ToHalfGrid, ToHalfGrid);
    }

    @Override
    protected void create() {
        // Placed exactly at the snapped cursor, with 0 as the second value.
        SL.get(EntityAssembler.class).assemble(
                new Sliver.SliverData(curPos, 0));
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        // Only the base overlay is drawn.
        super.drawScreenSpace(sb, camera);
    }
}
