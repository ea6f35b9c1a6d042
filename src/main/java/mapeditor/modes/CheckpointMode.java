/*
 * Places checkpoints at the snapped cursor on each click, using the shared placing logic. Key 1
 * toggles a facing flag that every new checkpoint receives and that the screen text reports.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.factories.EntityAssembler;
import entities.spawn.Checkpoint;

import servicelocator.SL;

public class CheckpointMode extends DefaultPlacingMode {

    /**
     * Read only when create runs, so a toggle affects only checkpoints placed after it.
     */
    private boolean facingRight = true;

    public CheckpointMode(int key) {
        super("Checkpoint", key, Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
        addCommand( Input.Keys.NUM_1,new Command() {
            @Override
            public void action() {
                facingRight = !facingRight;
            }
        });
    }

    @Override
    protected void create() {
        SL.get(EntityAssembler.class).assemble( new Checkpoint.CheckpointData(curPos, facingRight, 0));
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "Facing right", facingRight);
    }

}
