/*
 * Plays the hero's exit from a beamer as a timed sequence: wait one second, open the beamer, wait
 * half a second, close it, then return true. Each update advances at most one step, so the open
 * and close calls each land on their own update. The hero is drawn idle, facing its stored
 * direction, throughout.
 */
package entities.hero;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.Beamer;
import entities.Entity;
import entities.advancedWalker.AdvancedWalker;
import entities.advancedWalker.AdvancedWalkerState;

import utils.Animator;
import utils.Timer;
import utils.VisualArea;

public class HeroStateLeaveBeamer extends AdvancedWalkerState<Hero> {
  private class HeroRepresentation extends Entity.Representation {
    public HeroRepresentation(AdvancedWalker<?> aw) {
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
      a.set("heroIdle");
      a.update(dTime);
    }
  }

  /**
   * Steps run strictly in declaration order and state never moves back.
   */
  private enum State {
    Waiting,
    OpeningDoor,
    Leaving,
    ClosingDoor
  }

  private final HeroRepresentation rep;
  private State state = State.Waiting;
  private final Beamer beamer;
  private final Timer waitingTimer = new Timer(1f),
      leavingTimer = new Timer(0.5f);

  public HeroStateLeaveBeamer(Hero hero, Beamer beamer) {
    super(hero);
    rep = new HeroRepresentation(hero);
    this.beamer = beamer;
  }

  @Override
  public void onEnter() {
    super.onEnter();
  }

  @Override
  public boolean update(float dTime) {
    switch (state) {
      case Waiting: {
        // waitingTimer is advanced only here, so the one second counts from the first update, not
        // from construction.
        waitingTimer.update(dTime);
        if (waitingTimer.isFinished()) {
          state = State.OpeningDoor;
        }
        break;
      }
      case OpeningDoor: {
        // Called a single time, since the state moves on in the same update.
        beamer.open();
        state = State.Leaving;
        break;
      }
      case Leaving: {
        leavingTimer.update(dTime);
        if (leavingTimer.isFinished())
          state = State.ClosingDoor;
        break;
      }
      case ClosingDoor: {
        // Closes the beamer and returns true in the same update that reaches this step.
        beamer.close(false);
        return true;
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
    // 91 is one above the 90 returned by the sector-leaving state.
    return 91;
  }
}
