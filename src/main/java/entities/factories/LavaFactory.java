/*
 * Creates Lava bound to the Map given at construction, then hands it to the entity manager.
 */
package entities.factories;

import entities.EntityManager;
import entities.fluids.Lava;

import map.Map;

import servicelocator.SL;

public class LavaFactory {

  private Map map;

  public LavaFactory(Map map) {
    this.map = map;
  }

  public Lava create(Lava.LavaData d) {
    Lava e = new Lava(d, map);
    SL.get(EntityManager.class).addDeferred(e);
    return e;
  }

}
