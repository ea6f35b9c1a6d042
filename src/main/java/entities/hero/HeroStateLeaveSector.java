/*
 * Moves the hero out of the current sector through an ISectorLeaver and hands the switch to the
 * change-sector callback. Entry swaps the main fixture's collision filter. Each update then either
 * calls the callback at once with gravity off, or drives the hero sideways until a one-second
 * timer runs out and then calls it. update always returns false, and the run animation faces the
 * leave direction rather than the hero's stored facing.
 */
package entities.hero;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Filter;

import entities.Entity;
import entities.advancedWalker.AdvancedWalker;
import entities.advancedWalker.AdvancedWalkerState;
import entities.spawn.ISectorLeaver;

import utils.Animator;
import utils.Box2DUtils;
import utils.Direction4;
import utils.FC;
import utils.Timer;
import utils.VisualArea;

public class HeroStateLeaveSector extends AdvancedWalkerState<Hero> {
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
      // Any leave direction other than Right draws the hero facing left.
      boolean facingRight = through.getLeaveDirection() == Direction4.Right;
      Vector2 pp = getPixelPositionTMP(getPosition(), 0, 8.6f, false);
      a.draw(sb, pp, !facingRight);
    }

    @Override
    public void update(float dTime) {
      super.update(dTime);
      a.set("heroRun");
      a.update(dTime);
    }
  }

  private final Timer changeSectorTimer = new Timer(1f);
  private final ISectorLeaver through;
  private final Hero.IChangeSectorCB changeSectorCB;
  private final HeroRepresentation rep;
  public HeroStateLeaveSector(Hero hero, Hero.IChangeSectorCB changeSectorCB, ISectorLeaver through) {
    super(hero);
    this.through = through;
    this.changeSectorCB = changeSectorCB;
    rep = new HeroRepresentation(hero);
  }

  @Override
  public void onEnter() {
    super.onEnter();
    // Keeps the Hero category but takes the mask from getMask() called with no categories, instead
    // of the default hero mask.
    Filter f = new Filter();
    f.categoryBits = Box2DUtils.getCategory(FC.Hero);
    f.maskBits = Box2DUtils.getMask();
    e.main.setFilterData(f);
  }

  @Override
  public boolean update(float dTime) {
    // Instantly leavers call the callback on every update this state gets, with gravity switched
    // off.
    if (through.getLeaveType() == ISectorLeaver.LeaveType.Instantly) {
      changeSectorCB.change(through);
      getBody().setGravityScale(0f);
    } else {
      // After one second of updates the callback is called; meanwhile the hero walks at 4 units
      // per second in the leave direction with vertical velocity zeroed.
      changeSectorTimer.update(dTime);
      if (changeSectorTimer.isFinished()) {
        changeSectorCB.change(through);
      }
      Vector2 v = getBody().getLinearVelocity();
      boolean facingRight = through.getLeaveDirection() == Direction4.Right;
      v.x = facingRight ? 4f : -4f;
      getBody().setLinearVelocity(v.x, 0);
    }
    return false;
  }

  public boolean requiresHeroOnGround() {
    return through.requiresHeroOnGround();
  }

  @Override
  public Entity.Representation getRepresentation() {
    return rep;
  }

  @Override
  public float getPriority() {
    return 90;
  }
}
