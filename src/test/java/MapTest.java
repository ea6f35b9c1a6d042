import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import java.lang.reflect.Method;
import java.util.LinkedList;

import map.Block;

import map.Map;
import map.Tile;

import org.junit.Test;

import persistence.sectors.MapParser;
import persistence.sectors.MapSerializer;

import physics.Simulator;
import physics.userdata.StoneUserData;

import rail.Rail;
import rail.RailCart;
import rail.RailManager;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.Debug;
import utils.Direction4;
import utils.FC;

import world.World;

public class MapTest extends GdxTest {
	private static void registerPhysics() {
		SL.clear();
		SL.register(Simulator.class, new Simulator());
		SL.register(RailManager.class, new RailManager());
		SL.harden();
	}

	@Test
	public void aMapSurvivesWritingAndReadingBack() throws Throwable {
		onGL(() -> {
			registerPhysics();
			World.SectorData sd = new World.SectorData(801, 800, 1, 1);
			Map map = new Map(sd);
			map.initialScript = "intro";
			map.dark = true;
			Tile t = map.tiles[3][0];
			t.solid = 5;
			t.stone = 1;
			t.tileset = 3;
			t.variation = 1;
			t.backdrop1 = 1;
			t.backdrop4 = 2;
			map.tiles[62][62].solid = 1;
			new MapSerializer(sd.getFoldername(), map, ar.createXMLWriter()).write(Debug.ABSOLUTE_SECTOR_PATH, true);

			MapParser mp = new MapParser(ar.createXMLReader());
			mp.read(sd.getFoldername());
			Map read = mp.createMap(sd);
			assertEquals(63, read.getWidth());
			assertEquals(63, read.getHeight());
			assertEquals("intro", read.initialScript);
			assertTrue(read.dark);
			Tile r = read.tiles[3][0];
			assertEquals(5, r.solid);
			assertEquals(1, r.stone);
			assertEquals(3, r.tileset);
			assertEquals(1, r.variation);
			assertEquals(1, r.backdrop1);
			assertEquals(2, r.backdrop4);
			assertEquals(1, read.tiles[62][62].solid);
			assertEquals(0, read.tiles[4][0].solid);
		});
	}

	@Test
	public void aBodyRestsOnTheGroundTheMapBuilds() throws Throwable {
		onGL(() -> {
			registerPhysics();
			World.SectorData sd = new World.SectorData(802, 800, 1, 1);
			Map map = new Map(sd);
			for (int i = 0; i < 10; i++) {
				map.tiles[i][0].solid = 1;
				map.tiles[i][1].solid = 1;
			}
			map = new Map(sd, map.tiles, "", false);
			Body box = Box2DUtils.createBody(new Vector2(5, 6), BodyDef.BodyType.DynamicBody);
			Box2DUtils.createPolygonFixture(box, 1f, 1f, new Vector2(), 1, 1, FC.Enemy, new FC[] { FC.Solid }, false, null);
			for (int i = 0; i < 300; i++) {
				SL.get(Simulator.class).update(0.01f);
			}
			// the ground's top is at y = 2, the box is 1 high
			assertEquals(2.5f, box.getPosition().y, 0.05f);
			assertEquals(0f, box.getLinearVelocity().y, 0.01f);
		});
	}

	@Test
	public void edgesAndGroundFollowTheTileShapes() throws Throwable {
		onGL(() -> {
			registerPhysics();
			Map map = new Map(new World.SectorData(803, 800, 1, 1));
			map.tiles[0][0].solid = 1;
			map.tiles[0][1].solid = 1;
			map.tiles[1][0].solid = 2; // no top-right: slopes down to the right
			map.tiles[2][0].solid = 5; // no top-left: slopes up to the right
			assertTrue(!map.requiresEdge(0, 0, Direction4.Up, Map.EdgeType.Solid));
			assertTrue(!map.requiresEdge(0, 0, Direction4.Right, Map.EdgeType.Solid)); // the slope's left side is full
			assertTrue(map.requiresEdge(0, 1, Direction4.Right, Map.EdgeType.Solid));
			assertTrue(!map.requiresEdge(0, 0, Direction4.Left, Map.EdgeType.Solid)); // off the map
			assertEquals(RailCart.GroundType.None, map.getGroundType(0, 0));
			assertEquals(RailCart.GroundType.Even, map.getGroundType(0, 1));
			assertEquals(RailCart.GroundType.LeftSlope, map.getGroundType(1, 0));
			assertEquals(RailCart.GroundType.RightSlope, map.getGroundType(2, 0));
			assertEquals(RailCart.GroundType.None, map.getGroundType(-1, 0));

			// stone beside a half tile whose facing side is full: no edge between them, so a ray from outside into
			// the half tile crosses one stone edge, as the worm counts them to know it is in stone
			map.tiles[5][5].stone = 1;
			map.tiles[6][5].stone = 2;
			map.recreateBodies_();
			int[] crossed = { 0 };
			SL.get(Simulator.class).getWorld().rayCast((fixture, point, normal, fraction) -> {
				if (fixture.getUserData() instanceof StoneUserData) crossed[0]++;
				return 1;
			}, new Vector2(4, 5.25f), new Vector2(6.5f, 5.25f));
			assertEquals(1, crossed[0]);
		});
	}

