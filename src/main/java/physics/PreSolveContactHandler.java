/*
 * Handler contract for pre-solve events, following the post-solve rules; onPreSolve receives the
 * contact's two fixtures.
 */
package physics;

import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

public interface PreSolveContactHandler {
	public boolean isAppropriate(Contact c, Fixture a, Fixture b);
	public void onPreSolve(Contact c, Fixture a, Fixture b);
	public boolean removeMe();
}
