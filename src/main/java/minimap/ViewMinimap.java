/*
 * Shows the map together with the player's key count, money and collected signs. The base class
 * draws the sectors; this class then switches to screen space and draws the counters along the
 * top-left and a row of sign icons below them. The counter font is set in resize, which the base
 * constructor already calls, so it is ready before the first draw.
 */
package minimap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.Set;

import persistence.player.SaveManager;

import utils.DrawUtils;
import utils.FontLoader;
import utils.TextureLoader;

import world.World;

public class ViewMinimap extends Minimap {
    protected class MySectorRep extends SectorRep {
        public MySectorRep(World.SectorData sd) {
            super(sd);
        }
    }

    /*
     * MEMBERS
     */
    private final TextureRegion[] signsTR = new TextureRegion[4];
    private final TextureRegion keyTR = TextureLoader.loadPacked("minimap", "key");
    private final TextureRegion moneyTR = TextureLoader.loadPacked("minimap", "money");
    private BitmapFont counterFont;

    /*
     * CONSTRUCT
     */
    public ViewMinimap(World.SectorData currentSector, ICloseCallback closeCB) {
        // The base constructor calls resize, so counterFont is set before this body runs; it has
        // no field initializer, so that value is kept.
        super(currentSector, closeCB);

        // Index i uses the texture numbered i + 1, so sign index 0 shows sign1.
        for (int i = 0; i < 4; i++) {
            signsTR[i] = TextureLoader.loadPacked("minimap", "sign" + (i + 1));
        }
    }

    /*
     * DRAW
     */
    public void draw(SpriteBatch sb) {
        super.draw(sb);
        sb.setProjectionMatrix(normalCamera.combined);
        // Layout is measured in line heights from the top-left: the key sits at half a line, the
        // money at 4.5 lines, with each number starting just right of its icon.
        DrawUtils.draw(sb, keyTR, counterFont.getLineHeight() * 0.5f, Gdx.graphics.getHeight() - counterFont.getLineHeight() * 2.0f);
        DrawUtils.drawText(sb, counterFont, "" + SaveManager.getNumKeys(), keyTR.getRegionWidth() + counterFont.getLineHeight() * 0.5f, Gdx.graphics.getHeight() - counterFont.getLineHeight() * 2.0f, BitmapFont.HAlignment.LEFT);
        DrawUtils.draw(sb, moneyTR, counterFont.getLineHeight() * 4.5f, Gdx.graphics.getHeight() - counterFont.getLineHeight() * 2.0f);
        DrawUtils.drawText(sb, counterFont, "" + SaveManager.getMoney(), moneyTR.getRegionWidth() + counterFont.getLineHeight() * 4.5f, Gdx.graphics.getHeight() - counterFont.getLineHeight() * 2.0f, BitmapFont.HAlignment.LEFT);

        Set<Integer> signs = SaveManager.getCollectedSigns();
        float x = 0;
        // Only collected indexes 0 to 3 are drawn, packed left with no gaps; e.g. {0, 2} puts
        // sign1 at x 0 and sign3 at x 64.
        for (int i = 0; i < 4; i++) {
            if (signs.contains(i)) {
                DrawUtils.draw(sb, signsTR[i], x, Gdx.graphics.getHeight() - counterFont.getLineHeight() * 5.0f);
                x += 64;
            }
        }
    }

    /*
     * RESIZE
     */
    public void resize(float w, float h) {
        super.resize(w, h);
        counterFont = FontLoader.load("frogWhiteRed", 12);
        // Adds 1 to the font's current scale after loading it at size 12.
        counterFont.scale(1);
    }

    /*
     * SECTOR REP CREATION
     */
    protected SectorRep createSectorRep(World.SectorData sd) {
        return new MySectorRep(sd);
    }
}
