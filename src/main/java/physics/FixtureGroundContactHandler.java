/*
 * Matches contacts between one fixture and a fixture whose user data is GroundUserData, with the
 * two fixtures in either order. The begin and end callbacks only defer to the base class, so
 * reactions and removeMe are left to subclasses.
 */
package physics;

import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import physics.userdata.GroundUserData;

public abstract class FixtureGroundContactHandler extends BeginEndContactHandler {

	private final Fixture f;
	
	public FixtureGroundContactHandler(Fixture f) {
		this.f = f;
	}
	
	@Override
	protected void onBegin(Contact c, Fixture a, Fixture b) {
		super.onBegin(c, a, b);
	}
	
	@Override
	protected void onEnd(Contact c, Fixture a, Fixture b) {
		super.onEnd(c, a, b);
	}
	
	@Override
	public boolean isAppropriate(Contact c, Fixture a, Fixture b) {
		if (a == null || b == null) {
			return false;
		}
		
		if (a == f && b.getUserData() != null && b.getUserData() instanceof GroundUserData) {
			return true;
		}
		
		if (b == f && a.getUserData() != null && a.getUserData() instanceof GroundUserData) {
			return true;
		}
		
		return false;
	}
}
