/*
 * Creates a MovingCloudLine on the Map supplied at construction and registers it with the entity
 * manager.
 */
package entities.factories;

import entities.EntityManager;
import entities.MovingCloudLine;

import java.util.List;

import map.Map;

import rail.RailManager;

import servicelocator.SL;

public class MovingCloudLineFactory {

  private final Map map;

  public MovingCloudLineFactory(Map map) {
    this.map = map;
  }

  public MovingCloudLine create(MovingCloudLine.MovingCloudLineData d) {
    MovingCloudLine e = new MovingCloudLine(d, map);
    SL.get(EntityManager.class).addDeferred(e);

    // Rail candidates are offered only while the rail manager is not hardened, and each one from
    // createRCs is added.
    if (!SL.get(RailManager.class).isHardened()) {
      List<RailManager.RailCandidate> rcs = e.createRCs();
      for (RailManager.RailCandidate rc : rcs)
        SL.get(RailManager.class).addCandidate(rc);
    }
    return e;
  }

}
