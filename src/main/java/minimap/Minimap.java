/*
 * Draws a scrollable map of visited sectors over a full-screen background, with one SectorRep per
 * sector drawing its box, exits, links and completion star. The constructor first sets up both
 * cameras through resize, then builds the reps in setup, then computes pan bounds from them. Each
 * frame the owner calls input, update and draw; update advances the reps' blink timers and clamps
 * the minimap camera to the bounds. Subclasses change behaviour by overriding input, draw, update,
 * resize and the createSectorRep factory.
 */
package minimap;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import entities.Diamond;
import entities.spawn.SectorChanger;
import entities.spawn.SectorLeaver;

import java.util.LinkedList;
import java.util.List;

import map.Block;

import persistence.player.SaveManager;

import utils.Debug;
import utils.Direction4;
import utils.DrawUtils;
import utils.InputUtils;
import utils.TextureLoader;

import world.World;

public abstract class Minimap {
    public interface ICloseCallback {
        public void onClose();
    }

    /**
     * One sector unit is 36 minimap pixels; every sector coordinate and size is multiplied by this
     * to place it under minimapCamera.
     */
    protected static final int PIXEL_PER_SECTOR = 36;

    /*
     * SECTOR REP
     */
    protected class SectorRep {
        private final World.SectorData sd;
        private final NinePatch sector;
        private final TextureRegion sectorChanger;
        private final TextureRegion sectorLeaver;
        private final TextureRegion sectorLink;
        private final TextureRegion hero;
        private final TextureRegion starFilled;
        private final TextureRegion starEmpty;
        private final boolean heroPresent;
        private float blink;

        /**
         * Textures that do not depend on the sector are loaded first; the box and changer textures
         * are then chosen by tileset.
         */
        public SectorRep(World.SectorData sd) {
            this.sectorLeaver = TextureLoader.loadPacked("minimap", "sectorLeaver");
            this.sectorLink = TextureLoader.loadPacked("minimap", "sectorLink");
            this.hero = TextureLoader.loadPacked("minimap", "heroPosition");
            this.starFilled = TextureLoader.loadPacked("minimap", "starFilled");
            this.starEmpty = TextureLoader.loadPacked("minimap", "starEmpty");

            this.blink = 0;

            this.sd = sd;
            // Compared by reference, so only the exact currentSector object counts as holding the
            // hero.
            this.heroPresent = (sd == currentSector);
            // Tileset 0, any value not listed, and 1 all use the green art; only 2 and 3 have
            // their own textures.
            switch (sd.mapInfo.tileset) {
                case 0:
                    sector = new NinePatch(TextureLoader.loadPacked("minimap", "sectorGreen"), 6, 6, 6, 6);
                    sectorChanger = TextureLoader.loadPacked("minimap", "sectorChangerGreen");
                    break;
                case 2:
                    sector = new NinePatch(TextureLoader.loadPacked("minimap", "sectorCloud"), 6, 6, 6, 6);
                    sectorChanger = TextureLoader.loadPacked("minimap", "sectorChangerCloud");
                    break;
                case 3:
                    sector = new NinePatch(TextureLoader.loadPacked("minimap", "sectorCave"), 6, 6, 6, 6);
                    sectorChanger = TextureLoader.loadPacked("minimap", "sectorChangerCave");
                    break;
                default:
                    sector = new NinePatch(TextureLoader.loadPacked("minimap", "sectorGreen"), 6, 6, 6, 6);
                    sectorChanger = TextureLoader.loadPacked("minimap", "sectorChangerGreen");
                    break;
            }
        }

