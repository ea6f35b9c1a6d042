/*
 * Starts a play test from the editor. Each click saves the map through a callback and returns a
 * loading screen. That loading screen builds the in-game screen with the hero spawned at the
 * clicked point.
 */
package mapeditor.modes;

import static camera.Camera.ConstraintSettings.None;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import ingame.IngameScreen;

import map.Map;

import screens.LoadingScreen;

import utils.ActionResolver;
import utils.Debug;
import utils.Screen;

import world.World;

/** Mode for setting the spawn location for the hero. Controls:
 * <ul><li>click to start game at location</li></ul> */
public class SpawnMode extends MapeditorMode {

    /**
     * Unsnapped mouse position, refreshed in update.
     */
    protected final Vector2 curPos = new Vector2();

    private final ActionResolver ar;
    private final World.SectorData sd;
    private final Map map;
    private final ISaveCallback scb;

    public SpawnMode(String name, int key, ActionResolver ar, World.SectorData sd, Map map, ISaveCallback scb) {
        super(name, key);
        this.ar = ar;
        this.sd = sd;
        this.map = map;
        this.scb = scb;
    }

    @Override
    public void update(float dTime, Camera c) {
        curPos.set(c.getMouseLocationInWorldCoords(None, None));
    }

    @Override
    public Screen handleClick(Camera c) {
        // Saving happens first, before the loading screen is constructed.
        scb.save();
        // The in-game screen is built inside load, so curPos is read from this field when load
        // runs, not copied at the click.
        return new LoadingScreen(new LoadingScreen.LoadCallback() {
            @Override
            public Screen load(SpriteBatch sb) {
                boolean loadInitialScript;
                // Mirrors the debug flag into the value passed to IngameScreen.
                if (Debug.LOAD_INITIAL_SCRIPT_FROM_MAPEDITOR)
                    loadInitialScript = true;
                else
                    loadInitialScript = false;
                return new IngameScreen(ar,
                        sd,
                        new IngameScreen.PositionSpawnData(curPos,
                                IngameScreen.SpawnData.As.Hero),
                        sb,
                        loadInitialScript, true);
            }
        }, ar);
    }

    /**
     * Overridden with an empty body, so this mode draws nothing in world space.
     */
    @Override
    public void drawWorldSpace(SpriteBatch sb, Camera camera) {
    }

    /** Callback for saving map. */
    public interface ISaveCallback {
        /**
         * Invoked once per click, ahead of the switch to the loading screen.
         */
        void save();
    }
}
