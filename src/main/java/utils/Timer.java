/*
 * Counts down from a start time by the deltas passed to update, and reports progress, and whether
 * it has started or finished, relative to that start time.
 */
package utils;

public class Timer {

	public float	time;
	private final Delegate	delegate;
	private float	startTime;

	public Timer(float startTime) {
		this(startTime, null);
	}

	public Timer(float startTime, Delegate delegate) {
		this.startTime = startTime;
		this.time = startTime;
		this.delegate = delegate;
	}

	public boolean isFinished() {
		if (time <= 0.0f)
			return true;
		return false;
	}

	public float percentageFinished() {
		// Example: start 4 with 1 left gives 0.75.
		return 1.0f - (time / startTime);
	}

	public void reset() {
		time = startTime;
	}

	public void reset(float st) {
		this.startTime = st;
		this.time = startTime;
	}

	public void setToZero() {
		this.time = 0.0f;
	}

	public void update(float dTime) {
		// Once time is at or below zero, every further update fires the delegate again; the call
		// that brings time down to zero does not fire it.
		if (time > 0.0f) {
			time -= dTime;
			if (time > startTime) // catch over/underflow
				time = startTime;
		} else {
			if (delegate != null)
				delegate.fire(this);
		}
	}

	public boolean hasStarted() {
		if (time < startTime)
			return true;
		return false;
	}

	public boolean hasStartedButNotFinished() {
		if (time < startTime && time > 0.0f)
			return true;
		return false;
	}

	public boolean isNotStartedOrFinished() {
		if (time <= 0.0f || time >= startTime)
			return true;
		return false;
	}

	public interface Delegate {
		public void fire(Timer t);
	}
}
