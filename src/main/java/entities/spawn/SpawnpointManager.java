/*
 * Registry of spawn points by SID that remembers which one the hero last spawned at. Each spawn
 * method except the one taking a position records lastID, which checkpoints poll through isLast.
 */
package entities.spawn;

import com.badlogic.gdx.math.Vector2;

import entities.Beamer;
import entities.hero.Hero;

import java.util.HashMap;
import java.util.Map;

public class SpawnpointManager {

  private Map<Long, ISpawnpoint> map = new HashMap<>();
  private DefaultSpawnpoint def = null;
  /**
   * -1 means no spawn point has been chosen yet, and hasLastSpawnpoint tests for it.
   */
  private long lastID = -1;
  private final Vector2 lastPosition = new Vector2();
  private Beamer beamer = null;

  public SpawnpointManager() {

  }


  public void addSpawnpoint(ISpawnpoint sp) {
    // A second spawn point with the same SID replaces the first, and the last DefaultSpawnpoint or
    // Beamer added becomes def or beamer.
    this.map.put(sp.getSID(), sp);
    if (sp instanceof DefaultSpawnpoint) this.def = (DefaultSpawnpoint) sp;
    if (sp instanceof Beamer)            this.beamer = (Beamer) sp;
  }


  public SpawnInfo spawnAtDefault() {
    // A DefaultSpawnpoint must have been added first, since def starts null.
    SpawnInfo spi = this.def.getSpawnInfo();
    this.lastID = this.def.getSID();
    return spi;
  }

  public long getLastID() {
    return this.lastID;
  }
  public SpawnInfo spawnAt(long ID) {
    this.lastID = ID;
    // The ID must be registered, and lastID is updated before the lookup.
    ISpawnpoint last = this.map.get(this.lastID);
    return last.getSpawnInfo();
  }

  public SpawnInfo spawnAt(Vector2 pos) {
    this.lastPosition.set(pos);
    return new SpawnInfo(pos, Hero.AppearType.Instantly, true);
  }


  public SpawnInfo spawnAtNearest(Vector2 toPos) {
    ISpawnpoint best = null;
    float bestDist = Float.MAX_VALUE;
    for (ISpawnpoint sp : this.map.values()) {
      SpawnInfo spi = sp.getSpawnInfo();
      float dist = spi.position.dst(toPos);
      // Strict less-than keeps the first of equally near points in HashMap iteration order. An
      // empty map returns null and leaves lastID unchanged.
      if (best == null || dist < bestDist) {
        best = sp;
        bestDist = dist;
      }
    }
    if (best == null)
      return null;
    SpawnInfo spi = best.getSpawnInfo();
    this.lastID = best.getSID();
    return spi;
  }


  public boolean hasLastSpawnpoint() {
    if (this.lastID != -1)
      return true;
    return false;
  }


  public Vector2 getLastSpawnPosition() {
    return this.lastPosition;
  }


  public void setLast(ISpawnpoint sp) {
    this.lastID = sp.getSID();
  }


  public boolean isLast(ISpawnpoint sp) {
    if (this.lastID == sp.getSID())
      return true;
    return false;
  }



  public SpawnInfo spawnAtBeamer() {
    this.lastID = this.beamer.getSID();
    return this.beamer.getSpawnInfo();
  }
}
