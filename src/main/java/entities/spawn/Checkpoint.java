/*
 * Marks a respawn point the hero activates by touching a sensor, after which the checkpoint hands
 * itself to the hero and puts out particles. Each update it asks the SpawnpointManager whether it
 * is the last spawn point. That flag both blocks repeat activation and makes the drawing show a
 * faint hero ghost above the base. Its spawn position sits 0.89 units above its own position.
 */
package entities.spawn;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;
import entities.hero.Hero;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.TextureLoader;
import utils.VisualArea;

public class Checkpoint
  extends Entity<Checkpoint.CheckpointData>
  implements ISpawnpoint {


  // Graphics

  private class CheckpointRepresentation extends Representation {
    private final TextureRegion base =
      TextureLoader.loadPacked("entities", "checkpointBase");
    /**
     * Takes the 32x32 top-left corner of the packed hero region, used only as the ghost image.
     */
    private final TextureRegion hero =
      new TextureRegion(TextureLoader.loadPacked("entities", "hero"), 0, 0, 32, 32);

    public CheckpointRepresentation() {
      this.visualArea = new VisualArea(new VisualArea.IPositionCallback() {
        @Override
        public float getY() {
          return d.position.y;
        }
        @Override
        public float getX() {
          return d.position.x;
        }
      }, 3f, 2f);
    }

    @Override
    public void draw(SpriteBatch sb, Camera c) {
      super.draw(sb, c);
      Vector2 pp = getPixelPositionTMP(d.position, -16f, -8f, false);

      // Ghost of the hero marks the checkpoint that was reached last
      if (isLast) {
        // Alpha 0.2 makes the ghost faint, and the colour is reset to white afterwards so the base
        // and later batch draws are not translucent.
        sb.setColor(1f, 1f, 1f, 0.2f);
        // The ghost is drawn 8 pixels above the base and is given !facingRight, so its orientation
        // follows the data's facingRight flag.
        DrawUtils.draw(sb, this.hero,
          pp.x, pp.y + 8f,
          !d.facingRight
        );
        sb.setColor(Color.WHITE);
      }

      DrawUtils.draw(sb, this.base, pp.x, pp.y);
    }

    @Override
    public void update(float dTime) {
      super.update(dTime);
    }
  }


  /**
   * Simple XML builds this through the annotated constructor, reading position as an element and
   * facingRight and sid as attributes.
   */
  public static class CheckpointData
    extends EntityData {
    @Attribute
    private final boolean facingRight;
    public CheckpointData(
      @Element(name="position") Vector2 position,
      @Attribute(name="facingRight") boolean facingRight,
      @Attribute(name="sid") long sid
    ) {
      super(position, sid);
      this.facingRight = facingRight;
    }
  }




  /**
   * Copied from the SpawnpointManager in update, so it can lag one update behind a new activation.
   */
  private boolean isLast = false;
  private final Vector2 spawnPosition = new Vector2();


  public Checkpoint(CheckpointData d) {
    super(d, null);

    setRepresentation(new CheckpointRepresentation());


    // Physics

    Fixture sensor = Box2DUtils.createPolygonFixture(this.body,
      0.3f, 5f, new Vector2(0f, 2.5f), 0f, 0f,
      FC.Hero, new FC[] {FC.Hero},
      true, this
    );
    // The handler is bound to the sensor fixture and Hero.class. removeMe returns false, so the
    // contact listener keeps it registered.
    SL.get(Simulator.class).getContactListener()
      .addHandler(new FixtureFixtureContactHandler<Hero>(
        sensor, Hero.class
      ) {
        @Override
        public void onBegin(Contact c, Fixture a, Fixture b, Hero e) {
          super.onBegin(c, a, b, e);

          // Checking isLast keeps a hero already at this checkpoint from setting it again and
          // spawning particles each time it re-enters the sensor.
          if (!isLast) {
            e.setCheckpoint(Checkpoint.this);
            SL.get(ParticleManager.class).add("checkpointSpawn1", d.position.x, d.position.y);
          }
        }

        @Override
        public boolean removeMe() {
          return false;
        }
      }
    );


    // Initialize

    this.spawnPosition.set(d.position.x, d.position.y + 0.89f);
  }


  // Overrides

  @Override
  public void update(float dTime) {
    super.update(dTime);
    SpawnpointManager spm = SL.get(SpawnpointManager.class);
    if (spm.isLast(this)) {
      this.isLast = true;
    } else {
      this.isLast = false;
    }
  }


  @Override
  public boolean isDead() {
    return false;
  }


  @Override
  public SpawnInfo getSpawnInfo() {
    return new SpawnInfo(
      this.spawnPosition,
      Hero.AppearType.Instantly,
      this.d.facingRight
    );
  }


  @Override
  protected Body createBody(Vector2 position) {
    return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
  }
}
