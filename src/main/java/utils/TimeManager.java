/*
 * Turns the raw frame time into game time by multiplying it by a time scale. The scale eases
 * linearly to a new target over a given duration, and pausing makes game time zero.
 */
package utils;

public class TimeManager {

	private float	realdTime			= 0;

	private float	oldTimeScale		= 1.0f;
	private float	curTimeScale		= 1.0f;
	private float	targetTimeScale		= 1.0f;

	private Timer	timeScaleChangeTimer	= null;

	private boolean	paused				= false;

	public TimeManager() {
	}

	public void update(float realdTime) {
		this.realdTime = realdTime;
		if (this.timeScaleChangeTimer != null) {
			this.timeScaleChangeTimer.update(realdTime);
			// interpolate
			curTimeScale = targetTimeScale * timeScaleChangeTimer.percentageFinished()
					+ oldTimeScale
					* (1.0f - timeScaleChangeTimer.percentageFinished());

			// Example: going from 1 to 0.5 over 2 seconds gives 0.75 after 1 second; once the
			// timer finishes, the scale snaps to the exact target and the timer is dropped.
			if (this.timeScaleChangeTimer.isFinished()) {
				this.timeScaleChangeTimer = null;
				this.oldTimeScale = this.curTimeScale = this.targetTimeScale;
			}
		}
	}

	public float getDeltaTime() {
		if (paused) {
			return 0;
		} else {
			return realdTime * curTimeScale;
		}
	}

	public void setTimeScale(float timeScale, float speed) {
		oldTimeScale = curTimeScale;
		targetTimeScale = timeScale;
		timeScaleChangeTimer = new Timer(speed);
	}

	public float getTimeScale() {
		return curTimeScale;
	}

	public void pause() {
		paused = true;
	}

	public void unpause() {
		paused = false;
	}
}
