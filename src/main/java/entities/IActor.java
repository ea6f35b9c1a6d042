/*
 * Something that can take action tokens from interactive objects and act.
 */
package entities;

public interface IActor {
  interface IActionToken {
    boolean canBeActedOn();
  }

  void addActionToken(IActionToken t);
  void removeActionToken(IActionToken t);

  boolean isDead();

  boolean canAct();
}
