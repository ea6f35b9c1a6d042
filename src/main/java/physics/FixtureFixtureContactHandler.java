/*
 * Matches contacts between one fixture and any fixture whose user data is an instance of type t,
 * and passes that user data to typed onBegin and onEnd hooks. isAppropriate stores the cast user
 * data in field e, and the final untyped callbacks hand it on. The callbacks therefore rely on
 * isAppropriate having just run for the same contact, which is the order MyContactListener uses.
 */
package physics;

import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

public abstract class FixtureFixtureContactHandler<E> extends
		BeginEndContactHandler {

	/**
	 * Shared between the matching check and the callback that follows it; holds the last match.
	 */
	private E e = null;
	private final Fixture f;
	private final Class<E> t;
	
	public FixtureFixtureContactHandler(Fixture f, Class<E> t) {
		this.f = f;
		this.t = t;
	}
	
	/**
	 * Subclasses override these typed hooks, because the untyped versions below are final.
	 */
	protected void onBegin(Contact c, Fixture a, Fixture b, E e) {}
	protected void onEnd(Contact c, Fixture a, Fixture b, E e) {}
	
	@Override
	final void onBegin(Contact c, Fixture a, Fixture b) {
		super.onBegin(c, a, b);
		onBegin(c, a, b, e);
	}
	
	@Override
	final void onEnd(Contact c, Fixture a, Fixture b) {
		super.onEnd(c, a, b);
		onEnd(c, a, b, e);
	}
	
	@Override
	final boolean isAppropriate(Contact c, Fixture a, Fixture b) {
		if (a == null || b == null) {
			return false;
		}
		
		if (a == f && b.getUserData() != null && t.isAssignableFrom(b.getUserData().getClass())) {
			e = t.cast(b.getUserData());
			return true;
		}
		
		if (b == f && a.getUserData() != null && t.isAssignableFrom(a.getUserData().getClass())) {
			e = t.cast(a.getUserData());
			return true;
		}
		
		return false;
	}
}
