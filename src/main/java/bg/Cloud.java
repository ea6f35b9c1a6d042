package bg;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import utils.DrawUtils;
import utils.TextureLoader;

/**
 * A cloud in the distance.
 */
public class Cloud {

    private final Vector2 position = new Vector2();

    private final float darkTint;

    private final boolean flipX;

    /**
     * A cloud, coming from right and flying left, just a simple texture.
     * @param position
     * @param rightX
     * @param leftX
     * @param z
     */
    public Cloud(Vector2 position, float rightX, float leftX, int z) {

        this.position.set(position);
        this.z = z;
        // Between 1 and 1.5, since Math.random() lies in [0, 1).
        speedMultiplier = (float) Math.random() / 2 + 1;
        this.rightX = rightX;
        this.leftX = leftX;
        darkTint = MathUtils.random(0.9f, 1f);
        String tn = "cloud";
        int id = MathUtils.random(0, 1);

        // the nearest layer uses its own textures
        if (z == 4) {
            // The nearest layer, z 4, uses cloud01 or cloud02; every other z uses cloud03 or
            // cloud04.
            tn += id == 1 ? "02" : "01";
        } else {
            tn += id == 0 ? "03" : "04";
        }
        flipX = MathUtils.randomBoolean();
        main = TextureLoader.loadPacked("bg", tn);
        width = main.getRegionWidth();
    }

    public void draw(SpriteBatch sb, Camera camera) {
        // Stored x is scaled by 8 and follows the camera by 1 - 1/z. E.g. z 4 with camera x 400
        // adds 300.
        float x = position.x * 8 + (1 - 1f / z) * camera.getPosition().x;
        float y = camera.getPosition().y - camera.getPosition().y / (z * 1.5f) + 100 + position.y;
        // Alpha is 0.4/(z - 3): 0.4 at z 4, 0.08 at z 8; z must be above 3.
        sb.setColor(darkTint,darkTint,darkTint, 1f/(z-3)*0.4f);
        DrawUtils.draw(sb, main, x, y, flipX);
        // Reset so later sprites are not tinted.
        sb.setColor(Color.WHITE);
    }

    public int getZ() {
        return z;
    }

    public void update(float dt) {
        // Farther layers drift slower by 1/z squared: at z 4 that is 10/16 units per second times
        // the multiplier.
        position.x -= (dt / Math.pow(z, 2)) * 10 * speedMultiplier;
        // Leaving on the left wraps the cloud back to the right end of its range.
        if (position.x < leftX) {
            position.x = rightX;
        }
    }

    /**
     * The texture for the cloud.
     */
    private final TextureRegion main;
    /**
     * Small variation in speed (1 is the standard, >1 is faster).
     */
    private final float speedMultiplier;
    /**
     * The x position where the cloud reappears after passing leftX.
     */
    private final float rightX;
    /**
     * The x position where the cloud wraps around to rightX.
     */
    private final float leftX;
    /**
     * The z distance away from the maps backround (eg. 5 is five times farer away as the level).
     */
    private final int z;
    /**
     * The width of the Cloud.
     */
    private final int width;
}