        public void draw(SpriteBatch sb) {
            // The tint turns on and off every third of a second: e.g. blink 0.4 gives 1.2, which
            // truncates to 1 (odd), so tinted. blink only grows in the hero's sector, so only that
            // sector flashes.
            if ((int) (blink * 3.0f) % 2 == 1) {
                sb.setColor(1, 0.8f, 0.8f, 1.0f);
            }

            // draw sector
            sector.draw(sb, sd.x * PIXEL_PER_SECTOR, sd.y * PIXEL_PER_SECTOR, sd.w * PIXEL_PER_SECTOR, sd.h * PIXEL_PER_SECTOR);

            // draw changers
            for (SectorChanger.SectorChangerData scd : sd.sectorChangers) {
                // Entity positions are turned into a fraction of the sector's world height and
                // then into minimap pixels: e.g. sd.y 3, h 2 and a changer halfway up give (3 +
                // 0.5 * 2) * 36 - 3 = 141. Right-side markers sit 6 pixels inside the right edge.
                if (scd.direction == Direction4.Right) {
                    float x = (sd.x + sd.w) * PIXEL_PER_SECTOR - 6;
                    float yRatio = scd.position.y / (sd.h * Block.SIZE);
                    float y = (sd.y + yRatio * sd.h) * PIXEL_PER_SECTOR - 3;
                    DrawUtils.draw(sb, sectorChanger, x, y);
                } else if (scd.direction == Direction4.Left) {
                    float x = sd.x * PIXEL_PER_SECTOR;
                    float yRatio = scd.position.y / (sd.h * Block.SIZE);
                    float y = (sd.y + yRatio * sd.h) * PIXEL_PER_SECTOR - 3;
                    // The trailing true draws the marker mirrored so that it points out of the
                    // left edge.
                    DrawUtils.draw(sb, sectorChanger, x, y, true);
                }
            }

            // draw leavers
            for (SectorLeaver.SectorLeaverData sld : sd.sectorLeavers) {
                if (sld.direction == Direction4.Right) {
                    float x = (sd.x + sd.w) * PIXEL_PER_SECTOR - 6;
                    float yRatio = sld.position.y / (sd.h * Block.SIZE);
                    float y = (sd.y + yRatio * sd.h) * PIXEL_PER_SECTOR - 3;
                    DrawUtils.draw(sb, sectorLeaver, x, y);
                } else if (sld.direction == Direction4.Left) {
                    // Unlike left changers, left leavers are shifted 6 pixels past the left edge.
                    float x = sd.x * PIXEL_PER_SECTOR - 6;
                    float yRatio = sld.position.y / (sd.h * Block.SIZE);
                    float y = (sd.y + yRatio * sd.h) * PIXEL_PER_SECTOR - 3;
                    DrawUtils.draw(sb, sectorLeaver, x, y, true);
                } else if (sld.direction == Direction4.Down) {
                    float xRatio = sld.position.x / (sd.w * Block.SIZE);
                    float x = (sd.x + xRatio * sd.w) * PIXEL_PER_SECTOR + 3;
                    float y = sd.y * PIXEL_PER_SECTOR;
                    DrawUtils.draw(sb, sectorLeaver, x, y, -(float) Math.PI / 2.0f);
                }
            }

            // link skyElevator
            if (sd.skyElevatorMainData != null) {
                // The link runs downward from the elevator, starting 52 pixels below it, with a
                // length of 36 pixels for each sector to the basket beyond the first plus one;
                // e.g. distToBasket 3 gives 73 pixels.
                final int baseOffset = 36;
                float xRatio = (sd.skyElevatorMainData.position.x) / (sd.w * Block.SIZE);
                float x = (sd.x + xRatio * sd.w) * PIXEL_PER_SECTOR - 4;
                float y = sd.y * PIXEL_PER_SECTOR + 3;
                DrawUtils.draw(sb, sectorChanger, x, y, -(float) Math.PI / 2.0f);
                DrawUtils.drawStretched(sb, sectorLink, x, y - (36 + 16), (sd.skyElevatorMainData.distToBasket - 1) * baseOffset + 1, 8, -(float) Math.PI / 2.0f);
            }

            // link skyElevatorBasket
            if (sd.skyElevatorBasketData != null) {
                // The basket end is drawn at the top edge, rotated the other way so it faces the
                // elevator below.
                float xRatio = (sd.skyElevatorBasketData.position.x) / (sd.w * Block.SIZE);
                float x = (sd.x + xRatio * sd.w) * PIXEL_PER_SECTOR + 4;
                float y = (sd.y + sd.h) * PIXEL_PER_SECTOR - 3;
                DrawUtils.draw(sb, sectorChanger, x, y, (float) Math.PI / 2.0f);
            }

            // Ends the blink tint here, so the star below is never tinted.
            sb.setColor(Color.WHITE);

            // draw completion star for diamonds and beamer
            if (!sd.diamonds.isEmpty() || sd.beamerConsole != null) {
                // Starts true and turns false on any uncollected diamond or disabled beamer; with
                // no diamonds, only the beamer decides.
                boolean everythingCollected = true;
                for (Diamond.DiamondData dd : sd.diamonds) {
                    if (!SaveManager.isDiamondCollected(dd.sid)) {
                        everythingCollected = false;
                    }
                }
                if (sd.beamerConsole != null && !SaveManager.isBeamerEnabled(sd.beamerConsole.sid)) {
                    everythingCollected = false;
                }

                // The star is placed 18 and 17 pixels in from the sector's top-right corner.
                float x = (sd.x + sd.w) * PIXEL_PER_SECTOR - 18;
                float y = (sd.y + sd.h) * PIXEL_PER_SECTOR - 17;
                if (everythingCollected) {
                    DrawUtils.draw(sb, starFilled, x, y);
                } else {
                    DrawUtils.draw(sb, starEmpty, x, y);
                }
            }
        }

