/*
 * Holds a fixed set of four input values from a ControlSO for the length of its time, and reports
 * when that time has run out.
 */
package control;

import script.objects.ControlSO;

import utils.Timer;

public class ScriptedControl
{
	private final Timer timer;

	private final boolean left;
	private final boolean right;
	private final boolean actionA;
	private final boolean actionB;
	private boolean finished = false;
	
	public ScriptedControl(ControlSO so)
	{
		// A time of zero or less leaves the timer null, and then update never reports completion.
		timer = so.time <= 0 ? null : new Timer(so.time);	

		this.left = so.left;
		this.right = so.right;
		this.actionA = so.actionA;
		this.actionB = so.actionB;
	}
	
	public boolean update(float dTime)
	{
		// With no timer, this control stays active until removed from outside.
		if (timer == null)
			return false; 
		else if (timer.isFinished())
			finished = true;
		timer.update(dTime);
		
		return finished;
	}

	public boolean isLeft() { return left; }
	public boolean isRight() { return right; }
	public boolean isActionA() { return actionA; }
	public boolean isActionB() { return actionB; }
}
