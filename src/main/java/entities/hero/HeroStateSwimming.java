package entities.hero;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.Entity;
import entities.advancedWalker.AdvancedWalkerState;
import entities.fluids.Fluid;

import utils.Animator;
import utils.VisualArea;

/**
 * The hero's head is under the surface: he drifts up and floats with the head at the surface, swims left and right
 * and pushes himself up with jump (out of the fluid when at the surface).
 */
public class HeroStateSwimming extends AdvancedWalkerState<Hero> {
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
    public void draw(SpriteBatch sb, Camera c) {
      super.draw(sb, c);
      Vector2 pp = getPixelPositionTMP(getPosition(), 0, 8.6f, false);
      a.draw(sb, pp, !e.getData().facingRight);
    }

    @Override
    public void update(float dTime) {
      super.update(dTime);
      if (Math.abs(e.getVelocity().x) > 0.01f) a.set("heroWalk");
      else a.set("heroMidAir");
      a.update(dTime);
    }
  }

  /** Up while the head is under the surface, down while it is above. */
  private static final float BUOYANCY = 20f;
  private static final float MAX_RISE_SPEED = 2f;
  /** As Hero's jump speed: enough to get out of the fluid onto its bank. */
  private static final float JUMP_SPEED = 176f * 0.0625f;

  private final Fluid<?> fluid;
  private final HeroRepresentation rep;
  private boolean canJump = false;

  public HeroStateSwimming(Hero hero, Fluid<?> fluid) {
    super(hero);
    this.fluid = fluid;
    rep = new HeroRepresentation();
  }

  @Override
  public void onEnter() {
    super.onEnter();
    getBody().setGravityScale(0);
    e.getJumpEnergyTimer().setToZero();
  }

  @Override
  public void onLeave() {
    super.onLeave();
    getBody().setGravityScale(1);
    e.resetApex();
  }

  @Override
  public boolean update(float dTime) {
    if (!e.jump) canJump = true;
    Vector2 position = getPosition();

    float vx = 0;
    if (e.right) {
      vx = Hero.WALK_SPEED;
      e.getData().facingRight = true;
    } else if (e.left) {
      vx = -Hero.WALK_SPEED;
      e.getData().facingRight = false;
    }

    float vy = e.getVelocity().y;
    if (fluid.isIn(position.x, position.y + 0.8f)) vy = Math.min(vy + BUOYANCY * dTime, MAX_RISE_SPEED);
    else vy -= BUOYANCY * dTime;
    if (e.jump && canJump) {
      vy = JUMP_SPEED;
      canJump = false;
    }

    getBody().setLinearVelocity(vx, vy);

    if (!fluid.isIn(position.x, position.y)) return true;
    if (vy <= 0 && getRailCart().tryToEnterRail()) return true;
    return false;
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
