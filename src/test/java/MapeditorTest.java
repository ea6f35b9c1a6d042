import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.Vector2;

import entities.Entity;
import entities.EntityManager;
import entities.Lever;
import entities.TautRope;
import entities.Torch;
import entities.trigger.Connection;

import ingame.AbstractIngameScreen;
import ingame.IngameScreen;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import map.Map;

import mapeditor.Mapeditor;

import org.junit.Test;

import persistence.sectors.EntityParser;
import persistence.sectors.MapParser;

import servicelocator.SL;


import utils.Screen;

import world.World;

/** The map editor driven through its input, as a level designer uses it: keys, mouse moves and clicks. */
public class MapeditorTest extends GdxTest {
	private final Set<Integer> keys = new HashSet<>();
	private boolean button;
	private int mouseX, mouseY;
	private Mapeditor editor;
	private Camera camera;
	private World.SectorData sd;

	/**
	 * One step of the editor: it reads the input, then advances by 0.03 seconds.
	 */
	private void frame() {
		editor.input();
		editor.update(0.03f);
	}

	/**
	 * Keys are held for one frame and released for the next, so the editor sees both the press and
	 * the release.
	 */
	private void press(int... pressed) {
		for (int k : pressed) keys.add(k);
		frame();
		keys.clear();
		frame();
	}

	/**
	 * World coordinates go through the camera to screen pixels. The mouse moves first, then the
	 * button goes down for one frame and up for the next.
	 */
	private void clickAt(float x, float y) {
		mouseX = (int) camera.getLocationInScreenCoordsX(x);
		mouseY = (int) camera.getLocationInScreenCoordsY(y);
		frame();
		button = true;
		frame();
		button = false;
		frame();
	}

	/** Opens the editor on a sector written with the given ground and entities, and runs the task with the input above. */
	private void edit(Task task, int sectorX, String[] rows, Entity.EntityData... entities) throws Throwable {
		onGL(() -> {
			Input input = Gdx.input;
			// Only keys, the left button and the mouse position are answered. Every other call
			// gets false, zero or null, because a proxy returning null for a primitive return type
			// throws.
			Gdx.input = (Input) Proxy.newProxyInstance(Input.class.getClassLoader(), new Class<?>[] { Input.class }, (p, m, a) -> {
				switch (m.getName()) {
				case "isKeyPressed": return keys.contains(a[0]);
				case "isButtonPressed": return button && (Integer) a[0] == 0;
				case "getX": return mouseX;
				case "getY": return mouseY;
				}
				Class<?> r = m.getReturnType();
				if (r == boolean.class) return false;
				if (r == int.class) return 0;
				if (r == long.class) return 0L;
				if (r == float.class) return 0f;
				return null;
			});
			try {
				sd = writeSector(sectorX, 800, rows, entities);
				editor = new Mapeditor(sd, new Vector2(10, 10), ar, sb);
				editor.setup();
				// The camera is a private field of AbstractIngameScreen, so it is read by
				// reflection.
				Field f = AbstractIngameScreen.class.getDeclaredField("camera");
				f.setAccessible(true);
				camera = (Camera) f.get(editor);
				frame();
				task.run();
			} finally {
				// The real input comes back even when the task fails.
				Gdx.input = input;
			}
		});
	}

