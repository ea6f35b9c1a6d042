/*
 * Carries the hero through a pipe. On entry gravity is switched off, the body is stopped and its
 * collision mask is cut to the Neutral category. Each update then hands the body to the pipe's
 * goWithTheFlow at speed 8 and returns its result. onLeave restores gravity and the default mask
 * and sets density to 120. The hero is drawn in front with a y offset of 7.6 rather than 8.6.
 */
package entities.hero;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Filter;

import entities.Entity;
import entities.Pipe;
import entities.advancedWalker.AdvancedWalkerState;

import utils.Animator;
import utils.Box2DUtils;
import utils.FC;
import utils.VisualArea;

public class HeroStatePipe extends AdvancedWalkerState<Hero> {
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
              0, 7.6f,
              false);
      a.draw(sb, pp, !e.getData().facingRight);
    }

    @Override
    public void update(float dTime) {
      super.update(dTime);
      a.set("heroInPipe");
      a.update(dTime);
    }
  }

  private static final float SPEED = 8f;
  private final Pipe p;
  private final HeroRepresentation rep;

  public HeroStatePipe(Hero hero, Pipe p) {
    super(hero);
    this.p = p;
    rep = new HeroRepresentation();
  }

  @Override
  public void onEnter() {
    super.onEnter();
    getBody().setGravityScale(0f);
    getBody().setLinearVelocity(0, 0);
    Filter f = new Filter();
    f.categoryBits = Box2DUtils.getCategory(FC.Hero);
    // Only Neutral is in the mask, so inside the pipe the main fixture collides with that category
    // alone.
    f.maskBits = Box2DUtils.getMask(FC.Neutral);
    e.main.setFilterData(f);
  }

  @Override
  public void onLeave() {
    super.onLeave();
    getBody().setGravityScale(1f);
    e.resetApex();
    Filter f = new Filter();
    f.categoryBits = Box2DUtils.getCategory(FC.Hero);
    f.maskBits = Box2DUtils.getMask(Hero.DEFAULT_FC_MASK);
    e.main.setFilterData(f);
    e.main.setDensity(120f);
  }

  @Override
  public boolean update(float dTime) {
    // Left wins when both directions are held, since it is checked second.
    if (e.right) e.getData().facingRight = true;
    if (e.left) e.getData().facingRight = false;

    // Any rail cart still attached is detached on each update before the pipe moves the body.
    if (getRailCart().isAttached())
      getRailCart().leaveRail();

    return p.goWithTheFlow(getBody(), SPEED, dTime);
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
