/*
 * Placing mode that assembles an animated entity at curPos, using the two snap settings passed to
 * the base constructor.
 */
package mapeditor.modes;

import camera.Camera;

import entities.AnimatedEntity;
import entities.factories.EntityAssembler;

import servicelocator.SL;

public class AnimatedEntityMode extends DefaultPlacingMode {
	public AnimatedEntityMode(int key) {
		super("Animated Entity", key, Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
	}

	@Override
	protected void create() {
		// curPos is the cursor position kept by DefaultPlacingMode.
		SL.get(EntityAssembler.class).assemble(new AnimatedEntity.AnimatedEntityData(curPos, 0, "", 0));
	}
}
