/*
 * Routes the logical left, right and action inputs produced by subclasses to the current
 * IControllable, unless a script overrides or disables them. Scripts act through actOn: they
 * disable or enable single inputs, replace the player's input with a timed ScriptedControl, or
 * drive other entities through the scExt list. update must run each frame so scripted controls
 * advance and expire, and input supplies the per-frame raw state.
 */
package control;

import entities.Entity;
import entities.EntityManager;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import script.IScriptable;
import script.ScriptObject;
import script.objects.ControlSO;
import script.objects.DisableControlsSO;
import script.objects.EnableControlsSO;

import servicelocator.SL;

import utils.Pair;

public abstract class Control implements IScriptable
{
	/**
	 * The object currently receiving input, or null before the first setControl.
	 */
	private IControllable c = null;
	/**
	 * When non-null, its fixed values replace the raw input and ignore the enabled flags.
	 */
	private ScriptedControl sc = null;
	/**
	 * Scripted controls for other entities, each paired with the entity it drives and updated
	 * independently of c.
	 */
	private List<Pair<ScriptedControl, IControllable>> scExt = new LinkedList<Pair<ScriptedControl, IControllable>>();
	private boolean actionAEnabled = true;
	private boolean actionBEnabled = true;
	private boolean leftEnabled = true;
	private boolean rightEnabled = true;

	/**
	 * Blocks actionB after a control switch until the button is seen released, so a press carried
	 * over is not forwarded to the new object.
	 */
	private boolean pressLockActionB = false;

	public interface IMinimapCallback
	{
		void onOpen();
	}

	private IMinimapCallback mcb;
	public void setMapCallback(IMinimapCallback mcb) { this.mcb = mcb; }

	/**
	 * Ends control of the previous object before starting the new one, so both callbacks fire in
	 * order.
	 */
	public void setControl(IControllable c)
	{
		if (this.c != null)
		{
			this.c.onControlEnd();
		}
		this.c = c;
		c.onControlStart();
		pressLockActionB = true;
	}

	protected void setLeft(boolean on)
	{
		if (sc != null)
		{
			on = sc.isLeft();
		}
		else
		{
			if (!leftEnabled)
				on = false;
		}

		if (c != null) c.left(on);
	}

	protected void setRight(boolean on)
	{
		if (sc != null)
		{
			on = sc.isRight();
		}
		else
		{
			if (!rightEnabled)
				on = false;
		}

		if (c != null) c.right(on);
	}

	protected void setActionA(boolean on)
	{
		if (sc != null)
		{
			on = sc.isActionA();
		}
		else
		{
			if (!actionAEnabled)
				on = false;
		}

		if (c != null) c.actionA(on);
	}

	protected void setActionB(boolean on)
	{
		// The lock is cleared before the scripted check, so a release frame unlocks actionB even
		// while a script is active.
		if (!on)
			pressLockActionB = false;
		if (sc != null)
		{
			on = sc.isActionB();
		}
		else
		{
			if (!actionBEnabled)
				on = false;
			else if (pressLockActionB)
				on = false;
		}
		if (c != null) c.actionB(on);
	}

	protected void openMinimap()
	{
		if (mcb != null) mcb.onOpen();
	}

	/**
	 * A finished sc is dropped, and raw input is used again on the next input call.
	 */
	public void update(float dTime)
	{
		if (sc != null)
		{
			boolean finished = sc.update(dTime);
			if (finished)
			{
				sc = null;
			}
		}

		Iterator<Pair<ScriptedControl, IControllable>> it = scExt.iterator();
		while (it.hasNext())
		{
			Pair<ScriptedControl, IControllable> p = it.next();

			boolean done = p.first.update(dTime);
			// On completion all four inputs are released, so the entity does not keep moving or
			// acting after its script ends.
			if (done)
			{
				it.remove();
				p.second.left(false);
				p.second.right(false);
				p.second.actionA(false);
				p.second.actionB(false);
			}
			else
			{
				p.second.left(p.first.isLeft());
				p.second.right(p.first.isRight());
				p.second.actionA(p.first.isActionA());
				p.second.actionB(p.first.isActionB());
			}
		}
	}

	public abstract void input();
	
	public IControllable getControlled()
	{
		return c;
	}

	@Override
	public void actOn(ScriptObject so)
	{
		// The except flags keep the named inputs unchanged, so a disable with exceptLeft leaves
		// left as it was.
		if (so instanceof DisableControlsSO)
		{
			DisableControlsSO dso = (DisableControlsSO)(so);

			if (!dso.exceptLeft)
				leftEnabled = false;
			if (!dso.exceptRight)
				rightEnabled = false;
			if (!dso.exceptActionA)
				actionAEnabled = false;
			if (!dso.exceptActionB)
				actionBEnabled = false;
		}
		else if (so instanceof EnableControlsSO)
		{
			EnableControlsSO eso = (EnableControlsSO)(so);

			if (!eso.exceptLeft)
				leftEnabled = true;
			if (!eso.exceptRight)
				rightEnabled = true;
			if (!eso.exceptActionA)
				actionAEnabled = true;
			if (!eso.exceptActionB)
				actionBEnabled = true;

			// Enabling controls also cancels any scripted player control.
			if (sc != null)
			{
				sc = null;
			}
		}
		else if (so instanceof ControlSO)
		{
			ControlSO cso = (ControlSO)(so);

			// sid 0 means the player's controlled object, and only while one exists. Otherwise the
			// entity is looked up by sid and must implement IControllable to be driven.
			if (c != null && cso.sid == 0)
			{
				sc = new ScriptedControl(cso);
			}
			else
			{
				@SuppressWarnings("unchecked")
				Entity<?> e = SL.get(EntityManager.class).get(cso.sid);
				if (e != null && e instanceof IControllable)
				{
					IControllable c = (IControllable)(e);

					if (c != null)
					{
						scExt.add(new Pair<ScriptedControl, IControllable>(new ScriptedControl(cso), c));
					}
				}
			}
		}
	}
}
