/*
 * Maps keyboard state to the four logical inputs each call: arrows steer, SPACE or C for actionA,
 * X for actionB. Releasing TAB opens the minimap through the base class callback.
 */
package control;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;

import utils.InputUtils;

public class DesktopControl extends Control
{
	public void input()
	{
		if (Gdx.input.isKeyPressed(Input.Keys.RIGHT))
		{
			setRight(true);
		}
		else
		{
			setRight(false);
		}

		if (Gdx.input.isKeyPressed(Input.Keys.LEFT))
		{
			setLeft(true);
		}
		else
		{
			setLeft(false);
		}

		if (InputUtils.isKeyReleased(Input.Keys.TAB))
		{
			openMinimap();
		}
		
		// Both branches call the setter, so releasing the key sends false to the controlled
		// object.
		if (Gdx.input.isKeyPressed(Input.Keys.SPACE) || Gdx.input.isKeyPressed(Input.Keys.C))
		{
			setActionA(true);
		}
		else
		{
			setActionA(false);
		}
		
		if (Gdx.input.isKeyPressed(Input.Keys.X))
		{
			setActionB(true);
		}
		else
		{
			setActionB(false);
		}
	}
}
