/*
 * Places a single grid-snapped line segment. update previews an endpoint constrained to four or
 * eight directions from start, add fixes start and then end, and remove undoes the latest point.
 * draw shows a yellow preview line, or the finished line in red.
 */
package mapeditor;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;

import utils.CardinalDirection8;
import utils.CardinalDirection8Utils;
import utils.Direction4;
import utils.Direction4Utils;

/**
 * A Line consists of two end-points
 *
 */
public class LineMaker {
	
	private final ShapeRenderer sr;
	private Vector2 start, end;
	private final boolean eightWay;
	/**
	 * Holds the snapped cursor; add copies it, so later updates do not move placed points.
	 */
	private final Vector2 curPos = new Vector2();
	
	public LineMaker(boolean eightWay){
		sr = new ShapeRenderer();
		this.eightWay = eightWay;
	}
	
	public void update(Camera c){
		Vector2 exactPos = c.getMouseLocationInWorldCoords(Camera.ConstraintSettings.ToGrid, Camera.ConstraintSettings.ToGrid);
		
		// Before start is placed, the cursor is followed directly with no direction constraint.
		if(start == null){
			curPos.set(exactPos);
		}else{
			int dx = (int)(exactPos.x - start.x);
			int dy = (int)(exactPos.y - start.y);
			// Example: start (2,2) and mouse (4,7) give dx 2, dy 5 and len 5, so an angle
			// resolving to Up or North yields (2,7).
			int len  = Math.max(Math.abs(dx), Math.abs(dy));
			float d = (float) Math.atan2(dy, dx);
			int x = (int) start.x;
			int y = (int) start.y;
			if(eightWay){
				CardinalDirection8 dir = CardinalDirection8Utils.discretizeDirection(d);
				switch(dir){
				case North:		y += len; break;
				case NorthEast:	y += len; x += len; break;
				case East:		x += len; break;
				case SouthEast:	x += len; y -= len; break;
				case South:		y -= len; break;
				case SouthWest:	x -= len; y -= len; break;
				case West:		x -= len; break;
				case NorthWest:	y += len; x -= len; break;
				default: break;
				}
			}else{
				Direction4 dir = Direction4Utils.discretizeDirection(d);
				switch(dir){
				case Up:	y += len; break;
				case Right:	x += len; break;
				case Down:	y -= len; break;
				case Left:	x -= len; break;
				default: break;
				}
			}
			curPos.set(x, y);
		}
	}
	
	/**
	 * Once start exists, each call replaces end, so clicking again repositions the far endpoint.
	 */
	public void add(){
		if(start == null){
			start = new Vector2(curPos);
		}else{
			end = new Vector2(curPos);
		}
	}
	
	public void remove(){
		if(end != null){
			end = null;
		}else if(start != null){
			start = null;
		}
	}
	
	public void draw(SpriteBatch sb, Camera camera){
		// The sprite batch is paused for the shape renderer and resumed afterward, so the caller's
		// batch must already be drawing.
		sb.end();
		sr.setProjectionMatrix(camera.getCombinedMatrix());
		sr.begin(ShapeRenderer.ShapeType.Line);
		sr.setColor(1, 0, 0, 1);
		// grid units are scaled by 8 to world coordinates
		if(start != null){
			if(end == null){
				sr.setColor(1, 1, 0, 1);
				sr.line(start.x * 8,
						start.y * 8,
						curPos.x * 8,
						curPos.y * 8);
			}else{
				sr.line(start.x * 8,
						start.y * 8,
						end.x * 8,
						end.y * 8);
			}
		}
		sr.end();
		sb.begin();
	}

	public Vector2 getStart() {
		return start;
	}

	/**
	 * Null until a second point has been added.
	 */
	public Vector2 getEnd() {
		return end;
	}
	
	public void clear(){
		end = null;
		start = null;
	}
}
