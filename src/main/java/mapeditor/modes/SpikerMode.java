/*
 * Places spikers at the half-grid-snapped cursor. Key 1 flips the facing that each new spiker
 * gets, and the overlay shows it.
 */
package mapeditor.modes;

import static camera.Camera.ConstraintSettings.ToHalfGrid;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.enemies.Spiker;
import entities.factories.EntityAssembler;

import servicelocator.SL;

/** Mode for {@link Spiker}s. Controls:
 * <ul><li>LMB: place new spiker at position</li>
 * <li>1: switch direction</li></ul> */
public class SpikerMode extends DefaultPlacingMode {

    /**
     * Starts true and changes only through key 1.
     */
    private boolean facingRight = true;

    public SpikerMode(int key) {
        super("Spiker", key, ToHalfGrid, ToHalfGrid);

        addCommand(Input.Keys.NUM_1, new MapeditorMode.Command() {
            @Override
            public void action() {
                facingRight = !facingRight;
            }
        });
    }

    @Override
    protected void create() {
        // Gets a new copy of curPos and takes the facing before the 0, unlike most other data
        // constructors in these modes.
        SL.get(EntityAssembler.class).assemble(
                new Spiker.SpikerData(
                        new Vector2(curPos.x, curPos.y),
                        facingRight,
                        0));
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "Facing right", facingRight);
    }
}
