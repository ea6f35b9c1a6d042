/*
 * Receiver that reacts to a TriggerState sent through a connection.
 */
package entities.trigger;

public interface ITriggerable {
	public void trigger(ITrigger.TriggerState ts);
}
