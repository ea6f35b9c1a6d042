/*
 * A hero state for riding the sky elevator up. On enter, the main fixture gets the Hero category
 * with the no-argument mask, gravity is turned off and the elevator is told to move up. Each
 * update copies the elevator's vertical speed to the hero. At the top, the grate opens while one
 * 0.8 timer runs and closes while a second one runs; after that, update returns true. On leave,
 * the default mask and gravity come back and the elevator is told to wait. The representation
 * picks the grate animation from the same two timers.
 */
package entities.hero;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Filter;

import entities.Entity;
import entities.SkyElevatorMain;
import entities.advancedWalker.AdvancedWalkerState;

import utils.Animator;
import utils.Box2DUtils;
import utils.FC;
import utils.Timer;
import utils.VisualArea;

/** Arrival from below: the hero rides the basket up to the sky elevator, which opens and closes its grate. */
public class HeroStateSkyElevatorUp extends AdvancedWalkerState<Hero> {
  private class HeroRepresentation extends Entity.Representation {
    public HeroRepresentation() {
      visualArea =
          new VisualArea(
              new VisualArea.IPositionCallback() {
                @Override
                public float getY() {
                  return getPosition().y;
                }

                @Override
                public float getX() {
                  return getPosition().x;
                }
              },
              0.98f,
              1.8f);
    }

    private final Animator a = new Animator();
    private final Animator grate = new Animator();

    private void drawHero(SpriteBatch sb) {
      Vector2 pp =
          getPixelPositionTMP(
              getPosition(),
              0, 8.6f,
              true,
              false);
      a.draw(sb, pp, !e.getData().facingRight);
    }

    private void drawGate(SpriteBatch sb) {
      Vector2 pp =
          getPixelPositionTMP(
              sem.getPosition().x, sem.getBasketPositionY(),
              -1f, 11f,
              true,
              false);
      grate.draw(sb, pp);
    }

    @Override
    public void draw(SpriteBatch sb, Camera c) {
      super.draw(sb, c);

      // While the grate opens, it is drawn over the hero. Once open has finished, the hero is
      // drawn over it.
      if (openTimer.isFinished()) {
        drawGate(sb);
        drawHero(sb);
      } else {
        drawHero(sb);
        drawGate(sb);
      }
    }

    @Override
    public void update(float dTime) {
      super.update(dTime);

      a.set("heroIdle");

      // Closed before the top, then opening, then closing, then closed again. This follows the
      // timers that update advances.
      if (openTimer.hasStarted()) {
        if (openTimer.isFinished()) {
          if (closeTimer.isFinished()) {
            grate.set("skyElevatorGrateClosed");
          } else {
            grate.set("skyElevatorGrateClosing");
          }
        } else {
          grate.set("skyElevatorGrateOpening");
        }
      } else {
        grate.set("skyElevatorGrateClosed");
      }

      a.update(dTime);
      grate.update(dTime);
    }
  }

  /**
   * Both timers advance only in update at the top, and closeTimer only after openTimer has
   * finished.
   */
  private final Timer openTimer = new Timer(0.8f);
  private final Timer closeTimer = new Timer(0.8f);

  private final SkyElevatorMain sem;
  private final HeroRepresentation rep;

  public HeroStateSkyElevatorUp(Hero hero, SkyElevatorMain sem) {
    super(hero);
    this.sem = sem;
    rep = new HeroRepresentation();
  }

  @Override
  public void onEnter() {
    super.onEnter();
    Filter f = new Filter();
    f.categoryBits = Box2DUtils.getCategory(FC.Hero);
    f.maskBits = Box2DUtils.getMask();
    e.main.setFilterData(f);
    getBody().setGravityScale(0f);
    // The ride starts on entering, before the first update reads the elevator's speed.
    sem.moveUp();
  }

  @Override
  public void onLeave() {
    super.onLeave();
    Filter f = new Filter();
    f.categoryBits = Box2DUtils.getCategory(FC.Hero);
    // Brings back the hero's usual collisions after riding with the no-argument mask.
    f.maskBits = Box2DUtils.getMask(Hero.DEFAULT_FC_MASK);
    e.main.setFilterData(f);
    getBody().setGravityScale(1f);
    e.resetApex();
    // The elevator is told to wait only as the hero leaves.
    sem.wait_();
  }

  @Override
  public boolean update(float dTime) {
    float velY = sem.getVelocityY();
    // This runs on every update, including while the grate moves, so the hero follows the
    // elevator. His x velocity stays 0.
    getBody().setLinearVelocity(0, velY);
    if (sem.isAtTop()) {
      if (openTimer.isFinished()) {
        if (closeTimer.isFinished()) {
          // The state ends only after both timers have finished, and onLeave then restores gravity
          // and the mask.
          return true;
        } else {
          // close and open are called on each update until their timers finish.
          sem.close();
          closeTimer.update(dTime);
        }
      } else {
        sem.open();
        openTimer.update(dTime);
      }
    }
    return false;
  }

  @Override
  public Entity.Representation getRepresentation() {
    return rep;
  }

  @Override
  public float getPriority() {
    // Lower than the 90 of the basket departure state.
    return 0;
  }
}
