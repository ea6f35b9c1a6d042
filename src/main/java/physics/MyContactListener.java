/*
 * Receives every Box2D contact event for the world and forwards it to registered handlers kept in
 * three lists: begin/end, post-solve and pre-solve. For each event, every handler in the matching
 * list is asked in registration order whether the contact concerns it, and only then is it called.
 * update drops handlers that ask to be removed, outside the world step, so the lists do not change
 * while events iterate over them; clear empties all three.
 */
package physics;

import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;

import java.util.ArrayList;
import java.util.List;

public class MyContactListener implements ContactListener {
	private final List<BeginEndContactHandler> handlers = new ArrayList<BeginEndContactHandler>();
	private final List<PostSolveContactHandler> PSHandlers = new ArrayList<PostSolveContactHandler>();
	private final List<PreSolveContactHandler> preSolveHandlers = new ArrayList<PreSolveContactHandler>();
	
	/**
	 * The generic return gives the caller back the concrete handler type, so registering and
	 * assigning fit in one expression.
	 */
	public <BECH extends BeginEndContactHandler> BECH addHandler(BECH ch) {
		handlers.add(ch);
		
		return ch;
	}
	
	public PostSolveContactHandler addHandler(PostSolveContactHandler ch) {
		PSHandlers.add(ch);
		
		return ch;
	}
	
	public PreSolveContactHandler addHandler(PreSolveContactHandler ch) {
		preSolveHandlers.add(ch);
		
		return ch;
	}
	
	@Override
	public void beginContact(Contact contact) {
		Fixture a = contact.getFixtureA();
		Fixture b = contact.getFixtureB();
		
		int l = handlers.size();
		for (int i = 0 ; i < l ; i++) {
			BeginEndContactHandler ch = handlers.get(i);
			if (ch.isAppropriate(contact, a, b)) {
				ch.onBegin(contact, a, b);
			}
		}
	}

	@Override
	public void endContact(Contact contact) {
		Fixture a = contact.getFixtureA();
		Fixture b = contact.getFixtureB();
		
		int l = handlers.size();
		for (int i = 0 ; i < l ; i++) {
			BeginEndContactHandler ch = handlers.get(i);
			if (ch.isAppropriate(contact, a, b)) {
				ch.onEnd(contact, a, b);
			}
		}
	}

	@Override
	public void postSolve(Contact contact, ContactImpulse impulse) {
		Fixture a = contact.getFixtureA();
		Fixture b = contact.getFixtureB();
		
		int l = PSHandlers.size();
		for (int i = 0 ; i < l ; i++) {
			PostSolveContactHandler ch = PSHandlers.get(i);
			if (ch.isAppropriate(contact, a, b)) {
				ch.onPostSolve(contact, impulse);
			}
		}
	}

	@Override
	public void preSolve(Contact contact, Manifold oldManifold) {
		Fixture a = contact.getFixtureA();
		Fixture b = contact.getFixtureB();
		
		int l = preSolveHandlers.size();
		for (int i = 0 ; i < l ; i++) {
			PreSolveContactHandler ch = preSolveHandlers.get(i);
			if (ch.isAppropriate(contact, a, b)) {
				// Pre-solve handlers receive the fixtures but not the old manifold.
				ch.onPreSolve(contact, a, b);
			}
		}
	}

	// call in the physical loop after the world step
	public void update() {
		int l = handlers.size();
		for (int i = 0 ; i < l ; i++) {
			BeginEndContactHandler ch = handlers.get(i);
			
			// After a removal the next handler shifts into index i, so i and l both step back to
			// check it. Example: in [A, B, C], removing A at i = 0 sets i to -1, the loop raises
			// it to 0, and B is checked next.
			if (ch.removeMe()) {
				handlers.remove(i);
				i--;
				l--;
			}
		}
		
		l = PSHandlers.size();
		for (int i = 0 ; i < l ; i++) {
			PostSolveContactHandler ch = PSHandlers.get(i);
			
			if (ch.removeMe()) {
				PSHandlers.remove(i);
				i--;
				l--;
			}
		}
		
		l = preSolveHandlers.size();
		for (int i = 0 ; i < l ; i++) {
			PreSolveContactHandler ch = preSolveHandlers.get(i);
			
			if (ch.removeMe()) {
				preSolveHandlers.remove(i);
				i--;
				l--;
			}
		}
	}
	
	/**
	 * Used when the simulator unloads; handlers are dropped without their removeMe being asked.
	 */
	public void clear() {
		handlers.clear();
		PSHandlers.clear();
		preSolveHandlers.clear();
	}
}
