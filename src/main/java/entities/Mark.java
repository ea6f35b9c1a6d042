package entities;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import script.objects.ShowMarkSO;

import utils.DrawUtils;
import utils.TextureLoader;
import utils.Timer;

/** A "?" or "!" shown over the hero's head for a while (script object {@link ShowMarkSO}).
 *  
 */
public class Mark {
	private final TextureRegion tr;
	private final Timer timer = new Timer(TIME);
	/** pixel position of the mark's centre */
	private final Vector2 pp = new Vector2();
	
	public Mark(ShowMarkSO so) {
		this.tr = TextureLoader.loadPacked("entities", so.question ? "markQuestion" : "markExclamation");
	}
	
	/** @return false once the mark is finished */
	public boolean update(float dTime, Vector2 heroPosition) {
		this.timer.update(dTime);
		this.pp.set(heroPosition.x * 8f, heroPosition.y * 8f + OFFSET_Y);
		return !this.timer.isFinished();
	}
	
	public void draw(SpriteBatch sb) {
		// fade out at the end
		float per = this.timer.percentageFinished();
		float alpha = per > FADE_START ? (1f - per) / (1f - FADE_START) : 1f;
		sb.setColor(1, 1, 1, alpha);
		DrawUtils.draw(sb, this.tr, this.pp.x, this.pp.y, 0);
		sb.setColor(Color.WHITE);
	}
	
	private static final float TIME = 2f;
	private static final float FADE_START = 0.8f;
	/** above the hero's head, in pixels */
	private static final float OFFSET_Y = 18f;
}
