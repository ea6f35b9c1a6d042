/*
 * Entity data that gives back the triggerable built from it.
 */
package entities.trigger;

public interface ITriggerableData {
	public ITriggerable getTriggerable();
}
