/*
 * Builds an axis-aligned box from two grid points placed one at a time, then reports its size,
 * center and corners or shifts it. set and unset add and remove corners in order. draw outlines
 * the box in red; while only one corner is placed, it uses the caller's cursor position as the
 * other corner.
 */
package mapeditor;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;

import utils.ShapeDrawer;

/**
 * Represented by two points
 *
 */
public class BoxMaker {
	private Vector2 p1, p2;
	
	public BoxMaker(){
	}
	
	/**
	 * The first call fixes p1, and every later call replaces p2, so clicking again moves only the
	 * second corner.
	 */
	public void set(Vector2 p){
		if(p1 == null){
			p1 = new Vector2(p);
		}else{
			p2 = new Vector2(p);
		}
	}
	
	/**
	 * Removes the most recently placed corner, p2 before p1.
	 */
	public void unset(){
		if(p2 != null){
			p2 = null;
		}else if(p1 != null){
			p1 = null;
		}
	}
	
	public void clear(){
		p2 = null;
		p1 = null;
	}
	
	public boolean isFinished(){
		return ((p1 != null) && (p2 != null));
	}
	
	public Vector2 getSize(){
		assert(isFinished());
		return new Vector2(Math.abs(p1.x - p2.x), Math.abs(p1.y - p2.y));
	}
	
	public Vector2 getCenter(){
		assert(isFinished());
		return new Vector2((p1.x + p2.x)/2, (p1.y + p2.y)/2);
	}
	
	public void draw(SpriteBatch sb, Camera camera, Vector2 curPos){
		if(p1 != null){
			// Example: p1=(3,5) with cursor (1,2) gives x=1, y=2, width 2 and height 3, drawn as
			// the rectangle (8,16,16,24).
			Vector2 t = (p2 != null) ? p2 : curPos;
			ShapeDrawer.begin(camera.getCombinedMatrix(), sb, ShapeRenderer.ShapeType.Line, Color.RED);
			float x = Math.min(p1.x, t.x);
			float y = Math.min(p1.y, t.y);
			float width = Math.abs(p1.x - t.x);
			float height = Math.abs(p1.y - t.y);
			// grid units are scaled by 8 to world coordinates
			ShapeDrawer.rect(
					x * 8,
					y * 8,
					width * 8,
					height * 8);
			ShapeDrawer.end(sb);
		}
	}

	public Vector2 getBottomLeft() {
		assert(isFinished());
		return new Vector2(Math.min(p1.x, p2.x), Math.min(p1.y, p2.y));
	}
	
	public Vector2 getTopRight() {
		assert(isFinished());
		return new Vector2(Math.max(p1.x, p2.x), Math.max(p1.y, p2.y));
	}

	/**
	 * Both corners shift by the same whole-unit offset, so size is unchanged.
	 */
	public void move(int dx, int dy) {
		assert(isFinished());
		p1.x += dx;
		p2.x += dx;
		p1.y += dy;
		p2.y += dy;
	}
}
