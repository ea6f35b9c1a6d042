/*
 * Runs one script at a time, advancing through its steps during each update call. update first
 * counts down any sleep timer, then merges scriptables queued by addScriptable, then checks
 * whether a pending position wait is over. After that it runs steps in a loop, passing each
 * ordinary step to every registered scriptable, until it meets a sleep or position wait or reaches
 * the end. At the end it may record the script as finished and save, depending on the script's
 * flags.
 */
package script;

import com.badlogic.gdx.math.Vector2;

import entities.Entity;
import entities.EntityManager;

import java.util.LinkedList;
import java.util.List;

import persistence.player.SaveManager;

import script.objects.SleepSO;
import script.objects.SleepUntilPositionSO;

import servicelocator.SL;

import utils.Timer;

public class ScriptManager
{
	private Script active;
	private String activeName;
	private int curSO = 0;
	private Timer sleepTimer = null;
	private final List<IScriptable> scriptables = new LinkedList<IScriptable>();
	private final List<IScriptable> toAdd = new LinkedList<IScriptable>();
	private SleepUntilPositionSO supso;
	
	public void setScript(String name)
	{
		if ( !SaveManager.isScriptFinished(name) )
		{
			ScriptParser parser = new ScriptParser();
			active = parser.read(name);
			activeName = name;
			curSO = 0;
			sleepTimer = null;
			// an empty script (e.g. the fallback for a missing file) has nothing to run
			if ( active.list.isEmpty() )
			{
				active = null;
				activeName = null;
			}
		}
	}

	public void addScriptable(IScriptable s)
	{
		toAdd.add(s);
	}
	
	public boolean isScriptActive()
	{
		if ( active != null )
		{
			return true;
		}
		
		return false;
	}
	
	public void update(float dTime)
	{
		if ( sleepTimer != null )
		{
			sleepTimer.update(dTime);
			if ( sleepTimer.isFinished() )
			{
				sleepTimer = null;
			}
		}
		
		// Scriptables join the live list here, before any steps run, so an addScriptable call made
		// from inside actOn does not change the list while it is being iterated.
		scriptables.addAll(toAdd);
		toAdd.clear();
		
		if ( supso != null )
		{
			Entity<?> e = SL.get(EntityManager.class).get(supso.sid);
			
			if ( e != null )
			{
				Vector2 position = e.getPosition();
				// Example: with coordinate X, GTE and value 100, an entity at x=120 ends the wait,
				// while one at x=80 keeps the script paused.
				float cur = supso.coordinate == SleepUntilPositionSO.Coordinate.X ? position.x : position.y;
				if ( supso.comparator == SleepUntilPositionSO.Comparator.GTE )
				{
					if ( cur >= supso.value )
					{
						supso = null;
					}
				}
				else
				{
					if ( cur <= supso.value )
					{
						supso = null;
					}
				}
			}
			else
			{
				// If the entity no longer exists, the wait ends at once instead of stalling the
				// script.
				supso = null;
			}
		}
		
		// Several instant steps can run in a single frame. A sleep or position step only sets its
		// state, and the loop stops at the next check, so that step counts as consumed.
		while ( active != null && sleepTimer == null && supso == null )
		{
			ScriptObject so = active.list.get(curSO);
			if ( so instanceof SleepSO )
			{
				SleepSO sso = (SleepSO) so;
				sleepTimer = new Timer(sso.time);
			}
			else if ( so instanceof SleepUntilPositionSO )
			{
				supso = (SleepUntilPositionSO) so;
			}
			else
			{
				for ( IScriptable s : scriptables )
				{
					s.actOn(so);
				}
			}
			curSO++;
			
			// curSO is reset along with active, so the next setScript starts cleanly even if it
			// skips loading.
			if ( curSO >= active.list.size() )
			{
				if ( active.onlyOnce != null && active.onlyOnce == true )
				{
					SaveManager.addFinishedScript(activeName);
				}
				if ( active.saveAtEnd != null && active.saveAtEnd == true )
				{
					SaveManager.save();
				}
				
				active = null;
				activeName = null;
				curSO = 0;
			}
		}
	}

	public void removeScriptable(IScriptable s)
	{
		scriptables.remove(s);
	}

}
