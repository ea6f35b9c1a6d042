/*
 * Builds a falling stone in three stages: a click for the stone's position, clicks that set the
 * sensor box through a BoxMaker, then a click whose y becomes the lowest y. A right click discards
 * the pending stone and box, and both are drawn while editing.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import entities.enemies.FallingStone;
import entities.factories.EntityAssembler;

import mapeditor.BoxMaker;

import servicelocator.SL;

import utils.DrawUtils;
import utils.Screen;
import utils.TextureLoader;

public class FallingStoneMode extends DefaultPlacingMode {
    private final BoxMaker sensor = new BoxMaker();
    private float lowY;
    /**
     * Null until the first click; whether it is null tells handleClick which stage comes next.
     */
    private Vector2 position;
    private final TextureRegion fallingStone = TextureLoader.loadPacked("entities", "fallingStone");


    public FallingStoneMode(int key) {
        super("Falling stone", key, Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
    }

    @Override
    public void drawWorldSpace(SpriteBatch sb, Camera camera) {
        super.drawWorldSpace(sb, camera);
        if (position != null) {
            // The sprite is drawn 8 units left of and below the scaled position.
            DrawUtils.draw(sb, fallingStone, position.x * 8 - 8, position.y * 8 - 8);
        }
        sensor.draw(sb, camera, curPos);
    }

    @Override
    public Screen handleClick(Camera c) {
        // stone position first, then the sensor box, then the lowest y
        if (position == null) {
            position = new Vector2(curPos);
        } else if (!sensor.isFinished()) {
            // Clicks go to the box maker until it reports itself finished, so the box may take
            // more than one click.
            sensor.set(curPos);
        } else {
            lowY = curPos.y;
            create();
            // Both are cleared after create, so the next click starts a new stone.
            sensor.clear();
            position = null;
        }
        return null;
    }

    @Override
    public Screen handleRightClick(Camera c) {
        sensor.clear();
        position = null;
        return null;
    }

    @Override
    protected void create() {
        SL.get(EntityAssembler.class).assemble(new FallingStone.FallingStoneData(position, 0, sensor.getSize(), sensor.getCenter(), lowY));
    }
}
