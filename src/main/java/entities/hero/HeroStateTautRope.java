package entities.hero;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.Entity;
import entities.TautRope;
import entities.advancedWalker.AdvancedWalkerState;

import utils.Animator;
import utils.VisualArea;

/** The hero hangs below a horizontal rope and moves along it; he lets go with jump or past an end. */
public class HeroStateTautRope extends AdvancedWalkerState<Hero> {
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

  private static final float SPEED = 3f;
  private final TautRope r;
  private final HeroRepresentation rep;
  private boolean canJumpOff = false;
  /** whether the hero was at the rope when he entered: within its ends, just below it; else he falls on */
  private boolean atRope;

  public HeroStateTautRope(Hero hero, TautRope r) {
    super(hero);
    this.r = r;
    rep = new HeroRepresentation();
  }

  @Override
  public void onEnter() {
    super.onEnter();
    Vector2 position = getPosition();
    atRope = position.x >= r.getLeftEnd() && position.x <= r.getRightEnd() && position.y > r.getPosition().y - 2f;
    if (!atRope) return;
    getBody().setGravityScale(0);
    getBody().setLinearVelocity(0, 0);
    e.getJumpEnergyTimer().setToZero();
    // hands on the rope, the body just below it (not touching it, so letting go does not catch it again)
    getBody().setTransform(getPosition().x, r.getPosition().y - 1f, 0);
  }

  @Override
  public void onLeave() {
    super.onLeave();
    getBody().setGravityScale(1);
    if (atRope) e.resetApex();
  }

  @Override
  public boolean update(float dTime) {
    if (!atRope) return true;
    if (!e.jump) canJumpOff = true;

    float vx = 0;
    if (e.right) {
      vx = SPEED;
      e.getData().facingRight = true;
    } else if (e.left) {
      vx = -SPEED;
      e.getData().facingRight = false;
    }

    if (e.jump && canJumpOff) {
      getBody().setLinearVelocity(vx, -2f);
      return true;
    }

    getBody().setLinearVelocity(vx, 0);

    Vector2 position = getPosition();
    return position.x < r.getLeftEnd() || position.x > r.getRightEnd();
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
