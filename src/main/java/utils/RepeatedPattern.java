/*
 * Fills a rectangle by tiling one texture region, using whole tiles first and then cropped pieces
 * for any remainder on the right and top edges. The tile size is read once from the region when
 * the object is constructed.
 */
package utils;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class RepeatedPattern {

	private final int w, h;
	private final TextureRegion t;
	
	public RepeatedPattern(TextureRegion t) {
		this.t = t;
		h = t.getRegionHeight();
		w = t.getRegionWidth();
	}
	
	public void drawHRepeat(SpriteBatch sb, float x, float y, int width) {
		draw(sb, x, y, width, h);
	}
	
	public void drawVRepeat(SpriteBatch sb, float x, float y, int height) {
		draw(sb, x, y, w, height);
	}
	
	/**
	 * Draws numX by numY full tiles, then a partial column, a partial row and a partial corner.
	 * When the area is smaller than one tile in both directions, only the corner piece is drawn.
	 */
	public void draw(SpriteBatch sb, float x, float y, int width, int height) {
		int numX = width / w;
		int numY = height / h;
		
		for(int i = 0; i < numX; i++) {
			for(int j = 0; j < numY; j++) {
				DrawUtils.draw(sb, t, x+i*w, y+j*h);
			}
		}
		
		int remX = width%w;
		int remY = height%h;
		
		if(remX > 0) {
			for(int j = 0; j < numY; j++) {
				// The right strip uses the leftmost remX texel columns of the region.
				sb.draw(t.getTexture(), x+numX*w, y+j*h, remX, h, t.getRegionX(), t.getRegionY(), remX, h, false, false);
			}
		}
		
		if(remY > 0) {
			for(int i = 0; i < numX; i++) {
				// The top strip samples the last remY texel rows of the region, starting at
				// regionY + h - remY.
				sb.draw(t.getTexture(), x + i*w, y+numY*h, w, remY, t.getRegionX(), t.getRegionY() + h-remY, w, remY, false, false);
			}
		}
		
		if(remY > 0 && remX > 0) {
			sb.draw(t.getTexture(), x+numX*w, y+numY*h, remX, remY, t.getRegionX(), t.getRegionY()+h-remY, remX, remY, false, false);
		}
	}

	public int getTRWidth() {
		return w;
	}
}
