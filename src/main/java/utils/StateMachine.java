/*
 * Runs a set of named states, one of which is active at a time. States are registered by name with
 * addState, and nothing happens until setState picks the first one. Each update then asks the
 * active state for the name of its successor, and a non-null name switches states, calling onLeave
 * on the old state before onEnter on the new one. TimedState switches to a fixed successor once
 * its timer runs out, while BaseState keeps every default hook and never switches by itself.
 */
package utils;

import java.util.HashMap;
import java.util.Map;

public class StateMachine {

	public static class TimedState extends State {

		private final Timer	timer;
		private final String next;

		public TimedState(float ttl, String next) {
			assert ttl >= 0.0f;
			this.timer = new Timer(ttl);
			this.next = next;
		}

		@Override
		protected float percentageFinished() {
			return this.timer.percentageFinished();
		}

		@Override
		public final String update(float dTime) {
			// Example: ttl 2 with steps of 0.5 finishes on the fourth call and returns next; the
			// reset comes first so that a later re-entry starts with the full ttl.
			this.timer.update(dTime);
			if (this.timer.isFinished()) {
				this.timer.reset();
				return this.next;
			}

			// onUpdate only runs while time remains, and it can force an early switch by returning
			// a state name.
			String result = this.onUpdate(dTime);
			if (result != null) {
				this.timer.reset();
				return result;
			}

			return null;
		}

		public String onUpdate(float dTime) {
			return null;
		}
	}

	public static class BaseState extends State {

	}

	private static abstract class State {
		public String update(float dTime) {
			return null;
		}

		public void onLeave() {
		}

		public void onEnter() {
		}

		protected float percentageFinished() {
			return 0.0f;
		}
	};

	private final Map<String, State>	map;
	private Pair<String, State>			active;

	public StateMachine() {
		this.map = new HashMap<String, StateMachine.State>();
		this.active = null;
	}

	public void addState(String name, State state) {
		this.map.put(name, state);
	}

	public String getActive() {
		if (this.active == null)
			return null;
		return this.active.first;
	}

	public float percentageFinished() {
		if (this.active == null || this.active.second == null)
			return 0.0f;
		return this.active.second.percentageFinished();
	}

	public void update(float dTime) {
		if (this.active != null) {
			String nextName = this.active.second.update(dTime);
			if (nextName != null) {
				State nextState = this.map.get(nextName);
				assert (nextState != null);
				this.active.second.onLeave();
				nextState.onEnter();
				this.active = new Pair<String, State>(nextName, nextState);
			}
		}
	}

	public void setState(String stateName) {
		State newState = this.map.get(stateName);
		assert (newState != null);
		if (this.active != null)
			this.active.second.onLeave();
		newState.onEnter();
		this.active = new Pair<String, State>(stateName, newState);
	}

	public boolean isActive(String name) {
		if (active != null)
			if (this.active.first.equals(name))
				return true;
		return false;
	}
}
