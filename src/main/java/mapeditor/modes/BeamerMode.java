/*
 * Places a linked beamer and console with two clicks: the first fixes the beamer 1.5 above the
 * cursor, the second fixes the console 0.5 above the cursor and assembles both. A right click
 * cancels a pending beamer.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;

import entities.Beamer;
import entities.BeamerConsole;
import entities.factories.EntityAssembler;

import servicelocator.SL;

import utils.Screen;

public class BeamerMode extends DefaultPlacingMode {
	/**
	 * Null until the first click; both positions are cleared after assembly.
	 */
	private Vector2 beamerPosition = null;
	private Vector2 consolePosition = null;

	public BeamerMode(int key) {
		super("Beamer", key, Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
	}

	@Override
	public Screen handleClick(Camera c) {
		if(beamerPosition == null)
			beamerPosition = new Vector2(curPos.x, curPos.y + 1.5f);
		else {
			consolePosition = new Vector2(curPos.x, curPos.y + 0.5f);
			create();
			beamerPosition = null;
			consolePosition = null;
		}

		return null;
	}

	@Override
	public Screen handleRightClick(Camera c) {
		beamerPosition = null;
		consolePosition = null;

		return null;
	}

	@Override
	protected void create() {
		// The beamer data is built first because the console data references bd.
		Beamer.BeamerData bd = new Beamer.BeamerData(beamerPosition, 0, "");
		SL.get(EntityAssembler.class).assemble(bd);
		SL.get(EntityAssembler.class).assemble(new BeamerConsole.BeamerConsoleData(consolePosition, 0, bd));
	}
}
