package bg;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import utils.DrawUtils;
import utils.MathUtils;
import utils.TextureLoader;

/**
 * A star in the some distance in a field of stars
 */
public class Star {

    private final Vector2 position = new Vector2();

    private final float vis;

    /**
     * A star, z defines the distance away.
     * @param position
     * @param z
     * @param vis
     * @param index
     */
    public Star(Vector2 position, int z, float vis, int index) {
        this.position.set(position);
        this.z = z;
        // The given visibility is randomly varied by a factor of 0.5 to 1.5 before clamping.
        this.vis = MathUtils.clamp(vis * MathUtils.randomFloat(0.5f, 1.5f));
        String tn = "star";
        // Index 0 to 2 selects star01 to star03; any other value selects star04.
        if (index == 0) {
            tn += "01";
        }
        else if (index == 1) {
            tn += "02";
        }
        else if (index == 2) {
            tn += "03";
        }
        else {
            tn += "04";
        }
        main = TextureLoader.loadPacked("bg", tn);
    }

    public void draw(SpriteBatch sb, Camera camera) {
        // Both axes follow the camera by 1 - 1/z, e.g. 0.8 of its movement at z 5; stored
        // positions are scaled by 8.
        float x = position.x * 8 + (1 - 1f / z) * camera.getPosition().x;
        float y = position.y * 8 + (1 - 1f/z) * camera.getPosition().y;
        // Alpha is the visibility; the colour is reset afterwards so later sprites are not tinted.
        sb.setColor(1,1,1, vis);
        DrawUtils.draw(sb, main, x, y);
        sb.setColor(Color.WHITE);
    }

    public int getZ() {
        return z;
    }

    public void update(float dt) {
    }

    /**
     * The texture for the star.
     */
    private final TextureRegion main;
    /**
     * The z distance away from the maps backround (eg. 5 is five times farer away as the level).
     */
    private final int z;

}
