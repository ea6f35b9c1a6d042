/*
 * Lets the hero work a manual gate. On entry the gate's position decides whether to pull it up,
 * let it fall or do nothing. update carries that out while turning the hero toward the gate's
 * anchor, and pulling goes on only while actionB is held. The animation switches between working
 * and idle by the gate's own speed.
 */
package entities.hero;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.Entity;
import entities.ManualGate;
import entities.advancedWalker.AdvancedWalkerState;

import utils.Animator;
import utils.VisualArea;

public class HeroStateManualGate extends AdvancedWalkerState<Hero> {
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
      Vector2 pp =
          getPixelPositionTMP(
              getPosition(),
              0, 8.6f,
              false);
      a.draw(sb, pp, !e.getData().facingRight);
    }

    @Override
    public void update(float dTime) {
      super.update(dTime);
      Vector2 mgVel = mg.getVelocity();
      // len2 is squared speed, so the work animation plays above about 0.32 units per second.
      if (mgVel.len2() > 0.1f) {
        a.set("heroHandElevatorWork");
      } else {
        a.set("heroHandElevatorIdle");
      }

      a.update(dTime);
    }
  }

  private final ManualGate mg;
  private final HeroRepresentation rep;
  private boolean pullUp;
  private boolean dontDoAnything;

  public HeroStateManualGate(Hero hero, ManualGate mg) {
    super(hero);
    this.mg = mg;
    rep = new HeroRepresentation();
  }

  @Override
  public void onEnter() {
    super.onEnter();
    getBody().setLinearVelocity(0, 0);
    // A gate neither fully up nor fully down sets dontDoAnything, and update then returns true on
    // its first call without touching the gate.
    if (mg.isFullyUp()) {
      pullUp = false;
    } else if (mg.isFullyDown()) {
      pullUp = true;
    } else {
      dontDoAnything = true;
    }
  }

  @Override
  public void onLeave() {
    super.onLeave();
  }

  @Override
  public boolean update(float dTime) {

    e.getData().facingRight = mg.getAnchorPosition().x > getPosition().x;

    if (dontDoAnything) return true;
    if (pullUp) {
      mg.moveUp();
      // moveUp runs on every update, including the one where actionB is found released; false is
      // returned only while it is still held.
      if (e.actionB) return false;
      else return true;
    } else {
      // Letting fall is a single call followed by true.
      mg.letFall();
      return true;
    }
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
