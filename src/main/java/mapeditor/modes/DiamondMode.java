/*
 * Places diamonds at the snapped cursor with three settings: facing (key 1), type (key 2) and a
 * temporary flag (key 3). All three are shown on screen and passed into each new diamond's data.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.Diamond;
import entities.factories.EntityAssembler;

import servicelocator.SL;

public class DiamondMode extends DefaultPlacingMode {

    public DiamondMode(int key) {
        super("Diamond", key, Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
        addCommand( Input.Keys.NUM_1,new Command() {
            @Override
            public void action() {
                facingRight = !facingRight;
            }
        });
        addCommand( Input.Keys.NUM_2,new Command() {
            @Override
            public void action() {
                int o = type.ordinal();
                o++;
                // Steps through the Type constants by ordinal and wraps to the first after the
                // last; with three constants, ordinal 2 becomes 3 % 3 = 0.
                o %= Diamond.DiamondData.Type.values().length;
                type = Diamond.DiamondData.Type.values()[o];
            }
        });
        addCommand( Input.Keys.NUM_3,new Command() {
            @Override
            public void action() {
                isTemporary = !isTemporary;
            }
        });
    }

    @Override
    protected void create() {
        SL.get(EntityAssembler.class).assemble( new Diamond.DiamondData(curPos, 0, facingRight, type, isTemporary));
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "Facing right", facingRight);
        text(sb, "Type", type);
        text(sb, "Temporary", isTemporary);
    }

    private boolean facingRight = true;
    /**
     * Defaults are Type.One, facing right and not temporary.
     */
    private Diamond.DiamondData.Type type = Diamond.DiamondData.Type.One;
    private boolean isTemporary = false;
}
