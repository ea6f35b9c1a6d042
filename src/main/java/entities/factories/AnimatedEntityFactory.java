/*
 * Builds an AnimatedEntity from its data, registers it with the entity manager and the script
 * manager, and gives it a destroy callback that removes it from the script manager again.
 */
package entities.factories;

import entities.AnimatedEntity;
import entities.Entity;
import entities.EntityManager;

import script.ScriptManager;

import servicelocator.SL;

public class AnimatedEntityFactory {

  public AnimatedEntity create(AnimatedEntity.AnimatedEntityData d) {
    AnimatedEntity e = new AnimatedEntity(d, new Entity.IDestroyCallback<AnimatedEntity>() {
      @Override
      public void onDestroy(AnimatedEntity e) {
        SL.get(ScriptManager.class).removeScriptable(e);
      }
    });
    SL.get(EntityManager.class).addDeferred(e);
    SL.get(ScriptManager.class).addScriptable(e);
    return e;
  }

}
