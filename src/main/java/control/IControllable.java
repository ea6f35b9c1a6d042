/*
 * Contract for any object that can receive the four logical inputs and control start/end
 * notifications.
 */
package control;

import com.badlogic.gdx.math.Vector2;

public interface IControllable
{
	public void left(boolean on);
	public void right(boolean on);
	public void actionA(boolean on);
	public void actionB(boolean on);
	public Vector2 getPosition();
	public void onControlStart();
	public void onControlEnd();
	public long getSID();
}
