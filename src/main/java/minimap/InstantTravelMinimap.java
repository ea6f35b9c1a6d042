/*
 * Lets the player click sectors on the minimap: while the left mouse button is held, the pointer
 * position is turned into sector coordinates, and if a sector exists there it is passed to the
 * click callback.
 */
package minimap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import world.World;

public class InstantTravelMinimap extends Minimap {
    private final IClickSectorCallback csCB;

    public interface IClickSectorCallback {
        public void onClick(World.SectorData sector);
    }

    // INPUT
    public void input() {
        super.input();
        // isButtonPressed stays true on every frame the button is held, so one long press can call
        // the callback many times.
        if (Gdx.input.isButtonPressed(Input.Buttons.LEFT)) {
            float mx = Gdx.input.getX();
            // Input y counts down from the top, but the cameras are y-up, so y is flipped.
            float my = Gdx.graphics.getHeight() - Gdx.input.getY();
            Vector3 cp = new Vector3(minimapCamera.position);
            // The offset from the screen centre is divided by zoomfactor to get minimap pixels,
            // which are then divided into sectors; e.g. width 800, mx 500, zoomfactor 2, camera x
            // 360 gives 360 + 50 = 410, and 410 / 36 truncates to sector column 11.
            Vector2 position = new Vector2(cp.x + (mx - Gdx.graphics.getWidth() / 2) / zoomfactor, cp.y + (my - Gdx.graphics.getHeight() / 2) / zoomfactor);
            position.x /= PIXEL_PER_SECTOR;
            position.y /= PIXEL_PER_SECTOR;
            int sx = (int) position.x;
            int sy = (int) position.y;
            // Clicks on empty space or outside the world do nothing, as does a null callback.
            if (csCB != null && World.sectorExists(sx, sy)) {
                World.SectorData sd = World.getSectorData(sx, sy);
                csCB.onClick(sd);
            }
        }
    }

    public InstantTravelMinimap(World.SectorData currentSector, ICloseCallback closeCB, IClickSectorCallback csCB) {
        super(currentSector, closeCB);
        this.csCB = csCB;
    }
}
