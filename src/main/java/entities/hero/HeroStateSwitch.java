/*
 * Holds the hero still, turned toward a source entity, while a working-hands animation plays and a
 * timer runs; when the timer finishes it hands the source to the callback and update returns true.
 * onEnter stops the body, update turns the hero toward the source and advances the timer, and the
 * inner representation draws the animation at the body position.
 */
package entities.hero;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.Entity;
import entities.advancedWalker.AdvancedWalkerState;

import utils.Animator;
import utils.Timer;
import utils.VisualArea;

/** The hero faces a lever, console, gate or riddle, works it for a moment and then switches it. */
public class HeroStateSwitch<T extends Entity<?>> extends AdvancedWalkerState<Hero> {
  /**
   * Receives the source entity once, when the switch timer finishes.
   */
  public interface OnSwitchCB<T> {
    void onSwitch(T s);
  }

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
      // The frame is mirrored whenever the hero faces left.
      a.draw(sb, pp, !e.getData().facingRight);
    }

    @Override
    public void update(float dTime) {
      super.update(dTime);
      // The animation is set again on every update, so it is always this one while the state is
      // shown.
      a.set("heroHandElevatorWork");
      a.update(dTime);
    }
  }

  private final T source;
  private final OnSwitchCB<T> cb;
  private final Timer switchTimer;
  private final HeroRepresentation rep;

  /** @param quick true for the stones of a riddle, which the player plays back one after the other */
  public HeroStateSwitch(boolean quick, Hero hero, T source, OnSwitchCB<T> cb) {
    super(hero);
    this.source = source;
    this.cb = cb;
    // Quick switches take 0.2 s, the others 0.5 s, counted from the first update.
    switchTimer = new Timer(quick ? 0.2f : 0.5f);
    rep = new HeroRepresentation();
  }

  @Override
  public void onEnter() {
    super.onEnter();
    // Only the velocity at entry is zeroed; update does not zero it again.
    getBody().setLinearVelocity(0, 0);
  }

  @Override
  public boolean update(float dTime) {
    // Checked every step, so the hero turns if the source moves past him; equal x counts as facing
    // left.
    e.getData().facingRight = source.getPosition().x > getPosition().x;
    switchTimer.update(dTime);
    if (switchTimer.isFinished()) {
      // The callback runs in the same step that update returns true, and only then.
      cb.onSwitch(source);
      return true;
    }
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
