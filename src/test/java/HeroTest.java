/*
 * Drives the hero through his control on saved sectors whose ground is ten tiles high, with each
 * test on its own sector coordinates. It checks that he stands, runs and jumps, and that falls
 * kill him only from a great height.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;

import entities.hero.Hero;

import ingame.IngameScreen;

import org.junit.Test;

import world.World;

public class HeroTest extends GdxTest {
	@Test
	public void theHeroStandsWalksAndJumps() throws Throwable {
		onGL(() -> {
			World.SectorData sd = writeSector(810, 800, GROUND);
			// He spawns at y 11, just above the ground top at 10, so he lands within the first
			// second of the run.
			IngameScreen s = play(sd, new Vector2(10, 11));
			run(s, 1f);
			Hero h = hero();
			assertTrue(h.isOnGround());
			// the feet (0.895 below the centre) stand on the ground
			assertEquals(10.9f, h.getPosition().y, 0.1f);

			control(false, true, false, false, 1f);
			run(s, 1f);
			// One second of right input from x 10 should carry him about RUN_SPEED units, within
			// 0.5.
			assertEquals(10 + Hero.RUN_SPEED, h.getPosition().x, 0.5f);
			assertTrue(h.isOnGround());

			control(false, false, true, false, 0.3f);
			float top = 0;
			// 30 steps of 0.03 s sample about 0.9 s of flight, recording the highest centre y
			// reached.
			for (int i = 0; i < 30; i++) {
				run(s, 0.03f);
				top = Math.max(top, h.getPosition().y);
			}
			// A peak above 12 means the centre rose more than a tile above its standing height of
			// 10.9.
			assertTrue(top > 12f);
			run(s, 2f);
			assertTrue(h.isOnGround());
			assertFalse(h.isDying());
		});
	}

	@Test
	public void aFallFromHighUpKillsTheHeroALowOneDoesNot() throws Throwable {
		onGL(() -> {
			World.SectorData sd = writeSector(811, 800, GROUND);
			// From 24 he drops about 13 units to the standing height of 10.9, which he survives.
			IngameScreen s = play(sd, new Vector2(10, 24));
			run(s, 3f);
			assertTrue(hero().isOnGround());
			assertFalse(hero().isDying());

			// Playing the same sector again starts a new screen, this time with a drop of about 29
			// units.
			s = play(sd, new Vector2(10, 40));
			run(s, 4f);
			assertTrue(hero().isDying());
		});
	}
}
