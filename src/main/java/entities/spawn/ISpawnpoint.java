/*
 * Contract for anything SpawnpointManager registers by SID and spawns at.
 */
package entities.spawn;

public interface ISpawnpoint {
  public SpawnInfo getSpawnInfo();
  public long getSID();
}
