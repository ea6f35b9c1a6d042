/*
 * Places a trap door at the cursor, snapped with ToHalfGrid and ToGrid constraints, after width,
 * time and offset are adjusted in steps of 0.5 with keys 1 to 6. create passes the current values
 * together with curPos to the service-located EntityAssembler, so each placement uses whatever
 * settings are active at the moment of placing. drawScreenSpace shows all three settings.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.TrapDoor;
import entities.factories.EntityAssembler;

import servicelocator.SL;

public class TrapDoorMode extends DefaultPlacingMode {
    private float width = 2;
    private float offset = 0;
    private float time = 3;

    public TrapDoorMode( int toolId ) {
        super( "Trap Door", toolId,
                Camera.ConstraintSettings.ToHalfGrid,
                Camera.ConstraintSettings.ToGrid );

        // Key 1 widens and key 2 narrows; for time and offset likewise, the odd key raises the
        // value and the even key lowers it.
        addCommand( Keys.NUM_1, new Command() {
            @Override
            public void action() {
                width += 0.5f;
            }
        } );

        addCommand( Keys.NUM_2, new Command() {
            @Override
            public void action() {
                width -= 0.5f;
                // Width never drops below 0.5: from 0.5 a press gives 0.0 and the clamp restores
                // 0.5. Time and offset have no clamp.
                width = Math.max(0.5f, width);
            }
        } );

        addCommand( Keys.NUM_3, new Command() {
            @Override
            public void action() {
                time += 0.5f;
            }
        } );

        addCommand( Keys.NUM_4, new Command() {
            @Override
            public void action() {
                time -= 0.5f;
            }
        } );

        addCommand( Keys.NUM_5, new Command() {
            @Override
            public void action() {
                offset += 0.5f;
            }
        } );

        addCommand( Keys.NUM_6, new Command() {
            @Override
            public void action() {
                offset -= 0.5f;
            }
        } );
    }

    @Override
    protected void create() {
        SL.get( EntityAssembler.class ).assemble(
                new TrapDoor.TrapDoorData(curPos, width, time, offset, 0) );
    }

    @Override
    public void drawScreenSpace( SpriteBatch sb, Camera camera  ) {
        super.drawScreenSpace( sb, camera );
        text( sb, "Width", width );
        text( sb, "Time", time );
        text( sb, "Offset", offset );
    }
}
