/*
 * Creates a SectorChanger at world block coordinates and registers it with the entity manager and
 * as a spawnpoint.
 */
package entities.factories;

import entities.EntityManager;
import entities.spawn.SectorChanger;
import entities.spawn.SpawnpointManager;

import map.Block;
import map.Map;

import servicelocator.SL;

import world.World;

public class SectorChangerFactory {

  private final Map map;

  public SectorChangerFactory(Map map) {
    this.map = map;
  }

  public SectorChanger create(SectorChanger.SectorChangerData d) {
    World.SectorData sd = map.getSectorData();
    int bx = sd.x;
    int by = sd.y;
    // Converts the in-sector position to blocks and offsets it by the sector origin, so a position
    // 2.5 blocks in on a sector at x 10 gives bx 12, because the fraction is dropped.
    bx += d.position.x / Block.SIZE;
    by += d.position.y / Block.SIZE;

    SectorChanger e = new SectorChanger(d, bx, by);
    SL.get(EntityManager.class).addDeferred(e);
    SL.get(SpawnpointManager.class).addSpawnpoint(e);
    return e;
  }

}
