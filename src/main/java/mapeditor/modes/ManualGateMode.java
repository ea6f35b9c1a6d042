/*
 * Places a manual gate with two left clicks: the first fixes the gate position, and the second
 * fixes its anchor and assembles the gate. Both points sit 1.5 units above the cursor. The pending
 * gate is drawn as a preview until the anchor is chosen, and a right click discards the pending
 * pair.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import entities.ManualGate;
import entities.factories.EntityAssembler;

import servicelocator.SL;

import utils.DrawUtils;
import utils.Screen;
import utils.TextureLoader;

public class ManualGateMode extends DefaultPlacingMode {
    public ManualGateMode(int key) {
        super("Manual gate", key, Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
    }

    @Override
    public void drawWorldSpace(SpriteBatch sb, Camera camera) {
        super.drawWorldSpace(sb, camera);
        if (gatePosition != null) {
            // The position is scaled by 8 with fixed offsets, so a gate at (3, 4.5) is drawn at
            // (22, 24).
            DrawUtils.draw(sb, gate, gatePosition.x * 8 - 2, gatePosition.y * 8 - 12);
        }
    }

    @Override
    public Screen handleClick(Camera c) {
        if (gatePosition == null) {
            gatePosition = new Vector2(curPos.x, curPos.y + 1.5f);
        } else {
            anchorPosition = new Vector2(curPos.x, curPos.y + 1.5f);
            // create reads both fields, so it must run after the anchor is set and before both are
            // reset to null.
            create();
            gatePosition = null;
            anchorPosition = null;
        }

        return null;
    }

    @Override
    public Screen handleRightClick(Camera c) {
        gatePosition = null;
        anchorPosition = null;
        return null;
    }

    @Override
    protected void create() {
        SL.get(EntityAssembler.class).assemble(new ManualGate.ManualGateData(gatePosition, 0, anchorPosition));
    }

    private Vector2 gatePosition;
    private Vector2 anchorPosition;
    private final TextureRegion gate = TextureLoader.loadPacked("entities", "manualGate");
}
