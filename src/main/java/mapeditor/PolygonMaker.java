/*
 * Turns a sequence of clicked grid points into a closed polygon and applies it to map tiles.
 * update snaps the mouse to the grid and, once a vertex exists, constrains the pending point curP
 * to a straight or 45-degree line from the last vertex; add commits curP and remove undoes the
 * last vertex. draw shows the committed edges and the pending segment. act does nothing until the
 * last vertex returns to the first; it then samples every tile in the polygon's bounding box,
 * hands the touched tiles to the callback, and clears the vertices.
 */
package mapeditor;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;

import java.util.Stack;

import map.Map;

import utils.CardinalDirection8;
import utils.CardinalDirection8Utils;
import utils.Direction4;
import utils.Direction4Utils;
import utils.MathUtils;

public class PolygonMaker {
	/**
	 * Each flag tells whether one quadrant-centre sample of tile (x, y) lies inside the polygon:
	 * bottom-left (x+0.25, y+0.25), bottom-right, top-right and top-left, in that order.
	 */
	public interface IPerTileCallback {
		void act(boolean bl, boolean br, boolean tr, boolean tl, int x, int y);
	}

	/**
	 * Committed vertices in click order, stored with integer coordinates; when closed, the last
	 * entry equals the first.
	 */
	private Stack<Vector2> positions = new Stack<>();
	private final ShapeRenderer sr = new ShapeRenderer();
	/**
	 * Pending next vertex, recomputed on every update and only stored when add is called.
	 */
	private final Vector2 curP = new Vector2();
	/**
	 * True allows diagonal edges (8 directions); false restricts edges to horizontal and vertical.
	 */
	private final boolean eightWay;

	public PolygonMaker(boolean eightWay) {
		this.eightWay = eightWay;
	}

	public void act(Map map, IPerTileCallback cb) {
		// Fewer than three entries cannot form a closed outline, so nothing is applied.
		if(positions.size() <= 2)
			return;
		// An unclosed outline is left untouched, so the user can keep adding vertices.
		if(! positions.peek().epsilonEquals(positions.get(0), 0.00001f))
			return;

		// actually create the polygon
		int lx = Integer.MAX_VALUE;
		int rx = Integer.MIN_VALUE;
		int by = Integer.MAX_VALUE;
		int ty = Integer.MIN_VALUE;
		for(Vector2 p : positions) {
			if(p.x < lx) lx = (int)p.x;
			if(p.x > rx) rx = (int)p.x;
			if(p.y < by) by = (int)p.y;
			if(p.y > ty) ty = (int)p.y;
		}

		// rx and ty are exclusive tile bounds, so they may equal the map size. A flat or
		// out-of-map box skips the fill and keeps the vertices. Example:
		// (1,1),(4,1),(4,3),(1,3),(1,1) visits x 1..3 and y 1..2.
		if(lx < rx && by < ty && lx >= 0 && rx <= map.tiles.length && by >= 0 && ty <= map.tiles[0].length) {
			for(int x = lx; x < rx; x++)
				for(int y = by; y < ty; y++) {
					boolean bl = MathUtils.pointInPolygon(x + 0.25f, y + 0.25f, positions);
					boolean br = MathUtils.pointInPolygon(x + 0.75f, y + 0.25f, positions);
					boolean tr = MathUtils.pointInPolygon(x + 0.75f, y + 0.75f, positions);
					boolean tl = MathUtils.pointInPolygon(x + 0.25f, y + 0.75f, positions);
					// Tiles with no sample inside the polygon are skipped.
					if(bl || br || tr || tl)
						cb.act(bl, br, tr, tl, x, y);
				}
			// Vertices are discarded only after a successful fill, ready for the next polygon.
			positions.clear();
		}
	}

	public void update(Camera c) {
		Vector2 exactPos = c.getMouseLocationInWorldCoords(Camera.ConstraintSettings.ToGrid, Camera.ConstraintSettings.ToGrid);
		// Before the first vertex, the pending point simply follows the snapped mouse.
		if(positions.isEmpty())
			curP.set(exactPos);
		else {
			// The offsets are truncated, and len is the larger of the two, so the new point lies
			// len steps along the chosen direction. Example: last (2,2), mouse (5,6) gives len 4.
			int dx = (int)(exactPos.x - positions.peek().x);
			int dy = (int)(exactPos.y - positions.peek().y);
			int len = Math.max(Math.abs(dx), Math.abs(dy));
			// The angle of the offset, in radians, is what the Utils classes reduce to a single
			// direction.
			float d = (float)Math.atan2(dy, dx);
			int x = (int)positions.peek().x;
			int y = (int)positions.peek().y;
			if(eightWay) {
				CardinalDirection8 dir = CardinalDirection8Utils.discretizeDirection(d);
				switch (dir) {
					case North:
						y += len;
						break;
					case NorthEast:
						// Diagonals move len on both axes, so a diagonal edge always runs at
						// exactly 45 degrees.
						y += len;
						x += len;
						break;
					case East:
						x += len;
						break;
					case SouthEast:
						x += len;
						y -= len;
						break;
					case South:
						y -= len;
						break;
					case SouthWest:
						x -= len;
						y -= len;
						break;
					case West:
						x -= len;
						break;
					case NorthWest:
						y += len;
						x -= len;
						break;
				}
			} else {
				Direction4 dir = Direction4Utils.discretizeDirection(d);
				switch (dir) {
					case Up:
						y += len;
						break;
					case Right:
						x += len;
						break;
					case Down:
						y -= len;
						break;
					case Left:
						x -= len;
						break;
				}
			}
			curP.set(x, y);
		}
	}

	public void add() {
		// A click on the current last vertex is ignored, so consecutive duplicates never enter the
		// stack.
		if(positions.isEmpty() || ! positions.peek().epsilonEquals(curP, 0.00001f))
			positions.add(new Vector2((int)curP.x, (int)curP.y));
	}

	public void remove() {
		if(! positions.isEmpty())
			positions.pop();
	}

	public void draw(SpriteBatch sb, Camera camera) {
		// The caller's SpriteBatch is ended so the ShapeRenderer can draw, then restarted, so the
		// batch is left begun as it was received.
		sb.end();
		sr.setProjectionMatrix(camera.getCombinedMatrix());
		sr.begin(ShapeRenderer.ShapeType.Line);
		// Committed edges are drawn red and the pending segment yellow, with all coordinates
		// multiplied by 8.
		sr.setColor(1, 0, 0, 1);
		Vector2 last = null;
		for(Vector2 p : positions) {
			if(last != null)
				sr.line(last.x * 8, last.y * 8, p.x * 8, p.y * 8);
			last = p;
		}
		if(last != null) {
			sr.setColor(1, 1, 0, 1);
			sr.line(last.x * 8, last.y * 8, curP.x * 8, curP.y * 8);
		}
		sr.end();
		sb.begin();
	}

	public Vector2[] getVertices() {
		// Returns a new array holding the same Vector2 objects as the stack.
		return positions.toArray(new Vector2[0]);
	}

	/**
	 * Drops the outline without applying it.
	 */
	public void clear() {
		positions.clear();
	}
}
