/*
 * Builds a pipe from a chain of clicked points. Clicks add points to a ChainMaker, space assembles
 * a pipe from the chain, and escape drops the chain. Unlike the moving platform mode, the chain
 * maker is created with false, and the mode has no settings of its own to show beyond its name.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.Pipe;
import entities.factories.EntityAssembler;

import java.util.List;

import mapeditor.ChainMaker;

import servicelocator.SL;

import utils.Screen;

public class PipeMode extends MapeditorMode {
    public PipeMode(int key) {
        super("Pipe", key);

        addCommand(Input.Keys.SPACE, new Command() {
            @Override
            public void action() {
                // The first point serves as the pipe position and is also kept as the first point
                // of the path.
                List<Vector2> list = cm.act();
                SL.get(EntityAssembler.class).assemble(new Pipe.PipeData(list.get(0), 0, list.toArray(new Vector2[0])));
            }
        });
        addCommand(Input.Keys.ESCAPE, new Command() {
            @Override
            public void action() {
                cm.clear();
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
        cm.draw(sb, camera);
    }

    @Override
    public void drawScreenSpace(final SpriteBatch sb, final Camera camera) {
        super.drawScreenSpace(sb, camera);
    }

    private final ChainMaker cm = new ChainMaker(false);

}
