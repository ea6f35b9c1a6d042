import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import control.Control;

import entities.EntityManager;
import entities.hero.Hero;

import java.lang.reflect.Field;

import music.MusicManager;

import ingame.IngameScreen;

import org.junit.Test;

import persistence.player.SaveManager;


import servicelocator.SL;

import utils.Screen;

import world.World;

public class GameTest extends GdxTest {
	/** The game as GameDesktop starts it (GdxTest), on the shipped assets: the loading screen hands on to the start sector. */
	@Test
	public void theGameStartsInTheStartSectorWithTheHeroOnTheGround() throws Throwable {
		// after what earlier tests left for the render thread
		onGL(() -> SL.clear());
		Hero hero = null;
		for (int frame = 0; frame < 2000 && (hero == null || !hero.isOnGround()); frame++) {
			onGL(() -> game.render());
			if (SL.isHardened() && SL.get(Control.class).getControlled() instanceof Hero) {
				hero = (Hero) SL.get(EntityManager.class).get(1);
			}
		}
		assertTrue(hero != null && hero.isOnGround());
		// the start sector's spawnpoint
		assertTrue(hero.getPosition().x > 9 && hero.getPosition().x < 11);
	}

	@Test
	public void walkingThroughTheExitLoadsTheSectorBeyond() throws Throwable {
		onGL(() -> {
			Screen s = play(World.getSectorData(190, 200), null);
			control(false, true, false, false, 20f);
			s = run(s, 20f);
			assertTrue(load(s) instanceof IngameScreen);
			assertTrue(SaveManager.isSectorVisited(191, 200));
		});
	}

	/** The sounds are read at the start (Game.create), ogg files (the desktop's audio extension) among them. */
	@Test
	public void theSoundsLoadAtTheStartWithOggFilesAmongThem() throws Throwable {
		onGL(() -> {
			FileHandle ogg = Gdx.files.local("sounds/silence.ogg");
			ogg.write(GameTest.class.getResourceAsStream("silence.ogg"), false);
			// as at the game's first start: no extension known yet
			Field ext = MusicManager.class.getDeclaredField("ext");
			ext.setAccessible(true);
			ext.set(null, null);
			try {
				MusicManager.load(ar.getAudioExtension());
			} finally {
				ogg.delete();
			}
		});
	}
}
