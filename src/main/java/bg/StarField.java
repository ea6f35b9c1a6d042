package bg;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import utils.MathUtils;

/**
 * A field of stars spread over the map, brighter towards the top.
 */
public class StarField {

    private final List<Star> stars = new ArrayList<Star>();

    private final int w, h;

    private int amount;

    public StarField(int w, int h) {
        this.w = w;
        this.h = h;
        // One star per 100 square units, truncated, e.g. a 200 by 50 map gives 100 stars.
        amount = (w * h)/100;
    }

    public void update(float dt, Camera c) {
        // Stars are spawned on the first update, since the range needs screen size and zoom; draw
        // before then shows nothing.
        while (amount > 0) {

            int z = 5;
            // the spawn range is shifted for the parallax of layer z and padded
            // by a fraction of the screen size
            float lowerY = ((((Gdx.graphics.getHeight() / c.getZoomfactor()) / 2 * ((1f / z) - 1f)) / 8)) + 0;
            float higherY = lowerY + (h / c.getZoomfactor()) + ((Gdx.graphics.getHeight() / 8) / c.getZoomfactor() / 2);
            float spawnY = MathUtils.randomFloat(lowerY, higherY);

            float leftX = ((((Gdx.graphics.getWidth() / c.getZoomfactor()) / 2 * ((1f / z) - 1f)) / 8)) + 0;
            float rightX = leftX + (w / c.getZoomfactor()) + ((Gdx.graphics.getWidth() / 8) / c.getZoomfactor() / 2);
            leftX -= 10;
            rightX += 10;

            float spawnX = MathUtils.randomFloat(leftX, rightX);
            // relative weights of the four star textures
            int index = MathUtils.randomIndex(new Float[]{1f, 0.3f, 1f, 0.3f});
            // Visibility is the relative height in the range, 0 at the bottom and 1 at the top, so
            // stars grow brighter upwards.
            stars.add(new Star(new Vector2(spawnX, spawnY), z, (spawnY-lowerY)/(higherY-lowerY),index));
            amount--;
        }
        for (Iterator<Star> it = stars.iterator(); it.hasNext();) {
            Star star = it.next();
            star.update(dt);
        }
    }

    public void draw(SpriteBatch sb, Camera c) {
        for (Star star : stars) {
            star.draw(sb, c);
        }
    }
}
