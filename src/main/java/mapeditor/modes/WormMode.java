/*
 * Lets the editor jump into play as the worm at the mouse position. Update tracks the cursor in
 * world coordinates with no snapping. A click first saves through the callback and then returns a
 * loading screen, whose load callback builds an IngameScreen for the same sector data that spawns
 * as a worm at curPos.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import ingame.IngameScreen;

import map.Map;

import screens.LoadingScreen;

import utils.ActionResolver;
import utils.Screen;

import world.World;

public class WormMode extends MapeditorMode {
    /**
     * Called on click, before the loading screen is returned.
     */
    public interface ISaveCallback {
        public void save();
    }

    protected final Vector2 curPos = new Vector2();
    private final ActionResolver ar;
    private final World.SectorData sd;
    private final Map map;
    private final ISaveCallback scb;

    public WormMode( String name,
                     int toolId,
                     ActionResolver ar,
                     World.SectorData sd,
                     Map map,
                     ISaveCallback scb ) {
        super( name, toolId );

        this.ar = ar;
        this.sd = sd;
        this.map = map;
        this.scb = scb;
    }

    @Override
    public void update(float dTime, Camera camera) {
        curPos.set(camera.getMouseLocationInWorldCoords(
                Camera.ConstraintSettings.None,
                Camera.ConstraintSettings.None));
    }

    @Override
    public Screen handleClick(Camera camera) {
        scb.save();
        // The load callback reads the curPos vector itself when load runs, not a copy taken at
        // click time.
        return new LoadingScreen( new LoadingScreen.LoadCallback() {
            @Override public Screen load( SpriteBatch sb ) {
                return new IngameScreen(
                                ar,
                                sd,
                                new IngameScreen.PositionSpawnData(curPos, IngameScreen.SpawnData.As.Worm),
                                sb,
                                false,
                                true);
            }
        }, ar);
    }

    /**
     * The method is empty and does not call super, so this mode draws nothing in world space.
     */
    @Override
    public void drawWorldSpace( com.badlogic.gdx.graphics.g2d.SpriteBatch sb, Camera camera ) {
    }
}
