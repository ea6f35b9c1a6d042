/*
 * Offers an action token to actors touching a given fixture and withdraws it when they leave or
 * can no longer act. Contact callbacks add actors to actorsInRange. update moves an actor into
 * actorsAllowedAction once both the actor and the token allow action, and moves it back when
 * either stops, keeping the highlighter in step. removeMe is left to subclasses.
 */
package physics;

import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Highlighter;
import entities.IActor;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class ActionTokenContactHandler extends FixtureFixtureContactHandler<IActor> {
	private final IActor.IActionToken actionToken;
	private final Highlighter highlighter;
	
	/**
	 * Touching actors that do not hold the token yet.
	 */
	private final Set<IActor> actorsInRange = new HashSet<IActor>();
	/**
	 * Actors currently holding the token; each one must have removeActionToken called when it
	 * leaves.
	 */
	private final Set<IActor> actorsAllowedAction = new HashSet<IActor>();
	
	public ActionTokenContactHandler(Fixture f, Class<IActor> t, IActor.IActionToken actionToken) {
		super(f, t);
		this.actionToken = actionToken;
		this.highlighter = new Highlighter();
	}
	
	@Override
	public void onBegin(Contact c, Fixture a, Fixture b, IActor e) {
		actorsInRange.add(e);
	}
	
	@Override
	public void onEnd(Contact c, Fixture a, Fixture b, IActor e) {
		actorsInRange.remove(e);
		
		if (actorsAllowedAction.contains(e)) {
			e.removeActionToken(actionToken);
			highlighter.removeActorNear(e);
			actorsAllowedAction.remove(e);
		}
	}

	public void update(float dTime) {
		highlighter.update(dTime);
		
		// check if we can give any action tokens out
		Iterator<IActor> it = actorsInRange.iterator();
		// Iterator.remove lets both loops move actors out of a set while iterating it, without a
		// ConcurrentModificationException.
		while (it.hasNext()) {
			IActor a = it.next();
			
			if (a.canAct() && actionToken.canBeActedOn()) {
				a.addActionToken(actionToken);
				highlighter.addActorNear(a);
				actorsAllowedAction.add(a);
				it.remove();
			}
		}
		
		// check if any actions should be removed
		it = actorsAllowedAction.iterator();
		while (it.hasNext()) {
			IActor a = it.next();
		
			if (!a.canAct() || !actionToken.canBeActedOn()) {
				a.removeActionToken(actionToken);
				highlighter.removeActorNear(a);
				it.remove();
				// Withdrawn actors go back into range, so a later update can grant the token again
				// while the contact lasts.
				actorsInRange.add(a);
			}
		}
	}

	public boolean isHighlighted() {
		return highlighter.isHighlighted();
	}

	public float getHighlightPercentage() {
		return highlighter.getHighlightPercentage();
	}
}