        /**
         * Only the hero's sector builds up time; the others stay at 0 and never tint.
         */
        public void update(float dTime) {
            if (heroPresent) {
                blink += dTime;
            }
        }
    }

    /*
     * MEMBERS
     */
    private final TextureRegion bg;
    /**
     * Screen-space camera for the background and overlays, so one unit is one screen pixel.
     */
    protected final OrthographicCamera normalCamera;
    /**
     * Camera in minimap-pixel space; its position is what the player pans and what update clamps.
     */
    protected final OrthographicCamera minimapCamera;
    /**
     * Holds every sector from World, visited or not; reps holds only the drawn ones.
     */
    protected List<World.SectorData> list;
    private List<Minimap.SectorRep> reps;
    private ICloseCallback closeCB;
    /**
     * Whole-number magnification for minimapCamera, also used by InstantTravelMinimap to turn
     * screen offsets back into minimap pixels.
     */
    protected int zoomfactor;
    protected final World.SectorData currentSector;
    /**
     * Pan limits in sector units, fixed at construction: left, right, bottom and top.
     */
    private final int lx, rx, by, ty;

    public Minimap(World.SectorData currentSector, ICloseCallback closeCB) {
        this.bg = TextureLoader.loadPacked("minimap", "bg");
        this.normalCamera = new OrthographicCamera();
        this.minimapCamera = new OrthographicCamera();
        this.reps = new LinkedList<SectorRep>();
        this.closeCB = closeCB;
        this.currentSector = currentSector;

        // resize needs currentSector, so it must come after that field is set; subclasses that
        // override resize also run here, before their own constructors run.
        resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        // Sector reps are built after the cameras and before the bounds, which are read from them.
        setup();

        // The starting values are sentinels; with no reps they stay as they are, and update's
        // later left-bound clamp then wins over the right bound.
        int tlx = 9999, trx=0, tby=9999, tty=0;
        for (Minimap.SectorRep r : reps) {
            // Sectors with y of 99 or more are drawn but do not widen the pan bounds.
            if (r.sd.y>=99)
                continue;
            if (r.sd.x < tlx) tlx = r.sd.x;
            // The right and top bounds lie one sector beyond the furthest edge.
            if (r.sd.x+r.sd.w+1 > trx) trx = r.sd.x+r.sd.w+1;
            if (r.sd.y < tby) tby = r.sd.y;
            if (r.sd.y+r.sd.h+1 > tty) tty = r.sd.y+r.sd.h+1;
        }
        lx=tlx; rx=trx; by=tby; ty=tty;
    }

