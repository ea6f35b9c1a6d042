/*
 * Wraps one shared, lazily created ShapeRenderer so shapes can be drawn in the middle of
 * SpriteBatch drawing. begin ends the batch and starts the renderer, end does the reverse, and the
 * drawing calls between them go to the same renderer. Those calls do not create it, so begin must
 * come first.
 */
package utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;

public class ShapeDrawer {
	private static ShapeRenderer sr;
	
	private static void setup() {
		if(sr == null) sr = new ShapeRenderer();
	}
	public static void begin(Matrix4 proj, SpriteBatch sb, ShapeRenderer.ShapeType type, Color color) {
		setup();
		sb.end();
		sr.setProjectionMatrix(proj);
		sr.begin(type);
		sr.setColor(color);
	}
	public static void end(SpriteBatch sb) {
		setup();
		sr.end();
		sb.begin();
	}
	public static void setColor(Color color) {
		sr.setColor(color);
	}
	public static void setColor(float r, float g, float b, float a) {
		sr.setColor(r, g, b, a);
	}
	public static void circle(float x, float y, float r) {
		sr.circle(x, y, r);
	}
	public static void line(float x1, float y1, float x2, float y2) {
		sr.line(x1, y1, x2, y2);
	}
	/**
	 * Flushes the current shapes and restarts with another shape type, keeping the projection
	 * matrix and color.
	 */
	public static void endBegin(ShapeRenderer.ShapeType type) {
		sr.end();
		sr.begin(type);
	}
	public static void rect(float x, float y, float w, float h) {
		sr.rect(x, y, w, h);
	}
	public static void box(float x, float y, float z, float width, float height, float depth) {
		sr.box(x, y, z, width, height, depth);
	}
}
