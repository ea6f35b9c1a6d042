/*
 * Creates a Worm for the given Hero, passing the Map's width and height as a Vector2 read at
 * creation time, and hands it to the entity manager.
 */
package entities.factories;

import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;
import entities.Worm;
import entities.hero.Hero;

import map.Map;

import servicelocator.SL;

public class WormFactory {

  private final Map map;

  public WormFactory(Map map) {
    this.map = map;
  }

  public Worm create(Hero hero, Worm.WormData d) {
    Worm e = new Worm(d, hero, new Vector2(map.getWidth(), map.getHeight()));
    SL.get(EntityManager.class).addDeferred(e);
    return e;
  }

}
