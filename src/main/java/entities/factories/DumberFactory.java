/*
 * Creates a Dumber, registers it with the entity manager and the script manager, and wires a
 * destroy callback that removes it from the script manager again.
 */
package entities.factories;

import entities.Entity;
import entities.EntityManager;
import entities.dummies.Dumber;

import script.ScriptManager;

import servicelocator.SL;

public class DumberFactory {

  public Dumber create(Dumber.DumberData d) {
    Dumber e = new Dumber(d, new Entity.IDestroyCallback<Dumber>() {
      @Override
      public void onDestroy(Dumber e) {
        SL.get(ScriptManager.class).removeScriptable(e);
      }
    });
    SL.get(EntityManager.class).addDeferred(e);
    SL.get(ScriptManager.class).addScriptable(e);
    return e;
  }

}
