/*
 * Holds at most one background and forwards draw and update calls to it; both calls do nothing
 * until setBG supplies a background, and setting null disables them again.
 */
package bg;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import map.Map;

/**
 * Holds the current background for a level.
 */
public class BGManager {

    private BG bg;

    public void setBG(BG newBg) {
        this.bg = newBg;
    }

    public void draw(SpriteBatch sb, Camera c, Map m) {
        if (bg != null) {
            bg.draw(sb, c, m);
        }
    }

    public void update(float dt, Camera c) {
        if (bg != null) {
            bg.update(dt, c);
        }
    }

    public BG getBG() {
        return bg;
    }

}
