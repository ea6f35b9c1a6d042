package entities;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Should encapsulate highlighting functionality for objects
 */
public class Highlighter {
  /**
   * Globaler Kill Switch...
   */
  public static boolean globalEnabled = true;

  /**
   * Wenn der Hero IRGENDWO nah is, wollen wir, dass champions highlighted werden...
   */
  private Set<IActor> actors = new HashSet<IActor>();

  /**
   * wie stark ist das highlighten eigentlich??
   */
  private float actorNearRatio = 0;

  /**
   * Can be disabled independently
   */
  private boolean enabled = true;

  /**
   * Will check if actors are dead, will alter actorNearRatio
   */
  public void update(float dTime) {
    // Dead actors are dropped first so they cannot keep the highlight on.
    Iterator<IActor> it = actors.iterator();
    while(it.hasNext()) {
      IActor a = it.next();
      if(a.isDead()) {
        it.remove();
      }
    }

    // slightly highlighted if Hero nearby
    if(actors.isEmpty() == false) {
      // Fades at 4 per second, so a full fade takes 0.25 s, about 15 frames at 1/60 s.
      actorNearRatio += dTime * 4;
      actorNearRatio = Math.min(1, actorNearRatio);
    } else {
      actorNearRatio -= dTime * 4;
      actorNearRatio = Math.max(0, actorNearRatio);
    }
  }

  /**
   * Should an object highlight itself?
   */
  public boolean isHighlighted() {
    // Also true while the highlight is fading out, until the ratio reaches 0.
    return (actorNearRatio > 0) && globalEnabled && enabled;
  }

  public float getHighlightPercentage() {
    return actorNearRatio;
  }

  /**
   * Stored in a set, so adding the same actor twice counts once.
   */
  public void addActorNear(IActor a) {
    actors.add(a);
  }

  public void removeActorNear(IActor a) {
    actors.remove(a);
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }
}
