/*
 * Builds a moving platform from a chain of clicked points. Clicks add points to a ChainMaker,
 * space turns the chain into a platform, and escape drops the chain. Number keys adjust the
 * platform width and height in half-unit steps and toggle whether it starts active, and all three
 * values are shown on screen.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.MovingPlatform;
import entities.factories.EntityAssembler;

import java.util.List;

import mapeditor.ChainMaker;

import servicelocator.SL;

import utils.Screen;

public class MovingPlatformMode extends MapeditorMode {
    public MovingPlatformMode(int key) {
        super("Moving Platform", key);

        addCommand(Input.Keys.SPACE, new Command() {
            @Override
            public void action() {
                // The first point of the list doubles as the platform position, and the full list,
                // including that point, becomes the path.
                List<Vector2> list = cm.act();
                SL.get(EntityAssembler.class).assemble(new MovingPlatform.MovingPlatformData(list.get(0), new Vector2(sizeX, sizeY), list.toArray(new Vector2[0]), active, 0));
            }
        });
        addCommand(Input.Keys.ESCAPE, new Command() {
            @Override
            public void action() {
                cm.clear();
            }
        });
        addCommand(Input.Keys.NUM_2, new Command() {
            @Override
            public void action() {
                sizeX += 0.5f;
            }
        });
        // Key 1 shrinks and key 2 grows sizeX, and keys 3 and 4 do the same for sizeY. Shrinking
        // is clamped, so 0.5 minus 0.5 gives 0, which is raised back to 0.5, and sizes never drop
        // below half a unit.
        addCommand(Input.Keys.NUM_1, new Command() {
            @Override
            public void action() {
                sizeX -= 0.5f;
                sizeX = Math.max(sizeX, 0.5f);
            }
        });
        addCommand(Input.Keys.NUM_4, new Command() {
            @Override
            public void action() {
                sizeY += 0.5f;
            }
        });
        addCommand(Input.Keys.NUM_3, new Command() {
            @Override
            public void action() {
                sizeY -= 0.5f;
                sizeY = Math.max(sizeY, 0.5f);
            }
        });
        addCommand(Input.Keys.NUM_5, new Command() {
            @Override
            public void action() {
                active = !active;
            }
        });
    }

    @Override
    public void update(final float dTime, final Camera c) {
        cm.update(c);
    }

    @Override
    public Screen handleClick(final Camera c) {
        cm.add();
        return null;
    }

    @Override
    public void drawWorldSpace(final SpriteBatch sb, final Camera camera) {
        // Only the chain is drawn in world space.
        cm.draw(sb, camera);
    }

    @Override
    public void drawScreenSpace(final SpriteBatch sb, final Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "sizeX", sizeX);
        text(sb, "sizeY", sizeY);
        text(sb, "active", active);
    }

    private float sizeX = 2;
    private float sizeY = 1;
    private boolean active = true;

    private final ChainMaker cm = new ChainMaker(true);

}
