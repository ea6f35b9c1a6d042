package map;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import physics.Simulator;
import physics.userdata.GroundUserData;
import physics.userdata.StoneUserData;

import rail.RailCart;
import rail.RailManager;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.Direction4;
import utils.FC;

import world.World;

import xml.IDocumentWrapper;
import xml.IElementWrapper;

/**
 * The tiles of a sector: their ground physics (solid and stone outlines, the rails walkers stand on) and, through
 * MapRepresentation, their blocks.
 * <p>
 * Tile (x, y) covers [x, x+1] x [y, y+1] in world units; y = 0 is the bottom row. Solid and stone codes: 0 empty,
 * 1 full, 2 no top-right, 3 no bottom-right, 4 no bottom-left, 5 no top-left.
 */
public class Map {
	public enum EdgeType {
		Solid, Backdrop, Stone
	}

	/**
	 * Indexed tiles[x][y], with x the column. All columns have the same length, since getHeight
	 * reads column 0.
	 */
	public Tile[][] tiles;
	public final World.SectorData sd;
	public String initialScript;
	public boolean dark;

	private MapRepresentation representation = null;
	private Body body = null;
	/** counts the rebuilds of the bodies, so that the rails of an older one remove themselves */
	private int bodyGeneration = 0;

	public Map(World.SectorData sd, Tile[][] tiles, String initialScript, boolean dark) {
		this(sd, tiles, initialScript, dark, true);
	}

	/** An empty map covering the whole sector, without physics: it is only written. */
	public Map(World.SectorData sd) {
		// The sector size in blocks times Block.SIZE gives the tile count.
		this(sd, createTiles(sd.w * Block.SIZE, sd.h * Block.SIZE, null, 0, 0), "", false, false);
	}

	private Map(World.SectorData sd, Tile[][] tiles, String initialScript, boolean dark, boolean withBodies) {
		this.sd = sd;
		this.tiles = tiles;
		this.initialScript = initialScript;
		this.dark = dark;
		if (withBodies) createBodies();
	}

	/** Creates w x h tiles, copied from old (moved by dx, dy) where it has them, empty elsewhere. */
	private static Tile[][] createTiles(int w, int h, Tile[][] old, int dx, int dy) {
		Tile[][] t = new Tile[w][h];
		for (int i = 0; i < w; i++) {
			for (int j = 0; j < h; j++) {
				// Every tile is new and only takes its values by setFrom, so the new array shares
				// no Tile with old.
				t[i][j] = new Tile(i, j, 0, 0, 0, 0, 0, 0, 0, 0, 0);
				// With dx = 1, new tile (1, 0) takes old (0, 0). Column 0 stays empty and the old
				// last column falls off.
				int oi = i - dx, oj = j - dy;
				if (old != null && oi >= 0 && oi < old.length && oj >= 0 && oj < old[0].length) {
					t[i][j].setFrom(old[oi][oj]);
				}
			}
		}
		return t;
	}

	// ---------------------------------------------------------------- sizes and queries

	public int getWidth() {
		return tiles.length;
	}

	public int getHeight() {
		return tiles[0].length;
	}

	public int getPixelWidth() {
		// Each tile is 8 pixels wide and high.
		return getWidth() * 8;
	}

	public int getPixelHeight() {
		return getHeight() * 8;
	}

	public int getBlockWidth() {
		// A partial block counts as a whole one.
		return (int) Math.ceil(getWidth() / (float) Block.SIZE);
	}

	public int getBlockHeight() {
		return (int) Math.ceil(getHeight() / (float) Block.SIZE);
	}

	public World.SectorData getSectorData() {
		return sd;
	}

	private boolean inRange(int x, int y) {
		return x >= 0 && x < getWidth() && y >= 0 && y < getHeight();
	}

	/**
	 * @param corner 0 top-right, 1 bottom-right, 2 bottom-left, 3 top-left
	 */
	public boolean isCornerFilled(int solid, int corner) {
		if (solid == 0) return false;
		if (solid == 1) return true;
		// 2..5 each lack one corner: 2 top-right (0), 3 bottom-right (1), 4 bottom-left (2), 5 top-left (3)
		return solid - 2 != corner;
	}

