/*
 * Chooses a tileset index with the number keys and shows it on screen. Space applies the index to
 * the whole map and then rebuilds the map's bodies and representation.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import map.Map;

public class TilesetMode extends MapeditorMode {
    private int tileset = 0;

    public TilesetMode( int toolId, Map map ) {
        super("Tileset", toolId);

        addCommand( Keys.SPACE, new Command() {
            @Override public void action() {
                map.setTileset_(tileset);
                map.recreateBodies_();
                map.recreateRepresentation_();
            }
        } );

        addCommand( Keys.NUM_2, new Command() {
            @Override public void action() {
                tileset += 1;
            }
        } );

        addCommand( Keys.NUM_1, new Command() {
            @Override public void action() {
                tileset -= 1;
                // Key 1 lowers the index but clamps it at 0, while key 2 raises it with no upper
                // bound here.
                tileset = Math.max( 0, tileset );
            }
        } );
    }

    @Override public void drawScreenSpace( SpriteBatch sb, Camera camera  ) {
        super.drawScreenSpace( sb, camera );
        text( sb, "tileset", tileset );
    }
}
