import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import bg.BGGreen;

import entities.Entity;

import java.util.Arrays;
import java.util.LinkedList;

import map.Map;

import control.Control;

import entities.EntityManager;
import entities.hero.Hero;

import ingame.IngameScreen;

import com.badlogic.gdx.math.Vector2;

import nubs.Game;

import persistence.sectors.BGSerializer;
import persistence.sectors.CameraSerializer;
import persistence.sectors.EntitySerializer;
import persistence.sectors.MapSerializer;
import persistence.sectors.SectorSerializer;

import screens.LoadingScreen;

import script.objects.ControlSO;

import servicelocator.SL;

import utils.Screen;

import world.World;

import utils.ActionResolver;
import utils.Debug;

/**
 * Runs test code on the render thread of one libGDX window that all tests share, configured as GameDesktop does,
 * with the atlases loaded. The tests run in a copy of the assets (pom.xml).
 */
public class GdxTest {
	public interface Task {
		void run() throws Exception;
	}

	static final ActionResolver ar = new MyActionResolverDesktop();
	/** Ground ten tiles high: its top is at y = 10, where the hero's centre stands at 10.9. */
	static final String[] GROUND = new String[10];
	static {
		Arrays.fill(GROUND, "1111111111111111111111111111111111111111");
	}
	static SpriteBatch sb;
	/** The game, created as GameDesktop starts it; it is rendered only where a test does so. */
	static Game game;
	private static final CountDownLatch created = new CountDownLatch(1);

	/** Runs the task on the render thread and waits for it; what it throws is thrown here. */
	static void onGL(final Task task) throws Throwable {
		start();
		FutureTask<Void> f = new FutureTask<>(() -> {
			task.run();
			return null;
		});
		Gdx.app.postRunnable(f);
		try {
			f.get(20, TimeUnit.MINUTES);
		} catch (ExecutionException e) {
			throw e.getCause();
		}
	}

	/**
	 * Saves a one block sector through the game's serializers, as the map editor does.
	 * 
	 * @param rows solid codes of the bottom left tiles, top row first
	 */
	static World.SectorData writeSector(int x, int y, String[] rows, Entity.EntityData... entities) {
		World.SectorData sd = new World.SectorData(x, y, 1, 1);
		Map map = new Map(sd);
		for (int j = 0; j < rows.length; j++)
			for (int i = 0; i < rows[j].length(); i++)
				map.tiles[i][rows.length - 1 - j].solid = rows[j].charAt(i) - '0';
		new SectorSerializer(new EntitySerializer(sd.getFoldername(), new LinkedList<>(Arrays.asList(entities))),
				new MapSerializer(sd.getFoldername(), map, ar.createXMLWriter()),
				new CameraSerializer(sd.getFoldername(), new LinkedList<>(), new LinkedList<>()),
				new BGSerializer(sd.getFoldername(), new BGGreen())).serialize();
		return sd;
	}

	/** Starts playing the sector as the game does: at its default spawnpoint, or at the given position. */
	static IngameScreen play(World.SectorData sd, Vector2 at) {
		return new IngameScreen(ar, sd, at == null ? new IngameScreen.DefaultSpawnData()
				: new IngameScreen.PositionSpawnData(at, IngameScreen.SpawnData.As.Hero), sb, true, false);
	}

	/** Updates the screen for the given game time, as the game's frames do; returns the screen it changed to. */
	static Screen run(Screen s, float seconds) {
		for (float t = 0; t < seconds; t += 0.03f) {
			Screen next = s.update(0.03f);
			if (next != s) return next;
		}
		return s;
	}

	/** Lets the loading screen load, as the game's frames do; returns the screen it hands on to. */
	static Screen load(Screen s) throws InterruptedException {
		assertTrue(s instanceof LoadingScreen);
		s.draw(sb, 0.03f);
		for (int i = 0; i < 100000 && s instanceof LoadingScreen; i++) {
			Thread.sleep(10);
			s = s.update(0.03f);
		}
		return s;
	}

	static Hero hero() {
		return (Hero) SL.get(EntityManager.class).get(1);
	}

	/** What the hero's control says for the given time, through a control script object. */
	static void control(boolean left, boolean right, boolean actionA, boolean actionB, float time) {
		ControlSO so = new ControlSO();
		so.left = left;
		so.right = right;
		so.actionA = actionA;
		so.actionB = actionB;
		so.time = time;
		SL.get(Control.class).actOn(so);
	}

	private static synchronized void start() throws InterruptedException {
		if (Gdx.app == null) {
			LwjglApplicationConfiguration cfg = new LwjglApplicationConfiguration();
			cfg.width = Debug.DESKTOP_RES_X;
			cfg.height = Debug.DESKTOP_RES_Y;
			cfg.useGL20 = false;
			cfg.stencil = 8;
			new LwjglApplication(new ApplicationAdapter() {
				@Override
				public void create() {
					sb = new SpriteBatch(500);
					// what the game sets up at its start: atlases, sounds, the world and the save game
					game = new Game(ar);
					game.create();
					created.countDown();
				}
			}, cfg);
		}
		created.await(20, TimeUnit.MINUTES);
	}
}
