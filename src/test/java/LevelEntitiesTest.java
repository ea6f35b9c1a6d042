import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;

import control.Control;

import entities.Beamer;
import entities.Diamond;
import entities.Entity;
import entities.EntityManager;
import entities.HandElevator;
import entities.MovingCloudLine;
import entities.Riddle;
import entities.Sign;
import entities.SignGate;
import entities.TautRope;
import entities.Torch;
import entities.Wisp;
import entities.WispNest;
import entities.Worm;
import entities.WormHole;
import entities.advancedWalker.AdvancedWalker;
import entities.dummies.Dummy;
import entities.enemies.FallingStone;
import entities.fluids.Fluid;
import entities.fluids.Lava;
import entities.fluids.Water;
import entities.hero.Hero;
import entities.hero.HeroStateSwimming;
import entities.hero.HeroStateTrance;

import ingame.IngameScreen;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import persistence.player.SaveManager;

import rail.RailManager;

import servicelocator.SL;

import utils.Direction4;
import utils.Direction8;
import utils.Screen;

import world.World;

/** The level entities as the game builds them from a sector's data, with the hero driven through his control. */
public class LevelEntitiesTest extends GdxTest {
	/**
	 * Each test starts with a new save game and leaves one, as deleting the save file does: what they collect and the
	 * spawnpoints they set (in sectors the world does not list) must reach neither the other tests nor the game's start.
	 */
	@Before
	@After
	public void newSaveGame() throws Throwable {
		onGL(() -> {
			// the save file of slot 0, which the game sets up
			Gdx.files.external(ar.getExternalPrefix() + "sg0_v1.xml").delete();
			SaveManager.reload();
		});
	}

	/** Runs the hero to x through his control, a frame at a time. */
	private static void walkTo(Screen s, float x) {
		for (int i = 0; i < 200 && Math.abs(x - hero().getPosition().x) > 0.2f; i++) {
			boolean right = x > hero().getPosition().x;
			control(!right, right, false, false, 0.03f);
			run(s, 0.03f);
		}
	}

	/** Presses the action button and lets it go, and gives the hero the time to do what it starts. */
	private static void act(Screen s) {
		control(false, false, false, true, 0.1f);
		run(s, 1f);
	}

	/** The hero's state, which he does not expose. */
	private static Object state(Hero h) throws Exception {
		Field state = AdvancedWalker.class.getDeclaredField("state");
		state.setAccessible(true);
		return state.get(h);
	}

	/** Whether the hero's trance shows the worm's glow and anger rather than the wisp's (his state draws it). */
	private static boolean tranceToWorm(Hero h) throws Exception {
		Field toWorm = HeroStateTrance.class.getDeclaredField("tranceToWorm");
		toWorm.setAccessible(true);
		return toWorm.getBoolean(state(h));
	}

	@Test
	public void theHeroSendsHisSoulIntoAWispOrIntoAWormThatKillsADummy() throws Throwable {
		onGL(() -> {
			WispNest.WispNestData nest = new WispNest.WispNestData(new Vector2(14, 11), 0, null);
			WormHole.WormHoleData hole = new WormHole.WormHoleData(new Vector2(30, 11), Direction8.Right, 0, null);
			Dummy.DummyData dummy = new Dummy.DummyData(new Vector2(40, 11), false, 0);
			World.SectorData sd = writeSector(835, 800, GROUND, nest, hole, dummy);

			Screen s = play(sd, new Vector2(12, 11));
			run(s, 0.5f);
			walkTo(s, 14);
			// the soul he sends takes his id (1) from then on
			Hero h = hero();
			act(s);
			run(s, 3f);
			assertTrue(SL.get(Control.class).getControlled() instanceof Wisp);
			assertFalse(tranceToWorm(h));

			// the worm comes out of its hole to the right, into the dummy
			s = play(sd, new Vector2(28, 11));
			run(s, 0.5f);
			walkTo(s, 30);
			h = hero();
			Entity<?> d = SL.get(EntityManager.class).get(dummy.sid);
			act(s);
			run(s, 3f);
			assertTrue(SL.get(Control.class).getControlled() instanceof Worm);
			assertTrue(tranceToWorm(h));
			run(s, 2f);
			assertTrue(d.isDead());
		});
	}

	@Test
	public void aHeroWhoArrivedByBeamerAndDiedComesBackAtTheBeamer() throws Throwable {
		onGL(() -> {
			// high above the ground: the hero who arrives falls to his death
			Beamer.BeamerData beamer = new Beamer.BeamerData(new Vector2(20, 40), 0, "east");
			World.SectorData sd = writeSector(836, 800, GROUND, beamer);
			Screen s = new IngameScreen(ar, sd, new IngameScreen.BeamSpawnData(sd), sb, true, false);
			s = load(run(s, 10f));
			run(s, 0.03f);
			assertEquals(20, hero().getPosition().x, 0.01f);
			assertEquals(40, hero().getPosition().y, 0.1f);
		});
	}

