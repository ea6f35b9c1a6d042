/*
 * One-way arrival point: a static entity the SpawnpointManager can spawn at, but one that does not
 * send the hero out of the sector. The hero appears instantly at the entity's position, facing the
 * way the data's facingRight attribute says.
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
import utils.FC;

public class SectorEntrance
  extends Entity<SectorEntrance.SectorEntranceData>
  implements ISpawnpoint {


  /**
   * The facing is read straight from XML here, unlike SectorChanger data, where it is derived from
   * a direction.
   */
  public static class SectorEntranceData
    extends EntityData {
    @Attribute
    private final boolean facingRight;
    public SectorEntranceData(
      @Element(name="position") Vector2 position,
      @Attribute(name="sid") long sid,
      @Attribute(name="facingRight") boolean facingRight
    ) {
      super(position, sid);
      this.facingRight = facingRight;
    }
  }




  private final Vector2 spawnPosition = new Vector2();

  public SectorEntrance(SectorEntranceData d) {
    super(d, null);

    // The values are copied at construction, so the spawn point keeps the position read from the
    // data.
    this.spawnPosition.set(d.position);

    Box2DUtils.createPolygonFixture(this.body,
      1f, 1f, new Vector2(), 0f, 0f,
      FC.Hero, new FC[] {},
      true, this
    );
  }


  @Override
  protected Body createBody(Vector2 position) {
    return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
  }


  @Override
  public boolean isDead() {
    return false;
  }


  @Override
  public SpawnInfo getSpawnInfo() {
    return new SpawnInfo(this.spawnPosition, Hero.AppearType.Instantly, this.d.facingRight);
  }
}
