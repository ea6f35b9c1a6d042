/*
 * Places either the main part or the basket of a sky elevator at the snapped cursor. Key 1
 * switches between them, and the overlay shows the choice as "Base".
 */
package mapeditor.modes;

import static camera.Camera.ConstraintSettings.ToGrid;
import static camera.Camera.ConstraintSettings.ToHalfGrid;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.SkyElevatorBasket;
import entities.SkyElevatorMain;
import entities.factories.EntityAssembler;

import servicelocator.SL;

/** Mode for {@link SkyElevatorMain}s and {@link SkyElevatorBasket}s. Controls:
 * <ul><li>LMB: place new sky elevator part at position</li>
 * <li>1: switch between basket and main part</li></ul> */
public class SkyElevatorMode extends DefaultPlacingMode {

    /**
     * True selects the main part and false the basket; starts true.
     */
    private boolean base = true;

    public SkyElevatorMode(int key) {
        super("Sky Elevator", key, ToHalfGrid, ToGrid);

        addCommand(Input.Keys.NUM_1, new MapeditorMode.Command() {
            @Override
            public void action() {
                base = !base;
            }
        });
    }

    @Override
    protected void create() {
        // Both branches pass the same 0 and 10 after the position, so only the data type differs.
        if (base)
            SL.get(EntityAssembler.class).assemble(
                    new SkyElevatorMain.SkyElevatorMainData(curPos,
                            0, 10));
        else
            SL.get(EntityAssembler.class).assemble(
                    new SkyElevatorBasket.SkyElevatorBasketData(curPos,
                            0, 10));
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
        // Shows the flag itself, so true means the main part is selected.
        text(sb, "Base", base);
    }
}
