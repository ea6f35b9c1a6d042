package bg;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.ArrayList;
import java.util.List;

import map.Map;

import org.simpleframework.xml.ElementList;

import utils.DrawUtils;
import utils.TextureLoader;

/**
 * A typical background for any level outside of a maze or cave.
 * Hills in front of the sky, where the clouds are placed in CloudStrips.
 */
public class BGGreen extends BG {

    /**
     * The upper hills, tiled horizontally.
     */
    private final TextureRegion upperHills;

    /**
     * The lower hills, tiled horizontally.
     */
    private final TextureRegion lowerHills;

    /**
     * Stretching pattern. Will be used to fill gaps between upper and lower hills.
     */
    private final TextureRegion lowerHillFill, upperHillFill;

    /**
     * Only the data list is serialized; cloudStrips is rebuilt from it through addCloudStrip.
     */
    @ElementList
    private final List<CloudStrip.CloudStripData> cloudStripDataList = new ArrayList<CloudStrip.CloudStripData>();

    private final List<CloudStrip> cloudStrips = new ArrayList<CloudStrip>();

    /**
     * A new Green Background.
     */
    public BGGreen() {
        upperHills = TextureLoader.loadPacked("bg", "greenUpperHills");
        lowerHills = TextureLoader.loadPacked("bg", "greenLowerHills");
        lowerHillFill = TextureLoader.loadPacked("bg", "greenLowerHillFill");
        upperHillFill = TextureLoader.loadPacked("bg", "greenUpperHillFill");
    }

    /**
     * A new Green Background. Used for XML Deserialization.
     * @param cloudStripData
     */
    public BGGreen(@ElementList(name="cloudStripDataList") List<CloudStrip.CloudStripData> cloudStripData) {
        // this() loads the textures before any strips are added.
        this();
        for (CloudStrip.CloudStripData csd : cloudStripData) {
            addCloudStrip(csd);
        }
    }

    /**
     * Adds a strip of clouds, whose clouds are spawned on the next update.
     * @param csd The placement and cloudiness of the CloudStrip
     */
    public void addCloudStrip(CloudStrip.CloudStripData csd) {
        // Both lists must grow together so the serialized data matches the live strips.
        cloudStripDataList.add(csd);
        cloudStrips.add(new CloudStrip(csd));
    }

    @Override
    public void update(float dt, Camera c) {
        for (CloudStrip cs : cloudStrips) {
            cs.update(dt, c);
        }
    }

    @Override
    public void draw(SpriteBatch sb, Camera c, Map m) {
        Gdx.gl.glClearColor(112f / 255, 163f / 255, 189f / 255, 1);

        // One tile more than fits across the map covers the remainder, e.g. map 1000 px and tile
        // 300 px gives 4.
        int numUpper = (m.getPixelWidth() / upperHills.getRegionWidth()) + 1;
        int numLower = (m.getPixelWidth() / lowerHills.getRegionWidth()) + 1;
        int upperHillZ = 8;
        // Parallax: layer z follows the camera at 1 - 1/z of its speed. At camera y 800, upper
        // hills sit at 800 - 100 + 100 = 800.
        float upperHillY = c.getPosition().y - c.getPosition().y / upperHillZ + 100;
        int lowerHillZ = 4;
        float lowerHillY = c.getPosition().y - c.getPosition().y / lowerHillZ + 80;
        float leftScreenX = c.getPosition().x - (Gdx.graphics.getWidth() / 2 / c.getZoomfactor());

         // upper hills
        for (int i = 0; i < numUpper; i++) {
            // Tiles start at the left screen edge moved by 1/z of it, so they scroll slower than
            // the level.
            DrawUtils.draw(sb, upperHills, (leftScreenX - leftScreenX / upperHillZ) + i * upperHills.getRegionWidth(), upperHillY);
        }
        float fillLeftX = (0 + c.getPosition().x - (Gdx.graphics.getWidth() / 2 / c.getZoomfactor()));
        float fillWidth = (Gdx.graphics.getWidth() / c.getZoomfactor())+1;
        float fillBottomY = lowerHillY;
        float fillHeight = (upperHillY - lowerHillY)+1;
        // The +1 overlaps a pixel to hide seams; nothing is drawn when the lower hills are above
        // the upper ones.
        if (fillHeight > 0) {
            DrawUtils.drawStretched(sb, upperHillFill, fillLeftX, fillBottomY, fillWidth, fillHeight);
        }

        // lower hills
        for (int i = 0; i < numLower; i++) {
            DrawUtils.draw(sb, lowerHills, (leftScreenX - leftScreenX / lowerHillZ) + i * lowerHills.getRegionWidth(), lowerHillY);
        }

        // Fill from lower hills to bottom
        fillBottomY = (0 + c.getPosition().y - (Gdx.graphics.getHeight() / 2 / c.getZoomfactor()));
        // Fills from the lower hills down to the bottom screen edge, skipped when the hills are
        // already below it.
        fillHeight = (lowerHillY - fillBottomY)+1;
        if (fillHeight > 0) {
            DrawUtils.drawStretched(sb, lowerHillFill, fillLeftX, fillBottomY, fillWidth, fillHeight);
        }

        // cloud strips
        for (CloudStrip cs : cloudStrips) {
            // Drawn last, so clouds appear in front of the hills.
            cs.draw(sb, c);
        }

    }
}
