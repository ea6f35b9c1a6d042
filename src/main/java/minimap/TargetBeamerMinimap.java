/*
 * Replaces free panning with step-by-step choice of a target sector that has an enabled beamer.
 * Arrow keys move the selection to the nearest such sector in that direction, X either closes,
 * when the selection is still the current sector, or passes the selection to the beam callback.
 * Each update recentres the camera on the selection, and draw adds a bottom bar showing the
 * selected beamer's name.
 */
package minimap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import persistence.player.SaveManager;

import utils.DrawUtils;
import utils.FontLoader;
import utils.FontUtils;
import utils.InputUtils;
import utils.MathUtils;
import utils.TextureLoader;

import world.World;

public class TargetBeamerMinimap extends Minimap {
    public interface ITargetBeamerCB {
        public void onBeam(World.SectorData sector);
    }

    /**
     * Adds nothing of its own; draw passes straight to the base rendering.
     */
    public class MySectorRep extends SectorRep {
        public MySectorRep(World.SectorData sd) {
            super(sd);
        }

        public void draw(SpriteBatch sb) {
            super.draw(sb);
        }
    }

    /*
     * MEMBERS
     */
    private BitmapFont labelFont;
    /**
     * Runs after the base constructor, unlike labelFont, which resize sets during it.
     */
    private TextureRegion labelBG = TextureLoader.loadPacked("minimap", "labelBG");
    private World.SectorData selectedSector;
    private final ITargetBeamerCB beamCB;

    /*
     * CONSTRUCT
     */
    public TargetBeamerMinimap(World.SectorData currentSector, ICloseCallback closeCB, ITargetBeamerCB beamCB) {
        super(currentSector, closeCB);
        // Selection starts on the hero's sector, so pressing X at once just closes.
        selectedSector = currentSector;
        this.beamCB = beamCB;
    }

    protected SectorRep createSectorRep(World.SectorData sd) {
        return new MySectorRep(sd);
    }

    /*
     * FIND ADJACENT SECTOR
     */
    private World.SectorData findAdjacentSectorWithBeamer(final World.SectorData cur, final float dir) {
        // Searches list, which holds every sector, so sectors not yet visited but with an enabled
        // beamer can be chosen even though they are not drawn.
        List<World.SectorData> candidates = new ArrayList<World.SectorData>();

        for (World.SectorData sd : list) {
            if (sd == cur) continue;

            if (sd.beamerConsole != null && SaveManager.isBeamerEnabled(sd.beamerConsole.sid)) {
                // Direction is measured between sector origin corners, in sector units, not
                // between centres.
                float d = (float) Math.atan2(sd.y - cur.y, sd.x - cur.x);

                float dist = MathUtils.getSignedAngleDist(d, dir);
                // Only sectors inside a 90-degree cone centred on dir count; e.g. from (5,5) going
                // right, (8,6) is at about 0.32 rad and qualifies, while (6,8) at about 1.25 rad
                // does not.
                if (Math.abs(dist) < (float) Math.PI / 4.0f) {
                    candidates.add(sd);
                }
            }
        }

        // Sorts by squared distance in sector units, nearest first; (8,6) from (5,5) scores 10.
        Collections.sort(candidates, new Comparator<World.SectorData>() {
            @Override
            public int compare(World.SectorData a, World.SectorData b) {
                int d1 = (int) (Math.pow(a.x - cur.x, 2) + Math.pow(a.y - cur.y, 2));
                int d2 = (int) (Math.pow(b.x - cur.x, 2) + Math.pow(b.y - cur.y, 2));
                return d1 - d2;
            }
        });

        // When nothing lies in that direction the selection stays where it is.
        if (candidates.isEmpty()) {
            return cur;
        }
        return candidates.get(0);
    }

    /*
     * INPUT
     */
    public void input() {
        // Overrides the base input without calling it, so arrow keys do not pan and TAB does not
        // close here; only one direction is handled per frame.
        if (InputUtils.isKeyReleased(Input.Keys.RIGHT)) {
            selectedSector = findAdjacentSectorWithBeamer(selectedSector, 0);
        } else if (InputUtils.isKeyReleased(Input.Keys.LEFT)) {
            selectedSector = findAdjacentSectorWithBeamer(selectedSector, (float) Math.PI);
        } else if (InputUtils.isKeyReleased(Input.Keys.UP)) {
            selectedSector = findAdjacentSectorWithBeamer(selectedSector, (float) Math.PI / 2.0f);
        } else if (InputUtils.isKeyReleased(Input.Keys.DOWN)) {
            selectedSector = findAdjacentSectorWithBeamer(selectedSector, (float) -Math.PI / 2.0f);
        }

        if (InputUtils.isKeyReleased(Input.Keys.X)) {
            if (selectedSector == currentSector) {
                close();
            } else {
                beamCB.onBeam(selectedSector);
            }
        }
    }

    /*
     * DRAW
     */
    public void draw(SpriteBatch sb) {
        super.draw(sb);
        // The overlay is in screen pixels, so the projection is switched back after the sectors
        // are drawn.
        sb.setProjectionMatrix(normalCamera.combined);

        // A bar 1.8 line heights tall across the bottom of the screen, with the name centred a
        // quarter line above the bottom edge.
        DrawUtils.drawStretched(sb, labelBG, 0, 0, Gdx.graphics.getWidth(), labelFont.getLineHeight() * 1.8f);

        // Sectors with no beamer name show only the empty bar.
        if (selectedSector.beamer.name != null) {
            DrawUtils.drawText(sb, labelFont, selectedSector.beamer.name, Gdx.graphics.getWidth() / 2, labelFont.getLineHeight() / 4.0f, BitmapFont.HAlignment.CENTER);
        }
    }

    /*
     * RESIZE
     */
    public void resize(float w, float h) {
        super.resize(w, h);

        // The font is reloaded at a size scaled to the screen each time, and also during the base
        // constructor, before this class's fields are set.
        labelFont = FontLoader.load("trebuchet.ttf", FontUtils.scaleFontSize(48));
    }

    /*
     * UPDATE
     */
    public void update(float dTime) {
        super.update(dTime);
        // Runs after the base clamp, so the camera always centres on the selection whatever the
        // pan bounds are.
        minimapCamera.position.set((selectedSector.x + (float) selectedSector.w / 2) * PIXEL_PER_SECTOR, (selectedSector.y + (float) selectedSector.h / 2) * PIXEL_PER_SECTOR, 0);
        minimapCamera.update();
    }
}
