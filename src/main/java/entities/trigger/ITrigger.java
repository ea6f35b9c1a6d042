/*
 * Contract for a source that reports a TriggerState to one registered callback.
 */
package entities.trigger;

public interface ITrigger {
	public enum TriggerState {
		On, Off, Switch;
	}
	public interface ITriggerCallback {
		public void onTrigger(TriggerState ts);
	}

	public void setCallback(ITriggerCallback cb);
}
