/*
 * Creates a Sign, looking up its collected state in the save data by index rather than by sid, and
 * registers it with the entity manager and as a spawnpoint.
 */
package entities.factories;

import entities.EntityManager;
import entities.Sign;
import entities.spawn.SpawnpointManager;

import persistence.player.SaveManager;

import servicelocator.SL;

public class SignFactory {

  public Sign create(Sign.SignData d) {
    boolean alreadyCollected = SaveManager.isSignCollected(d.index);
    Sign e = new Sign(d, alreadyCollected);
    SL.get(EntityManager.class).addDeferred(e);
    SL.get(SpawnpointManager.class).addSpawnpoint(e);
    return e;
  }

}
