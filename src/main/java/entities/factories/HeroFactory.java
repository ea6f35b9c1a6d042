/*
 * Creates a Hero from its data, appear type, sector-change, respawn and beam-target callbacks and
 * bx, by, then registers it with the entity and script managers. It is removed from the script
 * manager when destroyed.
 */
package entities.factories;

import entities.Entity;
import entities.EntityManager;
import entities.hero.Hero;

import script.ScriptManager;

import servicelocator.SL;

public class HeroFactory {

  public Hero create(Hero.HeroData d, Hero.IChangeSectorCB changeSectorCB, Hero.AppearType appearType, Hero.IRespawnCB respawnCB,
      Hero.IChooseBeamTargetCB chooseBeamTargetCB, int bx, int by) {
    Hero e = new Hero(d, new Entity.IDestroyCallback<Hero>() {
      @Override
      public void onDestroy(Hero h) {
        SL.get(ScriptManager.class).removeScriptable(h);
      }
    }, appearType, changeSectorCB, respawnCB, chooseBeamTargetCB, bx, by);
    SL.get(EntityManager.class).addDeferred(e);
    SL.get(ScriptManager.class).addScriptable(e);
    return e;
  }

}