	private int getShape(int x, int y, EdgeType t) {
		// Any other EdgeType reads backdrop1.
		return t == EdgeType.Solid ? tiles[x][y].solid : t == EdgeType.Stone ? tiles[x][y].stone : tiles[x][y].backdrop1;
	}

	/**
	 * @return true if the given side of the tile borders on open space: the neighbour's side facing it is not full.
	 *         Off the map nothing is exposed.
	 */
	public boolean requiresEdge(int x, int y, Direction4 dir, EdgeType t) {
		// c1 and c2 are the neighbour's corners on the side it shares with this tile. For Up, the
		// tile above shares its bottom corners, 1 and 2.
		int nx = x, ny = y, c1, c2;
		if (dir == Direction4.Up) {
			ny++; c1 = 1; c2 = 2;
		} else if (dir == Direction4.Down) {
			ny--; c1 = 0; c2 = 3;
		} else if (dir == Direction4.Right) {
			nx++; c1 = 2; c2 = 3;
		} else {
			nx--; c1 = 0; c2 = 1;
		}
		// Nothing is exposed at the map border, so no edge is built there.
		if (!inRange(nx, ny)) return false;
		int n = getShape(nx, ny, t);
		return !(isCornerFilled(n, c1) && isCornerFilled(n, c2));
	}

	/**
	 * @return the kind of ground on top of the tile that can be walked on; None off the map and where there is none
	 */
	public RailCart.GroundType getGroundType(int x, int y) {
		if (!inRange(x, y)) return RailCart.GroundType.None;
		int s = tiles[x][y].solid;
		// Code 2 has its surface from top-left to bottom-right, code 5 from bottom-left to
		// top-right.
		if (s == 2) return RailCart.GroundType.LeftSlope;
		if (s == 5) return RailCart.GroundType.RightSlope;
		// Even ground needs a full top, codes 1, 3 or 4, that the tile above does not cover.
		if ((s == 1 || s == 3 || s == 4) && requiresEdge(x, y, Direction4.Up, EdgeType.Solid)) return RailCart.GroundType.Even;
		return RailCart.GroundType.None;
	}

	public int getSolid_(int x, int y) {
		return tiles[x][y].solid;
	}

	public int getTileset_(int x, int y) {
		return tiles[x][y].tileset;
	}

	public int getVariation_(int x, int y) {
		return tiles[x][y].variation;
	}

	// ---------------------------------------------------------------- editing

	public void setTileset_(int ts) {
		for (Tile[] column : tiles)
			for (Tile t : column)
				t.tileset = ts;
	}

	public void setVariation_(int x, int y, int v) {
		tiles[x][y].variation = v;
	}

	public void setBackdrop1_(int x, int y, int v) {
		tiles[x][y].backdrop1 = v;
	}

	public void setBackdrop2_(int x, int y, int v) {
		tiles[x][y].backdrop2 = v;
	}

	public void setBackdrop3_(int x, int y, int v) {
		tiles[x][y].backdrop3 = v;
	}

	public void setBackdrop4_(int x, int y, int v) {
		tiles[x][y].backdrop4 = v;
	}

	private void resize(int w, int h, int dx, int dy) {
		// A size under one block in either direction is ignored. A smaller size drops the
		// rightmost or topmost tiles.
		if (w < Block.SIZE || h < Block.SIZE) return;
		tiles = createTiles(w, h, tiles, dx, dy);
		recreateBodies_();
		recreateRepresentation_();
	}

	/** Adds a block of tiles on the right. */
	public void increaseWidth_() {
		resize(getWidth() + Block.SIZE, getHeight(), 0, 0);
	}

	public void decreaseWidth_() {
		resize(getWidth() - Block.SIZE, getHeight(), 0, 0);
	}

	/** Adds a block of tiles on the top. */
	public void increaseHeight_() {
		resize(getWidth(), getHeight() + Block.SIZE, 0, 0);
	}

	public void decreaseHeight_() {
		resize(getWidth(), getHeight() - Block.SIZE, 0, 0);
	}

	/** Moves all tiles one to the right. */
	public void moveRight_() {
		resize(getWidth(), getHeight(), 1, 0);
	}

	public void moveLeft_() {
		resize(getWidth(), getHeight(), -1, 0);
	}

