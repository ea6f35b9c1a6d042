package bg;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.simpleframework.xml.Attribute;

/**
 * A horizontal band in which clouds are spawned at random heights
 * between its lower and upper edge.
 */
public class CloudStrip {

    private final CloudStripData data;

    private final List<Cloud> clouds = new ArrayList<Cloud>();

    public CloudStrip(CloudStripData data) {
        this.data = data;
    }

    public void update(float dt, Camera c) {
        // All pending clouds are spawned on the first update, because the range needs screen size
        // and zoom; amount then stays at 0.
        while (data.amount > 0) {

            int z = MathUtils.random(4, 8);
            // The strip is centred on y, spanning half its height above and below.
            float higherY = data.y + data.height / 2;
            float lowerY = data.y - data.height / 2;
            float spawnY = MathUtils.random(lowerY, higherY);

            // the spawn range is shifted for the parallax of layer z and padded
            // by a fraction of the screen width, plus a margin on both sides
            float leftX = ((((Gdx.graphics.getWidth() / c.getZoomfactor()) / 2 * ((1f / z) - 1f)) / 8)) + 0;
            // E.g. screen 800, zoom 1, z 4: leftX = 400 * (0.25 - 1) / 8 = -37.5 and rightX =
            // leftX + width + 50, before the 10 unit margins.
            float rightX = leftX + (data.width / c.getZoomfactor()) + ((Gdx.graphics.getWidth() / 8) / c.getZoomfactor() / 2);
            leftX -= 10;
            rightX += 10;

            float spawnX = MathUtils.random(leftX, rightX);
            clouds.add(new Cloud(new Vector2(spawnX, spawnY), rightX, leftX, z));
            data.amount--;
        }
        for (Iterator<Cloud> it = clouds.iterator(); it.hasNext();) {
            Cloud cloud = it.next();
            cloud.update(dt);
        }
    }

    public void draw(SpriteBatch sb, Camera c) {
        for (Cloud cloud : clouds) {
            cloud.draw(sb, c);
        }
    }

    public static class CloudStripData {

        @Attribute
        private final float y, height, width, cloudiness;
        /**
         * Clouds that will still be added to the game.
         */
        private int amount;

        public CloudStripData(@Attribute(name = "y") float y, @Attribute(name = "height") float height, @Attribute(name = "width") float width, @Attribute(name = "cloudiness") float cloudiness) {
            this.y = y;
            this.height = height;
            this.width = width;
            this.cloudiness = cloudiness;
            // E.g. width 63, height 100, cloudiness 1: 1 * 63 * 100 * 0.004 = 25.2, rounded to 25
            // clouds.
            amount = Math.round((float) Math.pow(width / 63f, 0.3f) * 63 * height * cloudiness * 0.004f);
        }

    }
}
