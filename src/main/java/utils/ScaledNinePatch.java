package utils;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * NinePatch whose borders are drawn at an integer scale, so that pixel art borders stay crisp.
 */
public class ScaledNinePatch extends NinePatch {
	private final int left, right, top, bottom;
	private int scale = 1;

	public ScaledNinePatch(TextureRegion tr, int left, int right, int top, int bottom) {
		super(tr, left, right, top, bottom);
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
		setLeftWidth(left * scale);
		setRightWidth(right * scale);
		setTopHeight(top * scale);
		setBottomHeight(bottom * scale);
	}
}
