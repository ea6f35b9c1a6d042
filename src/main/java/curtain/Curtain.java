/*
 * Draws two full-screen overlays driven by timers: letterbox bars that slide in or out, and a
 * colour fade. Scripts start either one through actOn. update advances and drops the timers, and
 * draw reads the current timer progress or, once a timer is gone, the target state. Coordinates
 * are centred on the origin, spanning minus half to plus half the screen size.
 */
package curtain;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import script.IScriptable;
import script.ScriptObject;
import script.objects.FadeBlackSO;
import script.objects.SetLetterboxSO;

import utils.DrawUtils;
import utils.TextureLoader;
import utils.Timer;

public class Curtain implements IScriptable
{
	private Timer letterboxTimer;
	private boolean toLetterbox;
	private Timer fadeTimer;
	private Color fadeColor;
	private boolean toFade;

	/**
	 * Both bars stretch this one region. The fade stretches tr across the whole screen.
	 */
	private final TextureRegion letterbox = TextureLoader.loadPacked("entities", "letterbox");
	private final TextureRegion tr = TextureLoader.loadPacked("entities", "curtain");

	public void setFade(float time, Color color, boolean to)
	{
		fadeTimer = new Timer(time);
		fadeColor = color;
		toFade = to;
	}

	public void setLetterbox(boolean to, boolean instant)
	{
		// An instant change still goes through a zero-length timer, which update then drops.
		letterboxTimer = new Timer(instant ? 0f : 1f);
		toLetterbox = to;
	}
	
	public void update(float dTime)
	{
		if (fadeTimer != null)
		{
			fadeTimer.update(dTime);
			if (fadeTimer.isFinished())
				fadeTimer = null;
		}
		if (letterboxTimer != null)
		{
			letterboxTimer.update(dTime);
			if (letterboxTimer.isFinished())
				letterboxTimer = null;
		}
	}
	
	public void draw(SpriteBatch sb)
	{
		// The bars stay drawn after the timer ends only when the target state is on, and then
		// ratio stays 1.
		if ((letterboxTimer != null && !letterboxTimer.isFinished()) || toLetterbox)
		{

			float ratio = 1f;
			if (letterboxTimer != null)
			{
				// Closing uses the inverse progress, so the bars shrink from full size to nothing.
				ratio = toLetterbox ? letterboxTimer.percentageFinished() : 1f - letterboxTimer.percentageFinished();
			}

			// The top bar keeps a full height of 10% of the screen and slides down from above the
			// top edge. With height 600 and ratio 0.5, it starts at y = 300 - 30 = 270, leaving 30
			// pixels visible.
			DrawUtils.drawStretched(
					sb,
					letterbox,
					-Gdx.graphics.getWidth() / 2,
					Gdx.graphics.getHeight() / 2 - Gdx.graphics.getHeight() * 0.1f * ratio,
					Gdx.graphics.getWidth(),
					Gdx.graphics.getHeight() * 0.1f);

			// The bottom bar grows upward from the bottom edge instead, to 60 pixels at ratio 1
			// when height is 600.
			DrawUtils.drawStretched(
					sb,
					letterbox,
					-Gdx.graphics.getWidth() / 2,
					-Gdx.graphics.getHeight() / 2,
					Gdx.graphics.getWidth(),
					Gdx.graphics.getHeight() * 0.1f * ratio);
		}
		if ((fadeTimer != null && !fadeTimer.isFinished()) || toFade)
		{
			float ratio = 1f;
			if (fadeTimer != null)
			{
				// The ratio becomes the alpha, so fading in ramps the colour from transparent to
				// opaque and fading out does the reverse.
				ratio = toFade ? fadeTimer.percentageFinished() : 1f - fadeTimer.percentageFinished();
			}

			sb.setColor(fadeColor.r, fadeColor.g, fadeColor.b, ratio);
			DrawUtils.drawStretched(
				sb,
				tr,
				-Gdx.graphics.getWidth() / 2,
				-Gdx.graphics.getHeight() / 2,
				Gdx.graphics.getWidth(),
				Gdx.graphics.getHeight());
			// The batch colour is restored so later draws are not tinted.
			sb.setColor(Color.WHITE);
		}
	}

	@Override
	public void actOn(ScriptObject so)
	{
		if (so instanceof FadeBlackSO)
		{
			FadeBlackSO fbso = (FadeBlackSO)(so);
			setFade(fbso.time, Color.BLACK, fbso.to);
		}
		else if (so instanceof SetLetterboxSO)
		{
			SetLetterboxSO slso = (SetLetterboxSO)(so);
			setLetterbox(slso.enable, slso.instant);
		}
	}

	/**
	 * True only while a fade is in progress. A completed fade to black still draws but reports
	 * false.
	 */
	public boolean isFading()
	{
		if (fadeTimer != null)
			return true;
		return false;
	}
}
