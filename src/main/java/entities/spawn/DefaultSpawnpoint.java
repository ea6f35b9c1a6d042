/*
 * Fallback spawn point: a static entity whose spawn info is its own position, an instant
 * appearance and facing right. SpawnpointManager keeps the last DefaultSpawnpoint added as its
 * default, used by spawnAtDefault.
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

public class DefaultSpawnpoint
  extends Entity<DefaultSpawnpoint.DefaultSpawnpointData>
  implements ISpawnpoint {

  public static class DefaultSpawnpointData
    extends EntityData {
    public DefaultSpawnpointData(
      @Element(name="position") Vector2 position,
      @Attribute(name="sid") long sid
    ) {
      super(position, sid);
    }
  }



  private final Vector2 spawnPosition = new Vector2();

  public DefaultSpawnpoint(DefaultSpawnpointData d) {
    super(d, null);
    // The values are copied at construction, so the spawn position does not follow later changes
    // to the data's position vector.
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
    // Facing is fixed to right, since this data has no facing attribute.
    return new SpawnInfo(this.spawnPosition, Hero.AppearType.Instantly, true);
  }
}
