/*
 * A hero state in three phases, chosen on each update. First the hero walks at speed 4 toward the
 * basket's x until he is within 0.05 of it. Then he stands still while the basket closes and the
 * 0.8 close timer runs; on the update where that timer finishes, the basket is sent up. After that
 * the hero takes the basket's vertical speed, and the sector-change callback fires once the basket
 * is above its top. update always returns false. The representation draws the walk or idle
 * animation and, from closing on, the grate.
 */
package entities.hero;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Filter;

import entities.Entity;
import entities.SkyElevatorBasket;
import entities.advancedWalker.AdvancedWalkerState;

import utils.Animator;
import utils.Box2DUtils;
import utils.FC;
import utils.Timer;
import utils.VisualArea;

/**
 * Departure, the reverse of HeroStateSkyElevatorBasketDown: the hero steps into the basket, the grate closes and the
 * basket takes him up out of the sector, into the sector of the SkyElevatorMain.
 */
public class HeroStateSkyElevatorBasketUp extends AdvancedWalkerState<Hero> {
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
              seb.getPosition().x, seb.getBasketPositionY(),
              -1f, 3f,
              true,
              false);
      grate.draw(sb, pp);
    }

    @Override
    public void draw(SpriteBatch sb, Camera c) {
      super.draw(sb, c);
      drawHero(sb);
      // The grate is drawn after the hero, so it sits in front of him, and only once the close
      // phase has begun.
      if (closeTimer.hasStarted()) drawGate(sb);
    }

    @Override
    public void update(float dTime) {
      super.update(dTime);

      // Above 0.01 the hero is still stepping into the basket.
      if (Math.abs(e.getVelocity().x) > 0.01f) a.set("heroWalk");
      else a.set("heroIdle");

      if (closeTimer.isFinished()) grate.set("skyElevatorGrateClosed");
      else grate.set("skyElevatorGrateClosing");

      a.update(dTime);
      grate.update(dTime);
    }
  }

  /**
   * Shared by update and the representation. hasStarted separates the walking phase from the
   * closing phase.
   */
  private final Timer closeTimer = new Timer(0.8f);

  private final SkyElevatorBasket seb;
  private final Hero.IChangeSectorCB changeSectorCB;
  private final HeroRepresentation rep;

  public HeroStateSkyElevatorBasketUp(Hero hero, SkyElevatorBasket seb, Hero.IChangeSectorCB changeSectorCB) {
    super(hero);
    this.seb = seb;
    this.changeSectorCB = changeSectorCB;
    rep = new HeroRepresentation();
  }

  @Override
  public void onEnter() {
    super.onEnter();
    Filter f = new Filter();
    // The main fixture gets the Hero category with the mask from getMask() called with no
    // arguments.
    f.categoryBits = Box2DUtils.getCategory(FC.Hero);
    f.maskBits = Box2DUtils.getMask();
    e.main.setFilterData(f);
    // With no gravity, the hero moves only by the velocities update sets.
    getBody().setGravityScale(0f);
  }

  @Override
  public boolean update(float dTime) {
    float diff = getPosition().x - seb.getPosition().x;
    // Once the close timer has started, the walking branch is skipped for good, even if the hero
    // drifts off.
    if (!closeTimer.hasStarted() && Math.abs(diff) > 0.05f) {
      // step into the basket
      e.getData().facingRight = diff < 0;
      getBody().setLinearVelocity(diff < 0 ? 4f : -4f, 0);
    } else if (!closeTimer.isFinished()) {
      getBody().setLinearVelocity(0, 0);
      seb.close();
      closeTimer.update(dTime);
      // moveUp is reached only once, because later updates take the last branch.
      if (closeTimer.isFinished()) seb.moveUp();
    } else {
      getBody().setLinearVelocity(0, seb.getVelocityY());
      // The callback gets the basket once its y passes getTopY().
      if (seb.getBasketPositionY() > seb.getTopY()) changeSectorCB.change(seb);
    }
    return false;
  }

  @Override
  public Entity.Representation getRepresentation() {
    return rep;
  }

  @Override
  public float getPriority() {
    // Higher than the 0 returned by the arrival and swimming states.
    return 90;
  }
}
