/*
 * Entity data that gives back the trigger built from it.
 */
package entities.trigger;

public interface ITriggerData {
	public ITrigger getTrigger();
}
