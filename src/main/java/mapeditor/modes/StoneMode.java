/*
 * Sets or clears the stone value of map tiles inside a polygon drawn with a PolygonMaker, using
 * values 0 to 5. Clicks add polygon points and right clicks remove them. Space fills and delete
 * clears, both through act, which lets the maker visit each affected tile with its four corner
 * flags and its coordinates.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import map.Map;

import mapeditor.PolygonMaker;

import utils.Screen;

public class StoneMode extends MapeditorMode {
    private final Map map;
    private final PolygonMaker pm = new PolygonMaker(true);

    private void act( boolean fill ) {
        pm.act(map, new PolygonMaker.IPerTileCallback() {
            @Override public void act(boolean bottomLeft, boolean bottomRight, boolean topRight, boolean topLeft, int x, int y) {

                int stone = 0;
                int oldStone = map.tiles[x][y].stone;

                if( fill ) {
                    // A tile with all four corners covered, or one already at 1, becomes 1.
                    // Otherwise the first matching missing-corner rule picks a value from 2 to 5,
                    // and if no rule matches the value stays 0 and is written back.
                    if((bottomLeft && bottomRight && topRight && topLeft )|| oldStone == 1 ) {
                        stone = 1;
                    } else if(!topRight && bottomLeft) {
                        stone = 2;
                    } else if (!bottomRight && topLeft) {
                        stone = 3;
                    } else if (!bottomLeft && topRight) {
                        stone = 4;
                    } else if (!topLeft && bottomRight) {
                        stone = 5;
                    }

                    // Two opposite partial values merge into a full tile: for example, old 2 with
                    // a newly computed 4 gives 1, as do 3 with 5 and the reverse pairs.
                    if( oldStone == 2 && stone == 4 ||
                        oldStone == 3 && stone == 5 ||
                        oldStone == 4 && stone == 2 ||
                        oldStone == 5 && stone == 3) {
                        stone = 1;
                    }
                } else {
                    // Clearing mirrors filling: full coverage or an already empty tile gives 0,
                    // and each corner pattern maps to the opposite partial value, so bottom-left
                    // without top-right gives 4 instead of 2.
                    if( (bottomLeft && bottomRight && topRight && topLeft) || oldStone == 0) {
                        stone = 0;
                    } else if (!topRight && bottomLeft) {
                        stone = 4;
                    } else if (!bottomRight &&topLeft) {
                        stone = 5;
                    } else if (!bottomLeft && topRight) {
                        stone = 2;
                    } else if (!topLeft && bottomRight) {
                        stone = 3;
                    }

                    // Removing the partial value opposite to what a tile holds empties it, so old
                    // 2 with a computed 4 becomes 0.
                    if( oldStone == 2 && stone == 4 ||
                        oldStone == 3 && stone == 5 ||
                        oldStone == 4 && stone == 2 ||
                        oldStone == 5 && stone == 3) {
                        stone = 0;
                    }
                }
                map.tiles[x][y].stone = stone;
            }
        });
        // Bodies and representation are rebuilt once, after every visited tile has been changed,
        // not once per tile.
        map.recreateBodies_();
        map.recreateRepresentation_();
    }

    public StoneMode(int toolId, Map map) {
        super("Stone", toolId);

        this.map = map;

        addCommand( Keys.SPACE, new Command() {
            @Override
            public void action() {
                act( true );
            }
        } );

        addCommand( Keys.DEL, new Command() {
            @Override
            public void action() {
                act( false );
            }
        } );
    }

    @Override public void update(float dTime, Camera camera) { pm.update( camera ); }
    @Override public Screen handleClick(Camera camera) { pm.add(); return null; }
    @Override public Screen handleRightClick(Camera camera) { pm.remove(); return null; }

    @Override
    public void drawScreenSpace( SpriteBatch sb, Camera camera  ) {
        super.drawScreenSpace( sb, camera );
    }

    @Override public void drawWorldSpace( SpriteBatch sb, Camera camera  ) {
        pm.draw( sb, camera );
    }
}
