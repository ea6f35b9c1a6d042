/*
 * Keeps the hero floating in place with gravity off and velocity zeroed on every step, while an
 * animation plays and a glow fades in over 1.5 seconds. update never returns true, so the state
 * never finishes by itself; onLeave sets the gravity scale back to 1. tranceToWorm selects both
 * the glow texture and the animation.
 */
package entities.hero;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import entities.Entity;
import entities.advancedWalker.AdvancedWalkerState;

import utils.Animator;
import utils.DrawUtils;
import utils.TextureLoader;
import utils.Timer;
import utils.VisualArea;

/** The hero stands still and glows while the player controls a soul, wisp or worm; Hero.onControlStart ends it. */
public class HeroStateTrance extends AdvancedWalkerState<Hero> {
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
    /**
     * Reads the outer tranceToWorm when the representation is built, so that field must already be
     * set by then.
     */
    private final TextureRegion glow =
        TextureLoader.loadPacked("entities", tranceToWorm ? "heroGlowWorm" : "heroGlowWisp");

    @Override
    public void draw(SpriteBatch sb, Camera c) {
      super.draw(sb, c);
      Vector2 pp = getPixelPositionTMP(getPosition(), 0, 8.6f, false);
      a.draw(sb, pp, !e.getData().facingRight);
      // The glow's alpha follows how far the fade timer has run, so 0.75 s into the 1.5 s timer it
      // is drawn at about half opacity.
      sb.setColor(1, 1, 1, tranceTimer.percentageFinished());
      // The glow is anchored 6.3 below the sprite's vertical offset.
      pp = getPixelPositionTMP(getPosition(), 0, 8.6f - 6.3f, false);
      DrawUtils.draw(sb, glow, pp.x - 15, pp.y - 15.5f, !e.getData().facingRight);
      // Restores the batch colour so later draws are not faded.
      sb.setColor(Color.WHITE);
    }

    @Override
    public void update(float dTime) {
      super.update(dTime);
      a.set(tranceToWorm ? "heroAngry" : "heroFocussing");
      a.update(dTime);
    }
  }

  /** Fades the glow in. */
  private final Timer tranceTimer = new Timer(1.5f);
  private final boolean tranceToWorm;
  private final HeroRepresentation rep;

  public HeroStateTrance(Hero hero, boolean tranceToWorm) {
    super(hero);
    this.tranceToWorm = tranceToWorm;
    // Created after tranceToWorm is assigned; built earlier, the glow and animation would always
    // take the false branch.
    rep = new HeroRepresentation();
  }

  @Override
  public void onEnter() {
    super.onEnter();
    // With gravity off, the velocity zeroed in update holds the hero where he entered.
    getBody().setGravityScale(0f);
  }

  @Override
  public void onLeave() {
    super.onLeave();
    getBody().setGravityScale(1f);
  }

  @Override
  public boolean update(float dTime) {
    tranceTimer.update(dTime);
    // Zeroed every step so no leftover or pushed velocity lets the hero drift.
    getBody().setLinearVelocity(0, 0);
    return false;
  }

  @Override
  public Entity.Representation getRepresentation() {
    return rep;
  }

  /** Above the other hero states, so nothing moves the hero away; below dying and sector changes. */
  @Override
  public float getPriority() {
    return 50;
  }
}
