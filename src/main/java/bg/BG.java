package bg;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import map.Map;

/**
 * Superclass for level backgrounds.
 */
public abstract class BG {

    /**
     * Renders the background.
     */
    public abstract void draw(SpriteBatch sb, Camera c, Map m);

    /**
     * Updates the moving parts of the background, like clouds.
     */
    public abstract void update(float dt, Camera c);
}
