/*
 * Creates a BeamerConsole whose starting on state comes from the save data for its sid, then hands
 * it to the entity manager.
 */
package entities.factories;

import entities.BeamerConsole;
import entities.EntityManager;

import persistence.player.SaveManager;

import servicelocator.SL;

public class BeamerConsoleFactory {

  public BeamerConsole create(BeamerConsole.BeamerConsoleData d) {
    boolean alreadyOn = SaveManager.isBeamerEnabled(d.sid);
    BeamerConsole e = new BeamerConsole(d, alreadyOn);
    SL.get(EntityManager.class).addDeferred(e);
    return e;
  }

}