	@Test
	public void aHeroWhoTouchedATautRopeAndWalkedAwayIsNotPulledUpToItWhenHeFalls() throws Throwable {
		onGL(() -> {
			// ground at y = 10 under a rope at head height, then a slope down to a floor at y = 4
			String[] rows = new String[10];
			Arrays.fill(rows, "111111111111111111111111111111111111");
			for (int y = 4; y < 10; y++)
				rows[9 - y] = "111111111111111111111111111111111".substring(y) + "200000000000".substring(0, y + 3);
			World.SectorData sd = writeSector(837, 800, rows, new TautRope.TautRopeData(new Vector2(20, 11.5f), 0, 4));
			Screen s = play(sd, new Vector2(16, 11));
			run(s, 0.5f);
			walkTo(s, 33);
			control(false, false, true, false, 0.3f);
			float top = 0;
			for (int i = 0; i < 60; i++) {
				run(s, 0.03f);
				top = Math.max(top, hero().getPosition().y);
			}
			// his jump's height, below the rope's 10.5 where he would hang
			assertEquals(8.8f, top, 0.5f);
			assertTrue(hero().isOnGround());
		});
	}

	@Test
	public void aDiamondTheHeroRunsIntoIsCollectedAndSaved() throws Throwable {
		onGL(() -> {
			Diamond.DiamondData diamond = new Diamond.DiamondData(new Vector2(14, 11), 0, true, Diamond.DiamondData.Type.Five, false);
			World.SectorData sd = writeSector(830, 800, GROUND, diamond);
			Screen s = play(sd, new Vector2(10, 11));
			int money = SaveManager.getMoney();
			control(false, true, false, false, 1f);
			run(s, 4f);

			// what the save file says
			SaveManager.reload();
			assertTrue(SaveManager.isDiamondCollected(diamond.sid));
			assertEquals(money + 5, SaveManager.getMoney());
		});
	}

	@Test
	public void aSignGateOpensToTheHeroWithItsSignOnly() throws Throwable {
		onGL(() -> {
			// the gate stands on the ground (7 high), as the editor places it
			SignGate.SignGateData gate = new SignGate.SignGateData(new Vector2(24, 13.5f), 0, 2);
			World.SectorData sd = writeSector(831, 800, GROUND, new Sign.SignData(new Vector2(10, 11), 0, true, 2), gate);
			Screen s = play(sd, new Vector2(14, 11));
			run(s, 0.5f);
			Entity<?> g = SL.get(EntityManager.class).get(gate.sid);

			// at the gate (in its sensor, in front of it) without the sign
			walkTo(s, 22.4f);
			act(s);
			run(s, 5f);
			assertEquals(13.5f, g.getPosition().y, 0.01f);
			assertFalse(SaveManager.isSignGateOpened(gate.sid));

			walkTo(s, 8);
			assertTrue(SaveManager.isSignCollected(2));
			walkTo(s, 22.4f);
			act(s);
			run(s, 5f);
			// sunk into the ground, and the hero gets through
			assertEquals(13.5f - 7, g.getPosition().y, 0.01f);
			assertTrue(SaveManager.isSignGateOpened(gate.sid));
			walkTo(s, 28);
			assertTrue(hero().getPosition().x > 27);

			// it stays open
			s = play(sd, new Vector2(14, 11));
			run(s, 0.5f);
			assertEquals(13.5f - 7, SL.get(EntityManager.class).get(gate.sid).getPosition().y, 0.01f);
		});
	}

	@Test
	public void aRiddleIsSolvedByItsStonesInThePlayedOrderAndFailedByAWrongOne() throws Throwable {
		onGL(() -> {
			Diamond.DiamondData reward = new Diamond.DiamondData(new Vector2(20, 11), 0, true, Diamond.DiamondData.Type.One, true);
			Riddle.RiddleData riddle = new Riddle.RiddleData(new Vector2(20, 11), 0, 3, reward);
			World.SectorData sd = writeSector(832, 800, GROUND, riddle);
			Screen s = play(sd, new Vector2(12, 11));
			run(s, 0.5f);
			EntityManager em = SL.get(EntityManager.class);
			// the riddle shows its random sequence only by lighting its stones on the screen: the test reads it there
			Field sequence = Riddle.class.getDeclaredField("sequence");
			sequence.setAccessible(true);
			// its stones, 4 and 2 to the left and right of the centre (Riddle.STONE_X)
			float[] stoneX = { 16, 18, 22, 24 };

			// the playback at the centre, then a wrong stone first: the right ones do nothing after it
			walkTo(s, 20);
			act(s);
			run(s, 3f);
			int[] played = (int[]) sequence.get(em.get(riddle.sid));
			walkTo(s, stoneX[(played[0] + 1) % 4]);
			act(s);
			for (int stone : played) {
				walkTo(s, stoneX[stone]);
				act(s);
			}
			assertNull(em.get(reward.sid));

			// started again and played back right: the diamond appears
			walkTo(s, 20);
			act(s);
			run(s, 3f);
			played = (int[]) sequence.get(em.get(riddle.sid));
			for (int stone : played) {
				walkTo(s, stoneX[stone]);
				act(s);
			}
			assertTrue(em.get(reward.sid) instanceof Diamond);
		});
	}

