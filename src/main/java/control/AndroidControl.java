/*
 * Turns touches on the first two pointers and several hardware keys into the four logical inputs
 * once per call, then passes them to the base class setters. The screen edges act as buttons. The
 * two zones nearest the left edge steer, and the two nearest the right edge trigger the actions.
 */
package control;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;

public class AndroidControl extends Control
{
	/**
	 * Width in pixels of each touch zone, measured along the x axis from the screen edge.
	 */
	private final float buttonSize;
	
	public AndroidControl(float buttonSize)
	{
		this.buttonSize = buttonSize;
	}
	
	public void input()
	{
		boolean left = false;
		boolean right = false;
		boolean actionA = false;
		boolean actionB = false;

		// Only pointers 0 and 1 are polled, so at most two simultaneous touches count.
		for (int i = 0; i < 2; i++)
		if (Gdx.input.isTouched(i))
		{
			int x = Gdx.input.getX(i);
			
			// Zones are tested left to right and the first match wins. With buttonSize 100 and
			// width 800: x=50 is left, 150 is right, 750 is actionA, 650 is actionB, and 400 hits
			// nothing.
			if (x <= buttonSize)
			{
				left = true;
			}
			else if (x <= buttonSize*2)
			{
				right = true;
			}
			else if (x >= Gdx.graphics.getWidth() - buttonSize)
			{
				actionA = true;
			}
			else if (x >= Gdx.graphics.getWidth() - buttonSize*2)
			{
				actionB = true;
			}
		}

		// Keys only ever set a flag to true, so a key and a touch for the same input simply
		// combine.
		if (Gdx.input.isKeyPressed(Input.Keys.DPAD_CENTER)) actionA = true;
		if (Gdx.input.isKeyPressed(Input.Keys.BUTTON_X)) actionB = true;

		if (Gdx.input.isKeyPressed(Input.Keys.DPAD_LEFT)) left = true;
		else if (Gdx.input.isKeyPressed(Input.Keys.DPAD_RIGHT)) right = true;
		if (Gdx.input.isKeyPressed(Input.Keys.SPACE) ||
				Gdx.input.isKeyPressed(Input.Keys.UP) ||
				Gdx.input.isKeyPressed(Input.Keys.X)) actionA = true;
		if (Gdx.input.isKeyPressed(Input.Keys.Y) ||
				Gdx.input.isKeyPressed(Input.Keys.Z) ||
				Gdx.input.isKeyPressed(Input.Keys.CONTROL_LEFT)) actionB = true;

		if (Gdx.input.isKeyPressed(Input.Keys.DPAD_LEFT)) left = true;
		else if (Gdx.input.isKeyPressed(Input.Keys.DPAD_RIGHT)) right = true;

		// Every setter runs each frame, including with false, so a released button is reported to
		// the controlled object.
		setRight(right);
		setLeft(left);
		setActionA(actionA);
		setActionB(actionB);
	}
}
