/*
 * Places a sliver gate on each left click, 3.5 units above the snapped cursor, as the sign gate
 * mode does.
 */
package mapeditor.modes;

import static camera.Camera.ConstraintSettings.ToGrid;
import static camera.Camera.ConstraintSettings.ToHalfGrid;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.SliverGate;
import entities.factories.EntityAssembler;

import servicelocator.SL;

/** Mode for {@link SliverGate}s. Controls:
 * <ul><li>LMB: place new sliver gate at position</li></ul> */
public class SliverGateMode extends DefaultPlacingMode {

    public SliverGateMode(int key) {
        super("Sliver Gate", key, ToHalfGrid, ToGrid);
    }

    @Override
    protected void create() {
        // A new vector carries the offset, so curPos keeps the cursor position; a cursor at (4, 1)
        // gives (4, 4.5).
        SL.get(EntityAssembler.class).assemble(new SliverGate.SliverGateData(new Vector2(curPos.x, curPos.y + 3.5f), 0));
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        // Adds nothing to the base overlay.
        super.drawScreenSpace(sb, camera);
    }
}
