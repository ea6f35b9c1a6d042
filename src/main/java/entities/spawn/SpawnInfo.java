/*
 * Holds where the hero appears, how it appears and which way it faces. The position is stored by
 * reference, not copied.
 */
package entities.spawn;

import com.badlogic.gdx.math.Vector2;

import entities.hero.Hero;

public class SpawnInfo {
  public final Vector2 position;
  public final Hero.AppearType appearType;
  public final boolean facingRight;


  public SpawnInfo(
    Vector2 position,
    Hero.AppearType appearType,
    boolean facingRight
  ) {
    this.position = position;
    this.appearType = appearType;
    this.facingRight = facingRight;
  }
}