	@Test
	public void theHeroSwimsInWaterAndDiesInLava() throws Throwable {
		onGL(() -> {
			// pits four tiles deep, of water (x 20..30) and of lava (x 40..50), up to y = 9
			String[] rows = new String[10];
			Arrays.fill(rows, 0, 4, "111111111111111111110000000000111111111100000000001111111111");
			Arrays.fill(rows, 4, 10, "111111111111111111111111111111111111111111111111111111111111");
			Fluid.Surface water = new Fluid.Surface();
			water.startX = 20;
			water.endX = 30;
			water.y = 9;
			Fluid.Surface lava = new Fluid.Surface();
			lava.startX = 40;
			lava.endX = 50;
			lava.y = 9;
			World.SectorData sd = writeSector(833, 800, rows,
					new Water.WaterData(new Vector2[] { new Vector2(20, 6), new Vector2(30, 6), new Vector2(30, 9), new Vector2(20, 9) }, 0,
							Arrays.asList(water), null),
					new Lava.LavaData(new Vector2[] { new Vector2(40, 6), new Vector2(50, 6), new Vector2(50, 9), new Vector2(40, 9) }, 0,
							Arrays.asList(lava), null));

			Screen s = play(sd, new Vector2(16, 11));
			control(false, true, false, false, 1f);
			run(s, 3f);
			Hero h = hero();
			assertTrue(state(h) instanceof HeroStateSwimming);
			// afloat, his head (0.8 above his centre) at the surface
			assertEquals(9 - 0.8f, h.getPosition().y, 0.3f);
			assertFalse(h.isDying());

			s = play(sd, new Vector2(36, 11));
			control(false, true, false, false, 1f);
			run(s, 1.5f);
			assertTrue(hero().isDying());
		});
	}

	@Test
	public void aFallingStoneFallsWhenTheHeroComesUnderItAndHitsHim() throws Throwable {
		onGL(() -> {
			// a stone eleven tiles above the ground, its sensor box from the ground up to it
			FallingStone.FallingStoneData stone = new FallingStone.FallingStoneData(new Vector2(24, 22), 0, new Vector2(4, 12),
					new Vector2(24, 16), 10);
			World.SectorData sd = writeSector(834, 800, GROUND, stone);
			Screen s = play(sd, new Vector2(10, 11));
			run(s, 2f);
			Entity<?> e = SL.get(EntityManager.class).get(stone.sid);
			assertEquals(22, e.getPosition().y, 0.01f);

			walkTo(s, 24);
			run(s, 2f);
			// down at lowY, and on the hero, who stayed under it
			assertEquals(10 + 1, e.getPosition().y, 0.01f);
			assertTrue(hero().isDying());
		});
	}

	@Test
	public void aHandElevatorStopsWhereTheHeroLetsGoAndCloudsGoingDownKeepTheirSpacing() throws Throwable {
		onGL(() -> {
			HandElevator.HandElevatorData elevator = new HandElevator.HandElevatorData(new Vector2(14, 10), 2, new Vector2(14, 10),
					new Vector2(40, 10), 0);
			// clouds 8 apart from y = 6 up, going down by 4 a second
			MovingCloudLine.MovingCloudLineData clouds = new MovingCloudLine.MovingCloudLineData(new Vector2(50, 30), 0,
					Direction4.Down, 4, 8);
			World.SectorData sd = writeSector(838, 800, GROUND, elevator, clouds);
			Screen s = play(sd, new Vector2(12, 11));
			run(s, 0.5f);
			walkTo(s, 14);
			Entity<?> e = SL.get(EntityManager.class).get(elevator.sid);
			// he pushes it while he holds the action button
			control(false, false, false, true, 1f);
			run(s, 1f);
			float x = e.getPosition().x;
			assertTrue(x > 15);
			run(s, 2f);
			assertEquals(x, e.getPosition().x, 0.2f);

			// by now the lowest clouds have gone out at the bottom and come back in at the top
			List<RailManager.RailCandidate> rcs = ((MovingCloudLine) SL.get(EntityManager.class).get(clouds.sid)).createRCs();
			for (RailManager.RailCandidate rc : rcs) {
				float dy = rc.l.get(0).y - rcs.get(0).l.get(0).y;
				assertEquals(0, dy - 8 * Math.round(dy / 8), 0.1f);
			}
		});
	}

	@Test
	public void entitiesOfOneDepthKeepTheirOrderWhenSortedForDrawing() throws Throwable {
		onGL(() -> {
			Torch.TorchData a = new Torch.TorchData(new Vector2(14, 11), 0);
			Torch.TorchData b = new Torch.TorchData(new Vector2(16, 11), 0);
			World.SectorData sd = writeSector(839, 800, GROUND, a, b);
			run(play(sd, new Vector2(12, 11)), 0.03f);
			EntityManager em = SL.get(EntityManager.class);
			List<Entity<?>> l = new ArrayList<>(Arrays.asList(em.get(a.sid), em.get(b.sid)));
			Collections.sort(l, em.new EntityComparator());
			assertSame(em.get(a.sid), l.get(0));
		});
	}
}
