/*
 * Desktop entry point: it opens a windowed LWJGL application at the Debug desktop resolution with
 * an 8-bit stencil buffer and GL20 off, then runs Game with the desktop resolver.
 */
import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;

import nubs.Game;

import utils.Debug;

public class GameDesktop {

    public static void main (String[] arg) {
        LwjglApplicationConfiguration cfg = new LwjglApplicationConfiguration();
        cfg.width = Debug.DESKTOP_RES_X;
        cfg.height = Debug.DESKTOP_RES_Y;
        cfg.title = "Nubs' Adventure";
        cfg.fullscreen = false;
        cfg.useGL20 = false;
        cfg.stencil = 8;
        new LwjglApplication(new Game(new MyActionResolverDesktop()), cfg);
    }
}
