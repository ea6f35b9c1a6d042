/*
 * Creates a Key, passing whether the save data marks its sid as collected, and registers it with
 * the entity manager and as a spawnpoint.
 */
package entities.factories;

import entities.EntityManager;
import entities.Key;
import entities.spawn.SpawnpointManager;

import persistence.player.SaveManager;

import servicelocator.SL;

public class KeyFactory {

  public Key create(Key.KeyData d) {
    boolean alreadyCollected = SaveManager.isKeyCollected(d.sid);
    Key e = new Key(d, alreadyCollected);
    SL.get(EntityManager.class).addDeferred(e);
    SL.get(SpawnpointManager.class).addSpawnpoint(e);
    return e;
  }

}
