/*
 * Collects a polyline of grid vertices on a stack while the mouse previews the next segment.
 * update snaps the cursor to a point reached from the newest vertex along one of four or eight
 * directions. add pushes that point and remove pops the newest one. draw shows placed segments in
 * red and the pending one in yellow. act hands over the vertices and empties the stack.
 */
package mapeditor;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;

import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import utils.CardinalDirection8;
import utils.CardinalDirection8Utils;
import utils.Direction4;
import utils.Direction4Utils;

/**
 * A Chain consists of line segments between points
 *
 */
public class ChainMaker {
	/**
	 * The newest vertex is on top, and iteration runs oldest to newest, which is the order in
	 * which segments are drawn and returned.
	 */
	private Stack<Vector2> positions;
	private final ShapeRenderer sr;
	private final Vector2 curP;
	private final boolean eightWay; 
	
	public ChainMaker(boolean eightWay){
		positions = new Stack<Vector2>();
		sr = new ShapeRenderer();
		curP = new Vector2();
		this.eightWay = eightWay;
	}
	
	public List<Vector2> act(){
		List<Vector2> tmp = new LinkedList<Vector2>(positions);
		positions.clear();
		return tmp;
	}
	
	public void update(Camera c){
		Vector2 exactPos = c.getMouseLocationInWorldCoords(Camera.ConstraintSettings.ToGrid, Camera.ConstraintSettings.ToGrid);
		
		if(positions.isEmpty()){
			curP.set(exactPos);
		}else{
			// Offsets are truncated toward zero by the int cast, so fractional differences are
			// dropped.
			int dx = (int)(exactPos.x - positions.peek().x);
			int dy = (int)(exactPos.y - positions.peek().y);
			// Length is the larger axis offset. Example: last vertex (0,0) and mouse (3,1) give
			// len 3, landing at (3,0) if the angle resolves to East or at (3,3) if it resolves to
			// NorthEast.
			int len  = Math.max(Math.abs(dx), Math.abs(dy));
			float d = (float) Math.atan2(dy, dx);
			int x = (int) positions.peek().x;
			int y = (int) positions.peek().y;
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
			curP.set(x, y);
		}
	}
	
	public void add(){
		// Skips a point equal to the newest vertex, so repeated clicks add no zero-length segment.
		if(positions.isEmpty() || !positions.peek().epsilonEquals(curP, .00001f)){
			positions.add(new Vector2((int)curP.x, (int)curP.y));
		}
	}
	
	public void remove(){
		if(!positions.isEmpty()){
			positions.pop();
		}
	}
	
	public void draw(SpriteBatch sb, Camera camera){
		// The batch is ended and restarted around the shape renderer, so it must already be
		// drawing when this is called.
		sb.end();
		sr.setProjectionMatrix(camera.getCombinedMatrix());
		sr.begin(ShapeRenderer.ShapeType.Line);
		sr.setColor(1, 0, 0, 1);
		Vector2 last = null;
		// grid units are scaled by 8 to world coordinates
		for(Vector2 p : positions){
			if(last != null){
				sr.line(last.x * 8,
						last.y * 8,
						p.x * 8,
						p.y * 8);
			}
			last = p;
		}
		if(last != null){
			sr.setColor(1, 1, 0, 1);
			sr.line(last.x * 8,
					last.y * 8,
					curP.x * 8,
					curP.y * 8);
		}
		
		sr.end();
		sb.begin();
	}

	public Vector2[] getVertices() {
		return positions.toArray(new Vector2[0]);
	}

	public void clear() {
		positions.clear();
		
	}
}
