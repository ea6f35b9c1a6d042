/*
 * Contract for entities that move the hero to another sector: leave type, sector step, position,
 * direction and ground requirement.
 */
package entities.spawn;

import com.badlogic.gdx.math.Vector2;

import utils.Direction4;

public interface ISectorLeaver {

  public static enum LeaveType {
    Instantly,
    RunOut
  }


  public LeaveType getLeaveType();
  public int getSectorDX();
  public int getSectorDY();
  public Vector2 getLeavePosition();
  public Direction4 getLeaveDirection();
  public boolean requiresHeroOnGround();
}
