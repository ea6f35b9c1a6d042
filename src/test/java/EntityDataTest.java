/*
 * Checks that entity data written by EntitySerializer is read back by EntityParser with the right
 * count, order and key fields. It also checks that a sid of 0 gets a fresh id on construction
 * while a given sid is kept.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;

import entities.Beamer;
import entities.BeamerConsole;
import entities.Entity;
import entities.Key;
import entities.Torch;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import persistence.sectors.EntityParser;
import persistence.sectors.EntitySerializer;

import utils.Debug;

public class EntityDataTest extends GdxTest {
	@Test
	public void entityDataSurvivesWritingAndReadingBack() throws Throwable {
		onGL(() -> {
			Torch.TorchData torch = new Torch.TorchData(new Vector2(3, 4), 77);
			Key.KeyData key = new Key.KeyData(new Vector2(5.5f, 6), 78, true);
			Beamer.BeamerData beamer = new Beamer.BeamerData(new Vector2(1, 2), 79, "b");
			BeamerConsole.BeamerConsoleData console = new BeamerConsole.BeamerConsoleData(new Vector2(1, 2), 80, beamer);
			// The list is given with the console first, so the order that comes back shows the
			// parser's own sorting and not the write order.
			new EntitySerializer("s804_800_1_1", Arrays.asList(console, torch, beamer, key)).write(Debug.ABSOLUTE_SECTOR_PATH);

			// Read back by the same folder name that was used for writing.
			List<Entity.EntityData> read = new EntityParser().read("s804_800_1_1");
			assertEquals(4, read.size());
			// higher persistence priority first: the console (-1) comes after the beamer it links to
			assertTrue(read.get(3) instanceof BeamerConsole.BeamerConsoleData);
			Key.KeyData k = null;
			for (Entity.EntityData d : read)
				if (d instanceof Key.KeyData) k = (Key.KeyData) d;
			// 5.5 checks that fractional coordinates survive the round trip.
			assertEquals(new Vector2(5.5f, 6), k.position);
			assertEquals(78, k.sid);
			assertTrue(k.facingRight);
		});
	}

	@Test
	public void placedEntitiesGetTheirOwnIds() {
		Torch.TorchData a = new Torch.TorchData(new Vector2(), 0);
		Torch.TorchData b = new Torch.TorchData(new Vector2(), 0);
		// A sid of 0 is replaced, so two torches built alike still get distinct ids.
		assertNotEquals(0, a.sid);
		assertNotEquals(a.sid, b.sid);
		// A non-zero sid, here 5, is kept as given.
		assertEquals(5, new Torch.TorchData(new Vector2(), 5).sid);
	}
}
