/*
 * Places a moving cloud line at the snapped cursor, with the direction, speed and spacing shown on
 * screen. Key 1 cycles the direction, and keys 2 and 3 raise or lower the speed in steps of 0.1.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.MovingCloudLine;
import entities.factories.EntityAssembler;

import map.Map;

import servicelocator.SL;

import utils.Direction4;

public class MovingCloudMode extends DefaultPlacingMode {
    public MovingCloudMode(int key, Map map) {
        super("Moving Cloud", key, Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToHalfGrid);
        this.map = map;
        addCommand(Input.Keys.NUM_1, new Command() {
            @Override
            public void action() {
                // Advancing the ordinal modulo the number of constants wraps from the last
                // direction back to the first.
                direction = Direction4.values()[(direction.ordinal() + 1) % Direction4.values().length];
            }
        });
        addCommand(Input.Keys.NUM_2, new Command() {
            @Override
            public void action() {
                speed += 0.1f;
            }
        });
        addCommand(Input.Keys.NUM_3, new Command() {
            @Override
            public void action() {
                speed -= 0.1f;
            }
        });
    }

    @Override
    protected void create() {
        // Each placement uses the settings current at that moment. Spacing stays at its initial
        // 10, since no command changes it.
        SL.get(EntityAssembler.class).assemble(new MovingCloudLine.MovingCloudLineData(curPos, 0, direction, speed, spacing));
    }

    @Override
    public void drawScreenSpace(final SpriteBatch sb, final Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "Direction", direction);
        text(sb, "Speed", speed);
        text(sb, "Spacing", spacing);
    }

    private Direction4 direction = Direction4.Left;
    private float speed = 2f;
    private int spacing = 10;

    private final Map map;
}
