package bg;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import map.Map;

import org.simpleframework.xml.Root;

import utils.DrawUtils;
import utils.TextureLoader;

/**
 * A cloudy background with a field of stars in front of it.
 */
@Root
public class BGCloud extends BG {

    /**
     * The blueish background.
     */
    private final TextureRegion bg;

    /**
     * Field of Stars, sized to the level width and height.
     */
    private StarField sf;

    /**
     * A new Cloudy background.
     */
    public BGCloud() {
        bg = TextureLoader.loadPacked("bg", "cloudBG");
    }

    @Override
    public void draw(SpriteBatch sb, Camera c, Map m) {

        // the star field spans the map, so it is created once the map is known
        if (sf == null) {
            sf = new StarField(m.getWidth(), m.getHeight());
        }

        Gdx.gl.glClearColor(39f / 255, 41f / 255, 66f / 255, 1);
        // x, y, w and h cover the visible world area: camera centre minus half the screen over
        // zoom. E.g. width 800 at zoom 2 gives w 400 and x = cx - 200.
        float x = c.getPosition().x - (Gdx.graphics.getWidth() / 2 / c.getZoomfactor());
        float y = c.getPosition().y - (Gdx.graphics.getHeight() / 2 / c.getZoomfactor());
        float w = Gdx.graphics.getWidth() / c.getZoomfactor();
        float h = Gdx.graphics.getHeight() / c.getZoomfactor();
        DrawUtils.drawStretched(sb, bg, x, y, w, h);
        sf.draw(sb, c);
    }

    @Override
    public void update(float dt, Camera c) {
        // The star field exists only after the first draw, so earlier updates are skipped.
        if (sf != null) {
            sf.update(dt, c);
        }
    }
}
