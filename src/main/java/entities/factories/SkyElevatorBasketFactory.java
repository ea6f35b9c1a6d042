/*
 * Creates a SkyElevatorBasket on the Map supplied at construction and registers it with the entity
 * manager and as a spawnpoint.
 */
package entities.factories;

import entities.EntityManager;
import entities.SkyElevatorBasket;
import entities.spawn.SpawnpointManager;

import map.Map;

import servicelocator.SL;

public class SkyElevatorBasketFactory {

  private final Map map;

  public SkyElevatorBasketFactory(Map map) {
    this.map = map;
  }

  public SkyElevatorBasket create(SkyElevatorBasket.SkyElevatorBasketData d) {
    SkyElevatorBasket e = new SkyElevatorBasket(d, map);
    SL.get(EntityManager.class).addDeferred(e);
    SL.get(SpawnpointManager.class).addSpawnpoint(e);
    return e;
  }

}
