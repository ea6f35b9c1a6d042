/*
 * Assigns a variation number to every map tile inside a polygon drawn with a PolygonMaker. Clicks
 * add polygon points and right clicks remove them, and the number keys change the number. Space
 * applies the number to each tile the maker visits, then rebuilds only the map's representation
 * and leaves its bodies as they are.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import map.Map;

import mapeditor.PolygonMaker;

import utils.Screen;

public class VariationMode extends MapeditorMode {
    private final Map map;
    private final PolygonMaker pm = new PolygonMaker(false);
    private int variation = 0;

    private void act() {
        pm.act(map, new PolygonMaker.IPerTileCallback() {
            @Override public void act(boolean bottomLeft, boolean bottomRight, boolean topRight, boolean topLeft, int x, int y) {
                // The four corner flags are ignored, so every tile the maker reports gets the
                // value, however little of it is covered.
                map.setVariation_(x, y, variation);
            }
        });
        map.recreateRepresentation_();
    }

    public VariationMode( int toolId, Map map ) {
        super("Variation", toolId);

        this.map = map;

        addCommand( Keys.SPACE, new Command() {
            @Override
            public void action() {
                act();
            }
        } );

        addCommand( Keys.NUM_1, new Command() {
            @Override
            public void action() {
                variation += 1;
            }
        } );

        addCommand( Keys.NUM_2, new Command() {
            @Override
            public void action() {
                variation -= 1;
                // Here key 1 raises and key 2 lowers, clamped at 0, which is the reverse of the
                // key layout in TilesetMode.
                variation = Math.max( 0, variation );
            }
        } );
    }

    @Override public void update(float dTime, Camera camera) { pm.update( camera ); }
    @Override public Screen handleClick(Camera camera) { pm.add(); return null; }
    @Override public Screen handleRightClick(Camera camera) { pm.remove(); return null; }

    @Override
    public void drawScreenSpace( SpriteBatch sb, Camera camera  ) {
        super.drawScreenSpace( sb, camera );
        text( sb, "Variation", variation );
    }

    @Override public void drawWorldSpace( SpriteBatch sb, Camera camera  ) {
        pm.draw( sb, camera );
    }
}
