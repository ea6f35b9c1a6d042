/*
 * Shifts a rectangular region of the map one cell at a time. Left clicks feed corners to a
 * BoxMaker until the box is finished. After that the arrow keys move the map contents inside the
 * box, and also the entities inside it when moveEverything is on, then move the box along so
 * repeated presses keep carrying the same content. Key 1 toggles moving entities, and a right
 * click clears the box so a new one can be drawn.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;

import map.Map;

import mapeditor.BoxMaker;

import servicelocator.SL;

import utils.InputUtils;
import utils.Screen;

public class MoveMode extends MapeditorMode {
    public MoveMode(int key, Map map) {
        super("Move", key);
        this.map = map;

        addCommand(Input.Keys.NUM_1, new Command() {
            @Override
            public void action() {
                moveEverything = !moveEverything;
            }
        });
    }

    @Override
    public void update(final float dTime, final Camera c) {
        // The cursor snaps to whole grid cells on both axes, so box corners and the ints derived
        // from them fall on cell boundaries.
        curPos.set(c.getMouseLocationInWorldCoords(Camera.ConstraintSettings.ToGrid, Camera.ConstraintSettings.ToGrid));
    }

    @Override
    public void drawWorldSpace(final SpriteBatch sb, final Camera camera) {
        super.drawWorldSpace(sb, camera);
        bm.draw(sb, camera, curPos);
    }

    @Override
    public Screen handleClick(final Camera c) {
        // Clicks after the box is finished are ignored; only a right click frees it for a new
        // selection.
        if (!bm.isFinished()) bm.set(curPos);
        return null;
    }

    @Override
    public void handleKeys(Camera camera) {
        super.handleKeys(camera);
        // The else-if chain moves at most one direction per frame. Each direction is refused when
        // the box already touches that map edge; for example, moving right needs topRight.x below
        // the map width.
        if (bm.isFinished()) {
            if (InputUtils.isKeyReleased(Input.Keys.RIGHT) && bm.getTopRight().x < map.getWidth()) {
                // Map and entities are shifted using the box's old bottom-left and size before
                // bm.move updates it; moving the box first would shift the wrong region.
                map.moveRight_((int) bm.getBottomLeft().x, (int) bm.getBottomLeft().y, (int) bm.getSize().x, (int) bm.getSize().y);
                if (moveEverything) SL.get(EntityManager.class).move_(1, 0, (int) bm.getBottomLeft().x, (int) bm.getBottomLeft().y, (int) bm.getSize().x, (int) bm.getSize().y);
                bm.move(1, 0);
            } else if (InputUtils.isKeyReleased(Input.Keys.LEFT) && bm.getBottomLeft().x > 0) {
                map.moveLeft_((int) bm.getBottomLeft().x, (int) bm.getBottomLeft().y, (int) bm.getSize().x, (int) bm.getSize().y);
                if (moveEverything) SL.get(EntityManager.class).move_(-1, 0, (int) bm.getBottomLeft().x, (int) bm.getBottomLeft().y, (int) bm.getSize().x, (int) bm.getSize().y);
                bm.move(-1, 0);
            } else if (InputUtils.isKeyReleased(Input.Keys.UP) && bm.getTopRight().y < map.getHeight()) {
                map.moveUp_((int) bm.getBottomLeft().x, (int) bm.getBottomLeft().y, (int) bm.getSize().x, (int) bm.getSize().y);
                if (moveEverything) SL.get(EntityManager.class).move_(0, 1, (int) bm.getBottomLeft().x, (int) bm.getBottomLeft().y, (int) bm.getSize().x, (int) bm.getSize().y);
                bm.move(0, 1);
            } else if (InputUtils.isKeyReleased(Input.Keys.DOWN) && bm.getBottomLeft().y > 0) {
                map.moveDown_((int) bm.getBottomLeft().x, (int) bm.getBottomLeft().y, (int) bm.getSize().x, (int) bm.getSize().y);
                if (moveEverything) SL.get(EntityManager.class).move_(0, -1, (int) bm.getBottomLeft().x, (int) bm.getBottomLeft().y, (int) bm.getSize().x, (int) bm.getSize().y);
                bm.move(0, -1);
            }
        }
    }

    @Override
    public Screen handleRightClick(final Camera c) {
        bm.clear();
        return null;
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "Move everything", moveEverything);
    }

    public boolean isActive() {
        // True once a box is completed, which is exactly when the arrow keys start moving content.
        return bm.isFinished();
    }

    private BoxMaker bm = new BoxMaker();
    private final Vector2 curPos = new Vector2();

    private final Map map;
    private boolean moveEverything = true;
}
