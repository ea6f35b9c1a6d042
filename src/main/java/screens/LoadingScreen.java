/*
 * Shows a black screen while a caller-supplied callback builds the next screen on a background
 * thread, then hands that screen back from update. draw stores the SpriteBatch, and update starts
 * the worker only once that batch is known, because the callback needs it. The worker publishes
 * its result through the sanctum lock. Until both the load and the minimum timer are done, update
 * returns this and advances the animator and timer.
 */
package screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import utils.ActionResolver;
import utils.Animator;
import utils.Debug;
import utils.Screen;
import utils.Timer;

public class LoadingScreen extends Screen 
{
	/**
	 * Lock object and result holder shared by the worker and update; both fields are read and
	 * written only inside synchronized(sanctum).
	 */
	private class InnerSanctum
	{
		private Screen result = null;
		private boolean finished = false;
	}
	
	public interface LoadCallback
	{
		public Screen load(SpriteBatch sb);
	}
	
	private final LoadCallback loadCallback;
	private final InnerSanctum sanctum = new InnerSanctum();
	private Thread loadThread;
	private final Animator animator = new Animator();
	private BitmapFont font = new BitmapFont();
	private final Timer minTimer;
	private SpriteBatch sb = null;
	
	public LoadingScreen(LoadCallback loadCallback, ActionResolver actionResolver) 
	{
		super(actionResolver);
		animator.set("heroRun");
		minTimer = new Timer(Debug.LOADING_SCREEN ? 0.1f : 0);
		this.loadCallback = loadCallback;
	}
	
	@Override
	public void draw(SpriteBatch sb, float dTime) 
	{
		if ( this.sb == null )
			this.sb = sb;
		
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
	}

	@Override
	public void resize(int width, int height) {}

	@Override
	public void onPause() {}

	@Override
	public void onResume() {}

	@Override
	public Screen update(float dTime) 
	{
		if ( null == loadThread && sb != null )
		{
			loadThread = new Thread(new Runnable()
			{
				@Override
				public void run() 
				{
					Screen ret = loadCallback.load(sb);
					synchronized (sanctum) 
					{
						sanctum.result = ret;
						sanctum.finished = true;
					}
				}
			});
			loadThread.start();
		}
		synchronized (sanctum) 
		{
			// Both conditions must hold: a fast load still waits out minTimer, and a finished
			// timer still waits for the load.
			if ( sanctum.finished && minTimer.isFinished() )
			{
				return sanctum.result;
			}			
		}

		animator.update(dTime);
		minTimer.update(dTime);
		
		return this;
	}

	@Override
	public void cleanup() 
	{
		font.dispose();
	}

	@Override
	public Screen input() 
	{
		return this;
	}

}
