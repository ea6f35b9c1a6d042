/*
 * Draws a box of fixed size sx by sy around a given center by tiling pieces cut from one texture
 * region. The constructor cuts four corner pieces and five repeating tiles, each leftRight wide
 * and topBottom high. draw places the corners first, then repeats the edge tiles along each side
 * and the inner tile over the middle.
 */
package utils;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

public class TiledNinePatch {

	private final int			topBottom;
	private final int			leftRight;
	private final int			sx;
	private final int			sy;

	private final TextureRegion	topLeft;
	private final TextureRegion	topRight;
	private final TextureRegion	bottomRight;
	private final TextureRegion	bottomLeft;
	private final TextureRegion	right;
	private final TextureRegion	left;
	private final TextureRegion	top;
	private final TextureRegion	bottom;
	private final TextureRegion	inner;

	public TiledNinePatch(TextureRegion texture, int topBottom, int leftRight, int sx, int sy) {
		// Borders are capped at half the box size so that opposite borders never cross; e.g. sy 10
		// with topBottom 8 gives floor(10 / 2.0) = 5.
		topBottom = sy < topBottom * 2 ? (int)Math.floor(sy / 2.0f) : topBottom;
		leftRight = sx < leftRight * 2 ? (int)Math.floor(sx / 2.0f) : leftRight;

		this.bottomLeft = new TextureRegion(texture, 0, texture.getRegionHeight() - topBottom,
				leftRight, topBottom);
		this.bottomRight = new TextureRegion(texture, texture.getRegionWidth() - leftRight,
				texture.getRegionHeight() - topBottom, leftRight, topBottom);
		this.topRight = new TextureRegion(texture, texture.getRegionWidth() - leftRight, 0,
				leftRight, topBottom);
		this.topLeft = new TextureRegion(texture, 0, 0, leftRight, topBottom);
		// Each edge tile is the cell right after a corner: top and left after the top-left corner,
		// right below the top-right corner and bottom after the bottom-left corner. The inner tile
		// is the cell diagonally in from the top-left corner, so only one cell per side repeats.
		this.top = new TextureRegion(texture, leftRight, 0, leftRight, topBottom);
		this.bottom = new TextureRegion(texture, leftRight, texture.getRegionHeight() - topBottom,
				leftRight, topBottom);
		this.left = new TextureRegion(texture, 0, topBottom, leftRight, topBottom);
		this.right = new TextureRegion(texture, texture.getRegionWidth() - leftRight, topBottom,
				leftRight, topBottom);
		this.inner = new TextureRegion(texture, leftRight, topBottom, leftRight, topBottom);

		this.topBottom = topBottom;
		this.leftRight = leftRight;

		this.sx = sx;
		this.sy = sy;
	}

	public void draw(SpriteBatch sb, Vector2 center) {
		// sx / 2 is integer division, so an odd size loses one unit: sx 11 puts lx 5 left of the
		// center and rx 5 right of it.
		float lx = center.x - sx / 2;
		float ty = center.y + sy / 2;
		float rx = center.x + sx / 2;
		float by = center.y - sy / 2;

		DrawUtils.draw(sb, topLeft, lx, ty - topBottom);
		DrawUtils.draw(sb, topRight, rx - leftRight, ty - topBottom);
		DrawUtils.draw(sb, bottomRight, rx - leftRight, by);
		DrawUtils.draw(sb, bottomLeft, lx, by);

		// A tile starts at every multiple of leftRight while that start is below sx - leftRight;
		// sx 50 with leftRight 16 gives tiles at 16 and 32.
		for (int x = leftRight; x < sx - leftRight; x += leftRight) {
			DrawUtils.draw(sb, top, lx + x, ty - topBottom);
			DrawUtils.draw(sb, bottom, lx + x, by);
		}

		for (int y = topBottom; y < sy - topBottom; y += topBottom) {
			DrawUtils.draw(sb, left, lx, by + y);
			DrawUtils.draw(sb, right, rx - leftRight, by + y);
		}

		for (int x = leftRight; x < sx - leftRight; x += leftRight) {
			for (int y = topBottom; y < sy - topBottom; y += topBottom) {
				DrawUtils.draw(sb, inner, lx + x, by + y);
			}
		}
	}
}
