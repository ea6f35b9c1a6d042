/*
 * Holds the hero on a hanging rope. On entry the body is made weightless and snapped to one side
 * of the rope. Each update then handles switching sides, jumping off and a sliding descent, and
 * the slide speed sets the volume of a looping slide sound. onLeave restores gravity and stops
 * that sound.
 */
package entities.hero;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.Entity;
import entities.HangingRope;
import entities.advancedWalker.AdvancedWalkerState;

import music.MusicManager;

import utils.Animator;
import utils.VisualArea;

public class HeroStateHangingRope extends AdvancedWalkerState<Hero> {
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

    @Override
    public void drawFront(SpriteBatch sb, Camera c) {
      super.drawFront(sb, c);
      Vector2 pp =
          getPixelPositionTMP(
              getPosition(),
              e.getData().facingRight ? 1 : 0,
              8.6f,
              false);
      a.draw(sb, pp, !e.getData().facingRight);
    }

    @Override
    public void update(float dTime) {
      super.update(dTime);
      a.set("heroHangingRope");
      a.update(dTime);
    }
  }

  private final HangingRope r;
  private final HeroRepresentation rep;
  /**
   * Both flags start false and turn true once the matching input is seen released, so a jump or
   * direction held at the moment of grabbing does nothing until it is pressed again.
   */
  private boolean canJumpOff = false;
  private boolean canSwitchSide = false;
  private float downwardVelocity = 0f;
  private long ropeSlideSoundID;

  public HeroStateHangingRope(Hero hero, HangingRope r) {
    super(hero);
    this.r = r;
    rep = new HeroRepresentation();
  }

  @Override
  public void onEnter() {
    super.onEnter();
    getBody().setGravityScale(0);
    getBody().setLinearVelocity(0, 0);
    // Starts looping at volume zero; update raises the volume with slide speed and onLeave stops
    // it by this id.
    ropeSlideSoundID = MusicManager.playOmnipresentSound("ropeSlide1.wav", 0f, true);
    e.getJumpEnergyTimer().setToZero();
    boolean onRightSide = e.getPosition().x > r.getPosition().x;
    Vector2 position = getPosition();
    // Places the hero 0.44 units to whichever side of the rope it was on, keeping its height;
    // switching sides in update moves by twice this, 0.88.
    if (onRightSide) getBody().setTransform(r.getPosition().x + 0.44f, position.y, 0);
    else getBody().setTransform(r.getPosition().x - 0.44f, position.y, 0);
  }

  @Override
  public void onLeave() {
    super.onLeave();
    getBody().setGravityScale(1);
    MusicManager.stopSound("ropeSlide1.wav", ropeSlideSoundID);
    e.resetApex();
  }

  @Override
  public boolean update(float dTime) {
    if (!e.right && !e.left) canSwitchSide = true;
    if (!e.jump) canJumpOff = true;
    boolean onRightSide = e.getPosition().x > r.getPosition().x;

    if (onRightSide) e.getData().facingRight = false;
    else e.getData().facingRight = true;
    Vector2 position = getPosition();
    Vector2 velocity = e.getVelocity();

    if (e.right && canSwitchSide && !e.jump) {
      if (!onRightSide) getBody().setTransform(position.x + 0.88f, position.y, 0);
    } else if (e.left && canSwitchSide && !e.jump) {
      if (onRightSide) getBody().setTransform(position.x - 0.88f, position.y, 0);
    }

    // Jumping pushes the body away from the rope at 5 sideways and 2 downward, turns the hero that
    // way and returns true at once, skipping the slide step.
    if (e.jump && canJumpOff) {
      if (!onRightSide) {
        getBody().setLinearVelocity(-5f, -2f);
        e.getData().facingRight = false;
      } else {
        getBody().setLinearVelocity(5f, -2f);
        e.getData().facingRight = true;
      }
      return true;
    }

    // Slide speed grows by 9 per second up to 6 while sideways velocity is kept; with dTime 1/60
    // each step adds 0.15 and the cap is reached after 40 steps.
    downwardVelocity += 9f * dTime;
    downwardVelocity = Math.min(6f, downwardVelocity);

    getBody().setLinearVelocity(velocity.x, -downwardVelocity);

    // Volume runs from 0 to 1 with slide speed; at 4.5 it is 0.75.
    MusicManager.setVolume("ropeSlide1.wav", ropeSlideSoundID, downwardVelocity / 6f);

    // Once y plus 1.3 is below the rope's low end, true is returned; otherwise false comes back
    // only when the rail cart is detached and cannot enter a rail.
    if (position.y + 1.3f < r.getLowY()) return true;
    if (!getRailCart().isAttached()) if (!getRailCart().tryToEnterRail()) return false;
    return true;
  }

  @Override
  public Entity.Representation getRepresentation() {
    return rep;
  }

  @Override
  public float getPriority() {
    return 0;
  }
}