    /*
     * DRAW
     */
    public void draw(SpriteBatch sb) {
        // The background is stretched over the whole screen in screen pixels before sectors are
        // drawn in minimap space.
        sb.setProjectionMatrix(normalCamera.combined);
        DrawUtils.drawStretched(sb, bg, 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        sb.setProjectionMatrix(minimapCamera.combined);
        for (Minimap.SectorRep r : reps) {
            r.draw(sb);
        }
    }

    /*
     * CLOSE CB
     */
    public void close() {
        if (closeCB != null) {
            closeCB.onClose();
        }
    }

    /*
     * INPUT
     */
    public void input() {
        // Panning and closing happen only on desktop; elsewhere this method does nothing.
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            // Camera moves 2 minimap pixels per frame; when both keys of a pair are held, up wins
            // over down and left wins over right.
            if (Gdx.input.isKeyPressed(Input.Keys.UP)) {
                minimapCamera.position.y += 2;
                minimapCamera.update();
            } else if (Gdx.input.isKeyPressed(Input.Keys.DOWN)) {
                minimapCamera.position.y -= 2;
                minimapCamera.update();
            }
            if (Gdx.input.isKeyPressed(Input.Keys.LEFT)) {
                minimapCamera.position.x -= 2;
                minimapCamera.update();
            } else if (Gdx.input.isKeyPressed(Input.Keys.RIGHT)) {
                minimapCamera.position.x += 2;
                minimapCamera.update();
            }

            // Uses a release rather than a press, so holding TAB closes only once.
            if (InputUtils.isKeyReleased(Input.Keys.TAB)) {
                close();
            }
        }
    }

    /*
     * UPDATE
     */
    public void update(float dTime) {
        // Blink timers advance before the camera is clamped, so any panning done in input this
        // frame is corrected before drawing.
        for (Minimap.SectorRep r : reps) {
            r.update(dTime);
        }

        // Bounds are in sectors and are scaled to minimap pixels here; clamping is done one axis
        // at a time, so each axis is fixed independently.
        if (minimapCamera.position.x>rx*PIXEL_PER_SECTOR) minimapCamera.position.x = rx*PIXEL_PER_SECTOR;
        if (minimapCamera.position.x<lx*PIXEL_PER_SECTOR) minimapCamera.position.x = lx*PIXEL_PER_SECTOR;
        if (minimapCamera.position.y<by*PIXEL_PER_SECTOR) minimapCamera.position.y = by*PIXEL_PER_SECTOR;
        if (minimapCamera.position.y>ty*PIXEL_PER_SECTOR) minimapCamera.position.y = ty*PIXEL_PER_SECTOR;

        minimapCamera.update();
    }

    /*
     * SETUP
     */
    private void setup() {
        list = World.getSectorList();
        reps.clear();
        for (World.SectorData sd : list) {
            // Only visited sectors get a rep unless Debug.ALL_SECTORS_VISITED is set; list still
            // keeps them all.
            if (!(Debug.ALL_SECTORS_VISITED || SaveManager.isSectorVisited(sd.x, sd.y))) {
                continue;
            }
            // Goes through the factory so a subclass can supply its own rep type; this runs inside
            // the base constructor.
            reps.add(createSectorRep(sd));
        }
    }

    private void setupCameras() {
        normalCamera.setToOrtho(false);
        // Centring on half the screen puts screen pixel (0,0) at the bottom-left of normalCamera's
        // view.
        normalCamera.position.set(Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight() / 2, 0);
        normalCamera.update();

        minimapCamera.setToOrtho(false);
        // The zoom grows in steps with screen width: 480 wide gives 1, 800 gives 2 ((884/480 +
        // 1.4) floors to 3, halved 1.5, rounds to 2), and 1920 gives 3.
        zoomfactor = (int) Math.round(Math.floor((Gdx.graphics.getWidth()+84)/ 480.0f + 1.4f)/2.0);
        // Every rebuild centres the view on the current sector, so a resize undoes any panning.
        minimapCamera.position.set((currentSector.x + (float) currentSector.w / 2) * PIXEL_PER_SECTOR, (currentSector.y + (float) currentSector.h / 2) * PIXEL_PER_SECTOR, 0);
        // A zoom below 1 magnifies, so each minimap pixel covers zoomfactor screen pixels.
        minimapCamera.zoom = 1.0f / zoomfactor;
        minimapCamera.update();
    }

    /**
     * Factory used by setup; subclasses override it to return their own SectorRep subclass.
     */
    protected SectorRep createSectorRep(World.SectorData sd) {
        return new SectorRep(sd);
    }

    /**
     * The w and h arguments are not used; setupCameras reads the size from Gdx.graphics.
     */
    public void resize(float w, float h) {
        setupCameras();
    }
}
