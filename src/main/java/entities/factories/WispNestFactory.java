/*
 * Creates a WispNest holding the WispFactory given at construction, then hands the nest to the
 * entity manager.
 */
package entities.factories;

import entities.EntityManager;
import entities.WispNest;

import servicelocator.SL;

public class WispNestFactory {

  private final WispFactory wf;

  public WispNestFactory(WispFactory wf) {
    this.wf = wf;
  }

  public WispNest create(WispNest.WispNestData d) {
    WispNest e = new WispNest(d, wf);
    SL.get(EntityManager.class).addDeferred(e);
    return e;
  }

}
