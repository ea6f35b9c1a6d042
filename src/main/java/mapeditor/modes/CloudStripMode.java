/*
 * Adds cloud strips to the current background, but only when that background is a BGGreen; clicks
 * over any other background do nothing. The strip uses a height and a cloudiness that keys 1 to 4
 * adjust and that are shown as screen text.
 */
package mapeditor.modes;

import bg.BG;
import bg.BGGreen;
import bg.BGManager;
import bg.CloudStrip;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import map.Map;

import utils.InputUtils;
import utils.Screen;

public class CloudStripMode extends MapeditorMode {

    public CloudStripMode(int key, BGManager bgm, final Map map) {
        super("Cloud Strip", key);
        this.bgm = bgm;
        this.map = map;
        // Height starts at the map's height and has no clamp, so key presses can push it below
        // zero.
        this.height = map.getHeight();
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "Height", height);
        text(sb, "Cloudiness", cloudiness);
    }

    @Override
    public void handleKeys(Camera camera) {
        super.handleKeys(camera);
        if (InputUtils.isKeyReleased(Input.Keys.NUM_1)) {
            // The else chain handles only one key per frame: keys 1 and 2 step height by 1, and
            // keys 3 and 4 step cloudiness by 0.001.
            height -= 1;
        } else
        if (InputUtils.isKeyReleased(Input.Keys.NUM_2)) {
            height += 1;
        } else
        if (InputUtils.isKeyReleased(Input.Keys.NUM_3)) {
            cloudiness -= .001f;
        } else
        if (InputUtils.isKeyReleased(Input.Keys.NUM_4)) {
            cloudiness += .001f;
        }
    }

    @Override
    public Screen handleClick(Camera c) {
        BG bg = bgm.getBG();
        if (bg instanceof BGGreen) {
            BGGreen greenBg = (BGGreen) bg;
            // The strip always spans the full map width and takes half the map height as its first
            // value, whatever the cursor position.
            greenBg.addCloudStrip(new CloudStrip.CloudStripData(map.getHeight() / 2, height, map.getWidth(), cloudiness));
        }
        return null;
    }

    private final Map map;
    private final BGManager bgm;
    private float cloudiness = 1;
    private float height;
}
