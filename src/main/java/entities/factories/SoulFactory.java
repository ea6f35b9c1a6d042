/*
 * Creates a Soul tied to a given Hero and target, then hands it to the entity manager.
 */
package entities.factories;

import entities.EntityManager;
import entities.Soul;
import entities.hero.Hero;

import servicelocator.SL;

public class SoulFactory {

  public Soul create(Soul.SoulData d, Hero h, Soul.ISoulTarget target) {
    Soul e = new Soul(d, h, target);
    SL.get(EntityManager.class).addDeferred(e);
    return e;
  }

}
