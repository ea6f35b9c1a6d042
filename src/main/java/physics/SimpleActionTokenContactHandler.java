/*
 * Action-token handler that stays registered as long as its contact listener lives, since removeMe
 * always returns false.
 */
package physics;

import com.badlogic.gdx.physics.box2d.Fixture;

import entities.IActor;

public class SimpleActionTokenContactHandler extends ActionTokenContactHandler {
	public SimpleActionTokenContactHandler(Fixture f, Class<IActor> t,
			IActor.IActionToken actionToken) {
		super(f, t, actionToken);
	}

	@Override
	public boolean removeMe() {
		return false;
	}
}
