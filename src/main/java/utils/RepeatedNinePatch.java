/*
 * Draws a nine-patch and then tiles the center texture over the middle area instead of only
 * stretching it. The constructor cuts the center region out of the same texture, and each draw
 * call first paints the full nine-patch through NinePatch and then overlays the RepeatedPattern.
 */
package utils;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class RepeatedNinePatch extends NinePatch {

	private RepeatedPattern center;
	
	public RepeatedNinePatch(TextureRegion tr, int left, int right, int top, int bottom) {
		super(tr, left, right, top, bottom);
		int middleWidth = tr.getRegionWidth() - left - right;
		int middleHeight = tr.getRegionHeight() - top - bottom;
		// The center region starts left texels in and top texels down, the same rectangle the
		// nine-patch stretches.
		center = new RepeatedPattern(new TextureRegion(tr, left, top, middleWidth, middleHeight));
	}
	
	@Override
	public void draw(SpriteBatch sb, float x, float y, float width,
			float height) {
		super.draw(sb, x, y, width, height);
		// The inner size is truncated to whole pixels, as RepeatedPattern takes int sizes.
		center.draw(sb, x+getLeftWidth(), y+getBottomHeight(), (int)(width-getLeftWidth()-getRightWidth()), (int)(height-getBottomHeight()-getTopHeight()));
	}
	public void draw(SpriteBatch sb, float x, float y, float width, float height, float rot) {
		super.draw(sb, x, y, width, height);
		center.draw(sb, x+getLeftWidth(), y+getBottomHeight(), (int)(width-getLeftWidth()-getRightWidth()), (int)(height-getBottomHeight()-getTopHeight()));
	}
}