	@Test
	public void aSectorEditedAndSavedIsWhatTheGameReadsAndPlays() throws Throwable {
		edit(() -> {
			// the ground mode is active at the start: a box of ground from (5,12) to (9,14)
			clickAt(5, 12);
			clickAt(9, 12);
			clickAt(9, 14);
			clickAt(5, 14);
			clickAt(5, 12);
			press(Keys.SPACE);
			// the third mode on T places torches
			press(Keys.T);
			press(Keys.T);
			press(Keys.T);
			clickAt(15.5f, 1.5f);
			press(Keys.CONTROL_LEFT, Keys.S);

			MapParser mp = new MapParser(ar.createXMLReader());
			mp.read(sd.getFoldername());
			Map map = mp.createMap(sd);
			assertEquals(1, map.tiles[5][12].solid);
			assertEquals(1, map.tiles[8][13].solid);
			// A box from x 5 to 9 fills tiles 5 to 8, so tile 9 stays empty.
			assertEquals(0, map.tiles[9][13].solid);
			List<Entity.EntityData> entities = new EntityParser().read(sd.getFoldername());
			Torch.TorchData torch = null;
			for (Entity.EntityData d : entities)
				if (d instanceof Torch.TorchData) torch = (Torch.TorchData) d;
			assertEquals(new Vector2(15.5f, 1.5f), torch.position);

			// back to the game: the spawn mode (Q) starts it where one clicks, on the new ground
			press(Keys.Q);
			// Unlike clickAt, the button is down for exactly one input call and no update follows.
			// The next input call returns the screen to switch to.
			mouseX = (int) camera.getLocationInScreenCoordsX(7);
			mouseY = (int) camera.getLocationInScreenCoordsY(16);
			frame();
			button = true;
			editor.input();
			button = false;
			Screen s = editor.input();
			s = load(s);
			assertTrue(s instanceof IngameScreen);
			run(s, 2f);
			assertTrue(hero().isOnGround());
			// After two seconds, the hero dropped at height 16 stands on the box.
			assertEquals(14.9f, hero().getPosition().y, 0.1f);
		}, 820, new String[] { "11111111111111111111" });
	}

	@Test
	public void aBoxMovedInMoveModeCarriesTheEntitiesInItAndKey1LeavesThemBehind() throws Throwable {
		Torch.TorchData inside = new Torch.TorchData(new Vector2(4.5f, 5.5f), 0);
		Torch.TorchData past = new Torch.TorchData(new Vector2(8.5f, 5.5f), 0);
		edit(() -> {
			// Move, the fourth mode on M: a box from (4,4) to (8,8), moved right by a tile
			for (int i = 0; i < 4; i++) press(Keys.M);
			clickAt(4, 4);
			clickAt(8, 8);
			press(Keys.RIGHT);
			EntityManager em = SL.get(EntityManager.class);
			// The torch at 4.5, inside the box, moves one tile to 5.5. The one at 8.5 lies past
			// the box's edge at 8 and stays.
			assertEquals(5.5f, em.get(inside.sid).getPosition().x, 0.01f);
			assertEquals(8.5f, em.get(past.sid).getPosition().x, 0.01f);

			// "Move everything" off: the box moves its tiles only
			press(Keys.NUM_1);
			press(Keys.RIGHT);
			// The torch stays where the first move left it.
			assertEquals(5.5f, em.get(inside.sid).getPosition().x, 0.01f);
		}, 821, new String[] { "1" }, inside, past);
	}

	/**
	 * Counts the live entities that are instances of c.
	 */
	private static int count(Class<?> c) {
		int n = 0;
		for (Entity<?> e : SL.get(EntityManager.class).getAll_())
			if (c.isInstance(e)) n++;
		return n;
	}

	@Test
	public void aRopeOrAConnectionIsMadeOnlyByTwoClicksOnWhatItJoins() throws Throwable {
		Lever.LeverData lever = new Lever.LeverData(new Vector2(4.5f, 2), 0, false);
		edit(() -> {
			// Rope, the second mode on R: a start and an end make a rope; the next click starts the next one
			press(Keys.R);
			press(Keys.R);
			clickAt(4, 5);
			clickAt(10, 5);
			assertEquals(1, count(TautRope.class));
			// The third click only starts the next rope. The fourth one finishes it.
			clickAt(20, 5);
			assertEquals(1, count(TautRope.class));
			clickAt(24, 5);
			assertEquals(2, count(TautRope.class));

			// Connection (C): from the lever to nothing that can be triggered makes none
			press(Keys.C);
			clickAt(4.5f, 2);
			clickAt(12, 2);
			assertEquals(0, count(Connection.class));
		}, 822, new String[] { "1" }, lever);
	}
}
