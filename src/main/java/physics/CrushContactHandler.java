/*
 * Measures how hard a body is pressed by summing the normal impulses Box2D reports after solving
 * each contact that involves the body. isCrushed compares the sum with the threshold and resets
 * it, so each call covers the impulses since the previous call. Example: with threshold 10,
 * impulses of 4 and 7 sum to 11 and read as crushed; a sum of exactly 10 does not.
 */
package physics;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.Fixture;

public abstract class CrushContactHandler implements PostSolveContactHandler {
	private final Body body;
	private float crushImpulse = 0f;
	private float crushThreshold;
	
	public CrushContactHandler(Body body, float crushThreshold) {
		this.body = body;
		this.crushThreshold = crushThreshold;
	}
	
	public boolean isCrushed() {
		boolean crushed = crushImpulse > crushThreshold;
		crushImpulse = 0f;
		return crushed;
	}

	@Override
	public boolean isAppropriate(Contact c, Fixture a, Fixture b) {
		// The body may own either fixture, because a contact's fixture order is not fixed.
		if (a.getBody() != body && b.getBody() != body) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void onPostSolve(Contact c, ContactImpulse impulse) {
		int num = impulse.getCount();
		for (int i = 0; i < num; i++) {
			crushImpulse += impulse.getNormalImpulses()[i];
		}
	}
}