	@Test
	public void aMissingSectorFileIsAnErrorOfTheParser() throws Throwable {
		onGL(() -> assertThrows(RuntimeException.class, () -> new MapParser(ar.createXMLReader()).read("s999_999_1_1")));
	}

	/** The block decorations of MapRepresentation (with SAVE_AND_RECREATE_BLOCKS) on a map where none of them fits. */
	@Test(timeout = 120000)
	public void decoratingEndsWhereNoDecorationFits() throws Throwable {
		onGL(() -> { });
		Map map = new Map(new World.SectorData(805, 800, 1, 1));
		// ground one tile thin: the inside decorations need two by two full tiles
		for (int i = 0; i < 63; i++) map.tiles[i][5].solid = 1;
		Block[][] layer = { { new Block(false, 805, 800, "front") } };
		decorate("map.InsideDecos", map, layer);
		// a cave backdrop of half tiles only: the backdrop decorations need full ones
		for (int i = 0; i < 63; i++)
			for (int j = 0; j < 63; j++) {
				map.tiles[i][j].tileset = 3;
				map.tiles[i][j].backdrop1 = j == 5 ? 2 : 0;
			}
		decorate("map.BackdropDecos", map, layer);
		layer[0][0].dispose();
	}

	private static void decorate(String decos, Map map, Block[][] layer) throws Exception {
		Method create = Class.forName(decos).getDeclaredMethod("create", int.class, int.class, Map.class, Block[][].class);
		create.setAccessible(true);
		create.invoke(null, 1, 1, map, layer);
	}

	/** Rails as the rail manager joins them, and a cart on them as walkers use it. */
	@Test
	public void railsJoinEndToEndAndCartsFollowThemOnlyWhereTheyAreActive() throws Throwable {
		onGL(() -> {
			registerPhysics();
			RailManager rm = SL.get(RailManager.class);
			// two pieces whose ends are 0.005 apart
			RailManager.RailCandidate left = rm.new RailCandidate(line(0, 10, 5, 10), false, false);
			rm.addCandidate(left);
			rm.addCandidate(rm.new RailCandidate(line(5.005f, 10, 10, 10), false, false));
			// a long piece, a short one and a slope
			rm.addCandidate(rm.new RailCandidate(line(0, 1, 10, 1, 10.5f, 1, 12.5f, 3), false, false));
			// a rail that is not active
			rm.addCandidate(rm.new RailCandidate(line(0, 5, 10, 5), false, false, new RailManager.IActiveCallback() {
				@Override
				public boolean isActive() {
					return false;
				}
			}));
			rm.harden();

			Rail joined = null;
			for (Fixture f : left.body.getFixtureList()) {
				Vector2 v = new Vector2();
				((Rail) f.getUserData()).getVertex(0, v);
				if (v.y > 9) joined = (Rail) f.getUserData();
			}
			assertEquals(3, joined.getNumVertices());
			Vector2 v = new Vector2();
			joined.getVertex(0, v);
			assertEquals(0, v.x, 0.001f);
			joined.getVertex(2, v);
			assertEquals(10, v.x, 0.001f);

			RailCart onSlope = cartAt(9.9f, 0.95f);
			RailCart onInactive = cartAt(5, 4.95f);
			SL.get(Simulator.class).update(0.01f);
			assertFalse(onInactive.tryToEnterRail());
			assertFalse(onInactive.isAttached());
			assertTrue(onSlope.tryToEnterRail());
			// a step of a unit: past the long piece and the short one, up the slope
			onSlope.calculateVelocities(10, 0.1f);
			// (the rails lie 0.03 above their points, the cart stands at 0.95; 0.1 upwards while it moves)
			assertEquals((1.03f + 0.4f * (float) Math.sqrt(0.5) - 0.95f) / 0.1f + 0.1f, onSlope.getRelativeVelocity().y, 0.05f);
		});
	}

	private static LinkedList<Vector2> line(float... xy) {
		LinkedList<Vector2> l = new LinkedList<>();
		for (int i = 0; i < xy.length; i += 2) l.add(new Vector2(xy[i], xy[i + 1]));
		return l;
	}

	private static RailCart cartAt(float x, float y) {
		Body b = Box2DUtils.createBody(new Vector2(x, y), BodyDef.BodyType.DynamicBody, 0, true);
		return SL.get(RailManager.class).requestCart(b, new Vector2(), RailCart.EndBehaviour.Stop);
	}
}
