/*
 * One-way exit: a static entity that reports through ISectorLeaver that the hero leaves instantly
 * in a direction, with no ground requirement. The optional offset attribute lets its sector step
 * skip extra sectors, and it is not a spawn point.
 */
package entities.spawn;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.Entity;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import utils.Box2DUtils;
import utils.Direction4;
import utils.FC;

public class SectorLeaver
  extends Entity<SectorLeaver.SectorLeaverData>
  implements ISectorLeaver {


  public static class SectorLeaverData
    extends EntityData {
    @Attribute
    public final Direction4 direction;
    @Attribute(required=false)
    public final Integer offset;
    public SectorLeaverData(
      @Element(name="position") Vector2 position,
      @Attribute(name="sid") long sid,
      @Attribute(name="direction") Direction4 direction,
      @Attribute(name="offset", required=false) Integer offset
    ) {
      super(position, sid);
      this.direction = direction;
      // A missing offset attribute becomes 0, so getSectorDX and getSectorDY never see null here.
      this.offset = offset == null ? 0 : offset;
    }
  }




  public SectorLeaver(SectorLeaverData d) {
    super(d, null);

    Box2DUtils.createPolygonFixture(this.body,
      1f, 1f, new Vector2(), 0f, 0f,
      FC.Enemy, new FC[] {FC.Hero},
      true, this
    );
  }



  @Override
  public utils.Direction4 getLeaveDirection() {
    return this.d.direction;
  }


  @Override
  protected Body createBody(Vector2 position) {
    return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
  }


  @Override
  public boolean isDead() {
    return false;
  }


  /**
   * Adds the offset away from zero in the leave direction. Right with offset 2 gives 1 + 2 = 3,
   * Left with offset 2 gives -1 - 2 = -3, and a vertical direction gives 0. getSectorDY works the
   * same way for Up and Down.
   */
  @Override
  public int getSectorDX() {
    if (this.d.direction == Direction4.Right)
      return 1 + this.d.offset;
    if (this.d.direction == Direction4.Left)
      return -1 - this.d.offset;
    return 0;
  }

  @Override
  public int getSectorDY() {
    if (this.d.direction == Direction4.Up)
      return 1 + this.d.offset;
    if (this.d.direction == Direction4.Down)
      return -1 - this.d.offset;
    return 0;
  }


  @Override
  public Vector2 getLeavePosition() {
    return this.getPosition();
  }


  @Override
  public LeaveType getLeaveType() {
    return ISectorLeaver.LeaveType.Instantly;
  }


  @Override
  public boolean requiresHeroOnGround() {
    return false;
  }
}