	public void moveUp_() {
		resize(getWidth(), getHeight(), 0, 1);
	}

	public void moveDown_() {
		resize(getWidth(), getHeight(), 0, -1);
	}

	/** Moves the w x h tiles at (x, y) by (dx, dy); the tiles they leave become empty. */
	private void move(int x, int y, int w, int h, int dx, int dy) {
		// box(i, j) holds a copy of tile (x + i, y + j), made before anything changes, so source
		// and target may overlap. The region must lie inside the map.
		Tile[][] box = createTiles(w, h, tiles, -x, -y);
		Tile empty = new Tile(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		for (int i = x; i < x + w; i++)
			for (int j = y; j < y + h; j++)
				tiles[i][j].setFrom(empty);
		for (int i = 0; i < w; i++)
			for (int j = 0; j < h; j++)
				if (inRange(x + i + dx, y + j + dy))
					tiles[x + i + dx][y + j + dy].setFrom(box[i][j]);
		recreateBodies_();
		recreateRepresentation_();
	}

	public void moveRight_(int x, int y, int w, int h) {
		move(x, y, w, h, 1, 0);
	}

	public void moveLeft_(int x, int y, int w, int h) {
		move(x, y, w, h, -1, 0);
	}

	public void moveUp_(int x, int y, int w, int h) {
		move(x, y, w, h, 0, 1);
	}

	public void moveDown_(int x, int y, int w, int h) {
		move(x, y, w, h, 0, -1);
	}

	// ---------------------------------------------------------------- physics

	/** Rebuilds the ground after the tiles changed. */
	public void recreateBodies_() {
		if (body != null) {
			// The rails of the old body go away with it: bumping the generation makes their remove
			// callbacks return true.
			SL.get(Simulator.class).destroyBody(body, true);
		}
		bodyGeneration++;
		createBodies();
	}

	private void createBodies() {
		// The body sits at the origin, so tile coordinates are world coordinates.
		body = Box2DUtils.createBody(new Vector2(), BodyDef.BodyType.StaticBody, 0, true);
		FC[] all = FC.values();
		for (int i = 0; i < getWidth(); i++) {
			for (int j = 0; j < getHeight(); j++) {
				for (Vector2[] edge : getEdges(i, j, tiles[i][j].solid, EdgeType.Solid)) {
					Box2DUtils.createChainFixture(body, edge, 0, 1f, FC.Solid, all, false, new GroundUserData() {});
				}
				for (Vector2[] edge : getEdges(i, j, tiles[i][j].stone, EdgeType.Stone)) {
					Box2DUtils.createChainFixture(body, edge, 0, 0, FC.Stone, new FC[] {}, true, new StoneUserData() {});
				}
			}
		}
		createRails();
	}

	/**
	 * @param t Solid for the ground, Stone for stone
	 * @return the outline edges of the shape of tile (x, y)
	 */
	private List<Vector2[]> getEdges(int x, int y, int shape, EdgeType t) {
		List<Vector2[]> l = new ArrayList<>();
		if (shape == 0) return l;
		Vector2 tr = new Vector2(x + 1, y + 1), br = new Vector2(x + 1, y), bl = new Vector2(x, y), tl = new Vector2(x, y + 1);
		// Slope tiles get their diagonal: 2 and 4 run from top-left to bottom-right, 3 and 5 from
		// bottom-left to top-right.
		if (shape == 2 || shape == 4) l.add(new Vector2[] { tl, br });
		if (shape == 3 || shape == 5) l.add(new Vector2[] { bl, tr });
		Direction4[] dirs = { Direction4.Up, Direction4.Right, Direction4.Down, Direction4.Left };
		Vector2[][] sides = { { tl, tr }, { br, tr }, { bl, br }, { bl, tl } };
		// the corners of each side, as isCornerFilled numbers them
		int[][] corners = { { 3, 0 }, { 1, 0 }, { 2, 1 }, { 2, 3 } };
		for (int k = 0; k < 4; k++) {
			// A side is outlined only if both its corners are filled and it borders open space.
			if (!isCornerFilled(shape, corners[k][0]) || !isCornerFilled(shape, corners[k][1])) continue;
			if (requiresEdge(x, y, dirs[k], t)) l.add(sides[k]);
		}
		return l;
	}

	/** Adds the walkable tops of the tiles to the RailManager, joined into rails from left to right. */
	private void createRails() {
		// Maps a rail's current end point to that rail, so a tile starting there extends it.
		// Vector2 keys compare by value. With columns in order, even tiles at (3, 5) and (4, 5)
		// join into one rail (3, 6), (4, 6), (5, 6). Removing the key lets only the first tile
		// found starting at a point continue that rail.
		java.util.Map<Vector2, List<Vector2>> endingAt = new HashMap<>();
		List<List<Vector2>> rails = new ArrayList<>();
		for (int i = 0; i < getWidth(); i++) {
			for (int j = 0; j < getHeight(); j++) {
				RailCart.GroundType gt = getGroundType(i, j);
				if (gt == RailCart.GroundType.None) continue;
				Vector2 start = new Vector2(i, gt == RailCart.GroundType.RightSlope ? j : j + 1);
				Vector2 end = new Vector2(i + 1, gt == RailCart.GroundType.LeftSlope ? j : j + 1);
				List<Vector2> rail = endingAt.remove(start);
				if (rail == null) {
					rail = new LinkedList<>();
					rail.add(start);
					rails.add(rail);
				}
				rail.add(end);
				endingAt.put(end, rail);
			}
		}
		RailManager rm = SL.get(RailManager.class);
		// Each rail set keeps the generation it was built in.
		final int generation = bodyGeneration;
		RailManager.IRemoveCallback rrc = new RailManager.IRemoveCallback() {
			@Override
			public boolean shouldBeRemoved() {
				return generation != bodyGeneration;
			}
		};
		for (List<Vector2> l : rails) {
			RailManager.RailCandidate rc = rm.new RailCandidate(l, true, true, rrc);
			// Once the RailManager is hardened, rails must go in as late candidates.
			if (rm.isHardened()) rm.addLateCandidate(rc);
			else rm.addCandidate(rc);
		}
	}

	// ---------------------------------------------------------------- representation

	public void recreateRepresentation_() {
		// The next load builds the representation anew from the tiles.
		unload();
	}

	/** @return true only on the call that actually loaded the blocks */
	public boolean load(SpriteBatch sb) {
		if (representation == null) representation = new MapRepresentation(this);
		return representation.load(sb);
	}

	public void finish() {
		// Valid only after load; until then the representation is null.
		representation.finish();
	}

	public void drawBack(SpriteBatch sb, Camera c) {
		representation.drawBack(sb, c);
	}

	public void drawFront(SpriteBatch sb, Camera c) {
		representation.drawFront(sb, c);
	}

	/** Releases the representation with the images it is drawn from; the next draw makes a new one. */
	public void unload() {
		if (representation != null) representation.dispose();
		representation = null;
	}

	/** The blocks' textures may be lost; they are loaded again on the next draw. */
	public void onPause() {
		if (representation != null) representation.unload();
	}

	// ---------------------------------------------------------------- persistence

	/** Writes the m.xml content that MapParser reads: rows of digits, top row first. */
	public void serialize(IDocumentWrapper doc, IElementWrapper root) {
		root.setAttribute("initialScript", initialScript);
		root.setAttribute("dark", Boolean.toString(dark));
		String[] names = { "tiles", "stone", "set", "backdrop1", "backdrop2", "backdrop3", "backdrop4" };
		for (int k = 0; k < names.length; k++) {
			StringBuilder sb = new StringBuilder("\n");
			// j runs downward, so the top row is written first.
			for (int j = getHeight() - 1; j >= 0; j--) {
				for (int i = 0; i < getWidth(); i++) {
					Tile t = tiles[i][j];
					int[] v = { t.solid, t.stone, t.tileset, t.backdrop1, t.backdrop2, t.backdrop3, t.backdrop4 };
					// Values are appended without separators, so each stays one digit per tile
					// only while it is below 10.
					sb.append(v[k]);
					// The set rows hold two digits per tile, the tileset and then the variation.
					// Tileset 1 with variation 3 gives 13.
					if (k == 2) sb.append(t.variation);
				}
				sb.append('\n');
			}
			IElementWrapper e = doc.createElement(names[k]);
			e.setTextContent(sb.toString());
			root.appendChild(e);
		}
	}
}
