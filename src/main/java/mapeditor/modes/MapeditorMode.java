/*
 * Base class of editor modes: each mode has a display name, a key that selects it, and a table of
 * key-bound commands that run when their key is released. Subclasses override the update, click
 * and draw hooks, which do nothing or return null here. drawScreenSpace draws the name and resets
 * the text cursor, after which subclasses call text to stack labelled values below it.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.util.HashMap;
import java.util.Map;

import utils.DrawUtils;
import utils.FontLoader;
import utils.InputUtils;
import utils.Screen;

public abstract class MapeditorMode {
    public interface Command {
        void action();
    }

    public MapeditorMode(final String name, final int key) {
        this.name = name;
        this.key = key;
    }

    protected void addCommand(final int key, final Command c) {
        // Registering a second command for the same key replaces the first.
        commands.put(key, c);
    }

    public void update(final float dTime, final Camera c) {}

    public void onEnter() {}
    public void onLeave() {}

    public void drawScreenSpace(final SpriteBatch sb, final Camera camera) {
        DrawUtils.drawText(sb, font, name, -Gdx.graphics.getWidth() / 2 + 10, Gdx.graphics.getHeight() / 2 - 25, BitmapFont.HAlignment.LEFT);
        // Each text call draws 20 px lower than the last: the name sits at height/2 - 25, the
        // first value at height/2 - 45 and the second at height/2 - 65.
        textY = 20;
    }

    public void drawWorldSpace(final SpriteBatch sb, final Camera camera) {}

    protected void text(final SpriteBatch sb, final String key, final String value) {
        font.draw(sb, key + ": " + value, -Gdx.graphics.getWidth() / 2 + 10 + textX, Gdx.graphics.getHeight() / 2 - 25 - textY);
        textY += 20;
    }

    protected void text(final SpriteBatch sb, final String key, final int value) {
        text(sb, key, String.valueOf(value));
    }

    /**
     * Booleans, floats and vectors arrive here boxed and are printed with String.valueOf.
     */
    protected void text(final SpriteBatch sb, final String key, final Object value) {
        text(sb, key, String.valueOf(value));
    }

    public int getKey() {
        return key;
    }

    public void handleKeys(Camera camera) {
        // HashMap iteration order is unspecified, so commands whose keys are released in the same
        // frame run in no fixed order.
        for (Map.Entry<Integer, Command> c : commands.entrySet()) {
            if (InputUtils.isKeyReleased(c.getKey())) {
                c.getValue().action();
            }
        }
    }

    public Screen handleClick(Camera camera) { return null; }
    public Screen handleRightClick(Camera camera) { return null; }
    public void handlePress(Camera camera) {}

    private final String name;
    private final int key;

    private float textY = 0;
    private float textX = 0;

    protected final BitmapFont font = FontLoader.load("04b03.ttf", 16);

    private final Map<Integer, Command> commands = new HashMap<>();
}
