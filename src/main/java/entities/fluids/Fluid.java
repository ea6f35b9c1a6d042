package entities.fluids;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import map.Map;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementArray;
import org.simpleframework.xml.ElementList;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MathUtils;
import utils.VisualArea;

/** A pool of fluid: a polygon (world coordinates) of sensors. Tells the swimmers (fixtures whose user data is an
 *  ISwimmer) when they enter and leave it. Drawn as a translucent fill of the open space in the polygon, in front of
 *  the map, with a brighter line along its surfaces.
 */
public abstract class Fluid<D extends Fluid.FluidData> extends Entity<D> {

	/** A stretch of the fluid's top where it meets the air, in whole tiles. */
	public static class Surface {
		@Attribute(name="startX") public int startX;
		@Attribute(name="endX") public int endX;
		@Attribute(name="y") public int y;

		public Surface() {
		}
	}

	/** Polygon and surfaces of a fluid; the position is the middle of the polygon's bounds. */
	public static class FluidData extends EntityData {
		@ElementArray(name="vertices") protected final Vector2[] vertices;
		@ElementList(name="surfaces") protected final List<Surface> surfaces;

		public FluidData(Vector2[] vertices, long sid, List<Surface> surfaces) {
			super(getCenter(vertices), sid);
			this.vertices = vertices;
			this.surfaces = new ArrayList<Surface>(surfaces);
		}

		private static Vector2 getCenter(Vector2[] vertices) {
			float[] b = getBounds(vertices);
			return new Vector2((b[0] + b[1]) / 2, (b[2] + b[3]) / 2);
		}
	}

	/** @return minX, maxX, minY, maxY */
	private static float[] getBounds(Vector2[] vertices) {
		float[] b = {Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE};
		for (Vector2 v : vertices) {
			b[0] = Math.min(b[0], v.x);
			b[1] = Math.max(b[1], v.x);
			b[2] = Math.min(b[2], v.y);
			b[3] = Math.max(b[3], v.y);
		}
		return b;
	}


	/******************
	 *  Representation 
	 ******************/
	private class FluidRepresentation extends Entity.Representation {

		public FluidRepresentation() {
			float[] b = getBounds(d.vertices);
			this.visualArea = new VisualArea(new VisualArea.IPositionCallback() {
				public float getY() {
					return d.position.y;
				}
				public float getX() {
					return d.position.x;
				}
			}, b[1] - b[0], b[3] - b[2]);
		}

		@Override public void drawFront(SpriteBatch sb, Camera c) {
			super.drawFront(sb, c);
			Texture dot = DrawUtils.getDot();
			sb.setColor(fillColor);
			for (Vector2 cell : cells) {
				DrawUtils.drawStretched(sb, dot, cell.x * 8, cell.y * 8, 4, 4);
			}
			sb.setColor(surfaceColor);
			for (Surface s : d.surfaces) {
				DrawUtils.drawStretched(sb, dot, s.startX * 8, s.y * 8 - 1, (s.endX - s.startX) * 8, 1);
			}
			sb.setColor(Color.WHITE);
		}
	}


	/**********************
	 *  Actual class stuff. 
	 **********************/
	/** The sensor fixtures, one per convex part of the polygon. */
	protected final List<Fixture> fixtures = new ArrayList<Fixture>();
	/** Swimmers in the fluid, with the number of parts they touch. */
	private final HashMap<ISwimmer, Integer> swimmers = new HashMap<ISwimmer, Integer>();
	/** Lower left corners of the quarter tiles to fill: open space inside the polygon. */
	private final List<Vector2> cells = new ArrayList<Vector2>();
	private final Map map;
	private final Color fillColor, surfaceColor;

	public Fluid(D d, Map map, Color fillColor, Color surfaceColor) {
		super(d, null);
		this.map = map;
		this.fillColor = fillColor;
		this.surfaceColor = surfaceColor;
		setRepresentation(new FluidRepresentation());

		for (Vector2[] part : MathUtils.convexifyPolygon(d.vertices.clone())) {
			Vector2[] local = new Vector2[part.length];
			for (int i = 0; i < part.length; i++) {
				local[i] = new Vector2(part[i].x - d.position.x, part[i].y - d.position.y);
			}
			Fixture f = Box2DUtils.createPolygonFixture(body, local, 0, 0, FC.Fluid,
					new FC[]{FC.Hero, FC.Worm, FC.Chunk}, true, this);
			fixtures.add(f);
			SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<ISwimmer>(f, ISwimmer.class) {
				@Override public boolean removeMe() {
					return false;
				}

				@Override public void onBegin(Contact c, Fixture fixtureA, Fixture fixtureB, ISwimmer e) {
					super.onBegin(c, fixtureA, fixtureB, e);
					Integer n = swimmers.get(e);
					swimmers.put(e, n == null ? 1 : n + 1);
					if (n == null) {
						e.setFluid(Fluid.this);
					}
				}

				@Override public void onEnd(Contact c, Fixture fixtureA, Fixture fixtureB, ISwimmer e) {
					super.onEnd(c, fixtureA, fixtureB, e);
					Integer n = swimmers.get(e);
					if (n == null) {
						return;
					}
					if (n > 1) {
						swimmers.put(e, n - 1);
					} else {
						swimmers.remove(e);
						e.setFluid(null);
					}
				}
			});
		}
		findCells();
	}

	/** @return true if the point (world coordinates) is inside the fluid */
	public boolean isIn(float x, float y) {
		return MathUtils.pointInPolygon(x, y, d.vertices);
	}

	/** Finds the quarter tiles whose middle is inside the polygon and not in a solid part of the map. */
	private void findCells() {
		cells.clear();
		float[] b = getBounds(d.vertices);
		for (int x = (int) Math.floor(b[0]); x < b[1]; x++) {
			for (int y = (int) Math.floor(b[2]); y < b[3]; y++) {
				// corners: 0 top-right, 1 bottom-right, 2 bottom-left, 3 top-left
				for (int corner = 0; corner < 4; corner++) {
					float cx = x + (corner < 2 ? 0.75f : 0.25f);
					float cy = y + (corner == 0 || corner == 3 ? 0.75f : 0.25f);
					if (isIn(cx, cy) && !isSolid(x, y, corner)) {
						cells.add(new Vector2(cx - 0.25f, cy - 0.25f));
					}
				}
			}
		}
	}

	private boolean isSolid(int x, int y, int corner) {
		return x >= 0 && y >= 0 && x < map.getWidth() && y < map.getHeight()
				&& map.isCornerFilled(map.tiles[x][y].solid, corner);
	}

	@Override protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
	}

	@Override public void move_(float dx, float dy) {
		super.move_(dx, dy);
		for (Vector2 v : d.vertices) {
			v.add(dx, dy);
		}
		for (Surface s : d.surfaces) {
			s.startX += Math.round(dx);
			s.endX += Math.round(dx);
			s.y += Math.round(dy);
		}
		findCells();
	}

	@Override public boolean isDead() {
		return false;
	}
}
