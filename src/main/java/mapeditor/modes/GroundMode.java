/*
 * Edits the map's solid tiles with a polygon: a click adds a point, a right click removes one,
 * space fills the polygon area and delete erases it. For each tile the polygon maker passes to the
 * callback, corner flags pick the tile's new solid value. The map's bodies and representation are
 * then rebuilt.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import map.Map;

import mapeditor.PolygonMaker;

import utils.Screen;

public class GroundMode extends MapeditorMode {

    public GroundMode(int keyUp, final Map map) {
        super("Ground", keyUp);
        this.map = map;
        addCommand(Input.Keys.SPACE, new Command() {
            @Override
            public void action() {
                act(true);
            }
        });
        addCommand(Input.Keys.DEL, new Command() {
            @Override
            public void action() {
                act(false);
            }
        });
    }

    @Override
    public void update(float dTime, Camera c) {
        pm.update(c);
    }

    @Override
    public Screen handleClick(Camera c) {
        pm.add();
        return null;
    }

    @Override
    public Screen handleRightClick(Camera camera) {
        pm.remove();
        return null;
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
    }

    @Override
    public void drawWorldSpace(SpriteBatch sb, Camera camera) {
        pm.draw(sb, camera);
    }

    private void act(final boolean fill) {
        pm.act(map, new PolygonMaker.IPerTileCallback() {
            @Override
            public void act(boolean bl, boolean br, boolean tr, boolean tl, int x, int y) {
                // the tile's corners inside the polygon decide its new solid type;
                // two opposite half tiles combine into a full (or empty) tile
                int solid = 0;
                int oldSolid = map.tiles[x][y].solid;
                if (fill) {
                    // When filling, a tile with all four corners covered, or one already at 1,
                    // becomes 1. Otherwise the first matching half case wins (2 when bl is in and
                    // tr is out, then 3, 4 and 5), and no match gives 0.
                    if (bl && br && tr && tl || oldSolid == 1) {
                        solid = 1;
                    } else if (!tr && bl) {
                        solid = 2;
                    } else if (!br && tl) {
                        solid = 3;
                    } else if (!bl && tr) {
                        solid = 4;
                    } else if (!tl && br) {
                        solid = 5;
                    }
                    // For example, a tile that was 2 and now gets 4 becomes 1, since 2 and 4, like
                    // 3 and 5, together make a whole tile.
                    if ((oldSolid == 2 && solid == 4)
                            || (oldSolid == 3 && solid == 5)
                            || (oldSolid == 4 && solid == 2)
                            || (oldSolid == 5 && solid == 3)) {
                        solid = 1;
                    }
                } else {
                    // Erasing uses the same corner tests but gives the opposite value of each
                    // pair: bl in with tr out leaves 4 where filling gives 2. All corners in, or
                    // an already empty tile, give 0.
                    if (bl && br && tr && tl || oldSolid == 0) {
                        solid = 0;
                    } else if (!tr && bl) {
                        solid = 4;
                    } else if (!br && tl) {
                        solid = 5;
                    } else if (!bl && tr) {
                        solid = 2;
                    } else if (!tl && br) {
                        solid = 3;
                    }
                    if ((oldSolid == 2 && solid == 4)
                            || (oldSolid == 3 && solid == 5)
                            || (oldSolid == 4 && solid == 2)
                            || (oldSolid == 5 && solid == 3)) {
                        solid = 0;
                    }
                }
                map.tiles[x][y].solid = solid;
            }
        });
        // Rebuilt once after the whole pass rather than once per tile.
        map.recreateBodies_();
        map.recreateRepresentation_();

    }

    private final Map map;
    private final PolygonMaker pm = new PolygonMaker(true);
}
