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

import music.MusicManager;

import persistence.sectors.BGSerializer;
import persistence.sectors.CameraSerializer;
import persistence.sectors.EntitySerializer;
import persistence.sectors.MapSerializer;
import persistence.sectors.SectorSerializer;

import world.World;

import utils.ActionResolver;
import utils.Debug;
import utils.TextureLoader;

/**
 * Runs test code on the render thread of one libGDX window that all tests share, configured as GameDesktop does,
 * with the atlases loaded. The tests run in a copy of the assets (pom.xml).
 */
public class GdxTest {
	public interface Task {
		void run() throws Exception;
	}

	static final ActionResolver ar = new MyActionResolverDesktop();
	static SpriteBatch sb;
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
					TextureLoader.loadAtlases(ar);
					MusicManager.load(ar.getAudioExtension());
					created.countDown();
				}
			}, cfg);
		}
		created.await(20, TimeUnit.MINUTES);
	}
}
