package bg;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import map.Map;

import org.simpleframework.xml.Root;

/**
 * A Background for one of the caves or maze levels.
 * Just darkness.
 */
@Root
public class BGCave extends BG {

    @Override
    public void draw(SpriteBatch sb, Camera c, Map m) {
        // Only sets a near-black clear colour for the next clear; nothing is drawn, so update is
        // empty.
        Gdx.gl.glClearColor(10f / 255, 10f / 255, 10f / 255, 1f);
    }

    @Override
    public void update(float dt, Camera c) {
    }

}
