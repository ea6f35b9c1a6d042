/*
 * Placing mode that assembles a boulder at the cursor, snapped to the half grid on both axes.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;

import entities.Boulder;
import entities.factories.EntityAssembler;

import servicelocator.SL;

public class BoulderMode extends DefaultPlacingMode {
	public BoulderMode(int key) {
		super("Boulder", key, Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToHalfGrid);
	}

	@Override
	protected void create() {
		// The boulder gets its own Vector2 copied from curPos rather than curPos itself.
		SL.get(EntityAssembler.class).assemble(
				new Boulder.BoulderData(new Vector2(curPos.x, curPos.y), 0));
	}
}
