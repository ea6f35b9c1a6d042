/*
 * Creates a Wisp for the given Hero, registers it with the entity and script managers, and removes
 * it from the script manager once it is destroyed.
 */
package entities.factories;

import entities.Entity;
import entities.EntityManager;
import entities.Wisp;
import entities.hero.Hero;

import script.ScriptManager;

import servicelocator.SL;

public class WispFactory {

  public Wisp create(Hero hero, Wisp.WispData d) {
    Wisp e = new Wisp(d, hero, new Entity.IDestroyCallback<Wisp>() {
      @Override
      public void onDestroy(Wisp e) {
        SL.get(ScriptManager.class).removeScriptable(e);
      }
    });
    SL.get(EntityManager.class).addDeferred(e);
    SL.get(ScriptManager.class).addScriptable(e);
    return e;
  }

}
