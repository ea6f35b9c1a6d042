/*
 * Handler contract for post-solve events: MyContactListener calls onPostSolve only after
 * isAppropriate returns true, and drops the handler once removeMe returns true.
 */
package physics;

import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.Fixture;

public interface PostSolveContactHandler {
	public boolean isAppropriate(Contact c, Fixture a, Fixture b);
	public void onPostSolve(Contact c, ContactImpulse impulse);
	public boolean removeMe();
}
