package physics;

import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

/**
 * Handles begin and end of the contacts it finds appropriate and counts those that are going on.
 */
public abstract class BeginEndContactHandler {
	private int contacts = 0;

	void onBegin(Contact c, Fixture a, Fixture b) {
		contacts++;
	}

	void onEnd(Contact c, Fixture a, Fixture b) {
		contacts--;
	}

	abstract boolean isAppropriate(Contact c, Fixture a, Fixture b);

	public abstract boolean removeMe();

	public boolean isHitting() {
		return contacts > 0;
	}
}
