/*
 * Two-way sector border that is both a spawn point and a sector leaver, driven by one direction.
 * The direction sets the unit sector step, an offset spawn position and the facing. Leaving uses
 * RunOut and needs the hero on the ground, while spawning here uses RunIn.
 */
package entities.spawn;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.Entity;
import entities.hero.Hero;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import utils.Box2DUtils;
import utils.Direction4;
import utils.FC;

public class SectorChanger
  extends Entity<SectorChanger.SectorChangerData>
  implements ISectorLeaver, ISpawnpoint {


  public static class SectorChangerData
    extends EntityData {
    @Attribute
    public final Direction4 direction;
    private final boolean facingRight;
    public SectorChangerData(
      @Element(name="position") Vector2 position,
      @Attribute(name="sid") long sid,
      @Attribute(name="direction") Direction4 direction
    ) {
      super(position, sid);
      // facingRight is true for every direction except Right, so a hero spawned at a Right changer
      // faces left.
      this.facingRight = direction != Direction4.Right;
      this.direction = direction;
    }
  }





  private final int bx;
  private final int by;
  private final Vector2 spawnPosition = new Vector2();

  public SectorChanger(SectorChangerData d, int bx, int by) {
    super(d, null);

    // Field initialization.
    this.bx = bx;
    this.by = by;

    // Initialize spawn position
    float ox = 0f, oy = 0f;
    if (d.direction == Direction4.Right) {
      ox = 2.5f;
    } else if (d.direction == Direction4.Left) {
      ox = -2.5f;
    }
    if (d.direction == Direction4.Up) {
      oy = -1.5f;
    } else if (d.direction == Direction4.Down) {
      oy = 1.5f;
    }
    spawnPosition.set(d.position.x + ox, d.position.y + oy);

    // Physics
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
   * Returns a unit step: Right gives 1, Left -1, and Up or Down 0. getSectorDY works the same way,
   * giving 1 for Up and -1 for Down.
   */
  @Override
  public int getSectorDX() {
    if (this.d.direction == Direction4.Right)
      return 1;
    if (this.d.direction == Direction4.Left)
      return -1;
    return 0;
  }

  @Override
  public int getSectorDY() {
    if (this.d.direction == Direction4.Up)
      return 1;
    if (this.d.direction == Direction4.Down)
      return -1;
    return 0;
  }


  @Override
  public SpawnInfo getSpawnInfo() {
    return new SpawnInfo(this.spawnPosition, Hero.AppearType.RunIn, this.d.facingRight);
  }


  @Override
  public Vector2 getLeavePosition() {
    return this.getPosition();
  }


  @Override
  public LeaveType getLeaveType() {
    return ISectorLeaver.LeaveType.RunOut;
  }


  @Override
  public boolean requiresHeroOnGround() {
    return true;
  }
}
