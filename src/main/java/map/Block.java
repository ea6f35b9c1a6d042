/*
 * Holds one square block of map artwork that is first painted into a Pixmap, loaded from a .cim
 * file or created blank, and then converted once by finish into a Texture for drawing. Every
 * paint, border-clear and save call throws once the texture exists, and draw throws until it does,
 * so all painting must come before finish. A two-pixel border around the image is cleared by
 * clearBorders and cropped away by the texture region, and both drawTo paths shift the target by
 * +2 in x and -2 in y.
 */
package map;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import utils.Debug;
import utils.DrawUtils;
import utils.FileUtils;
import utils.MathUtils;

public class Block {

	/**
	 * Side length of a block in tiles; decoration code divides tile coordinates by it to find the
	 * owning block.
	 */
	public static final int SIZE = 63;
	public static boolean blockExistsAsFile(int bx, int by, String layer) {
		FileHandle fh = FileUtils.internal("blocks/"+getBlockFilename(bx, by, layer, true));
		return fh.exists();
	}
	/**
	 * Zero-pads both coordinates to three digits, so block 4, 12 on layer L gives b004_012_L.cim
	 * with the suffix.
	 */
	private static String getBlockFilename(int bx, int by, String layer, boolean withSuffix) {
		return "b"+String.format("%03d", bx)+"_"+String.format("%03d", by)+"_"+
				layer+(withSuffix?".cim":"");
	}
	
	/**
	 * 508 is SIZE times 8 pixels per tile plus the two-pixel border on each side, rounded up by
	 * nextPow2.
	 */
	public static final int SIZE_PIXEL = MathUtils.nextPow2(508);
	/**
	 * Blocks loaded from file count as drawn; a blank block stays empty until a drawTo call, and
	 * draw skips empty blocks.
	 */
	private boolean isEmpty = true;
	
	private Pixmap pixmap;
	private Texture texture = null;
	private TextureRegion tr = null;
	
	private final String layer;
	private final int bx;
	private final int by;
	
	public Block(boolean fromFile, int bx, int by, String layer) {
		this.bx = bx;
		this.by = by;
		this.layer = layer;
		if (fromFile) {
			FileHandle fh = FileUtils.internal("blocks/"+getBlockFilename(bx, by, layer, true));
			pixmap = PixmapIO.readCIM(fh);
			isEmpty = false;
		} else {
			pixmap = new Pixmap(SIZE_PIXEL, SIZE_PIXEL, Pixmap.Format.RGBA8888);
		}
	}
	
	public void drawTo(Pixmap src, int x, int y, int srcX, int srcY, int srcWidth, int srcHeight) {
		if (texture != null) throw new RuntimeException();
		pixmap.drawPixmap(src, x+2, y-2, srcX, srcY, srcWidth, srcHeight);
		isEmpty = false;
	}
	
	public void clearBorders() {
		if (texture != null) throw new RuntimeException();
		// Blending is switched to None so the transparent fill replaces pixels instead of being
		// blended over them, and the previous global mode is restored afterwards.
		Pixmap.Blending blending = Pixmap.getBlending();
		pixmap.setColor(0, 0, 0, 0);
		Pixmap.setBlending(Pixmap.Blending.None);
		// Clears the bottom, top, left and right two-pixel strips in that order.
		pixmap.fillRectangle(0, SIZE_PIXEL-2, SIZE_PIXEL, 2);
		pixmap.fillRectangle(0, 0, SIZE_PIXEL, 2);
		pixmap.fillRectangle(0, 0, 2, SIZE_PIXEL);
		pixmap.fillRectangle(SIZE_PIXEL-2, 0, 2, SIZE_PIXEL);
		Pixmap.setBlending(blending);
	}
	
	public void drawTo(Pixmap src, int x, int y) {
		// A white tint multiplies every channel by one, so the image is copied unchanged.
		drawTo(src, x, y, Color.WHITE, false, false);
	}
	private Pixmap createFlippedXPixmap(Pixmap src) {
		Pixmap dest = new Pixmap(src.getWidth(), src.getHeight(), src.getFormat());
		for (int i = 0; i < src.getWidth(); i++) {
			for (int j = 0; j < src.getHeight(); j++) {
				int srcC = src.getPixel(i, j);
				dest.setColor(srcC);
				dest.drawPixel(src.getWidth()-1-i, j);
			}
		}
		dest.setColor(Color.WHITE);
		return dest;
	}
	private Pixmap createFlippedYPixmap(Pixmap src) {
		Pixmap dest = new Pixmap(src.getWidth(), src.getHeight(), src.getFormat());
		for (int i = 0; i < src.getWidth(); i++) {
			for (int j = 0; j < src.getHeight(); j++) {
				int srcC = src.getPixel(i, j);
				dest.setColor(srcC);
				dest.drawPixel(i, src.getHeight()-1-j);
			}
		}
		dest.setColor(Color.WHITE);
		return dest;
	}
	/**
	 * Multiplies each RGBA channel by the tint; a pixel with red 0.8 under a tint with red 0.5
	 * becomes 0.4.
	 */
	private Pixmap createTintedPixmap(Pixmap src, Color tint) {
		Pixmap dest = new Pixmap(src.getWidth(), src.getHeight(), src.getFormat());
		for (int i = 0; i < src.getWidth(); i++) {
			for (int j = 0; j < src.getHeight(); j++) {
				int srcC = src.getPixel(i, j);
				Color srcColor = new Color();
				Color.rgba8888ToColor(srcColor, srcC);
				float r = srcColor.r*tint.r;
				float g = srcColor.g*tint.g;
				float b = srcColor.b*tint.b;
				float a = srcColor.a*tint.a;
				dest.setColor(r, g, b, a);
				dest.drawPixel(i, j);
				dest.setColor(Color.WHITE);
			}
		}
		return dest;
	}
	/**
	 * Builds a temporary tinted copy, swaps in flipped copies as requested while disposing each
	 * one it replaces, then draws the result and disposes it, so src itself is not altered.
	 */
	public void drawTo(Pixmap src, int x, int y, Color tint, boolean flipX, boolean flipY) {
		if (texture != null) throw new RuntimeException();
		Pixmap tmp = createTintedPixmap(src, tint);
		if (flipX) {
			Pixmap flipped = createFlippedXPixmap(tmp);
			tmp.dispose();
			tmp = flipped;
		}
		if (flipY) {
			Pixmap flipped = createFlippedYPixmap(tmp);
			tmp.dispose();
			tmp = flipped;
		}
		pixmap.drawPixmap(tmp, x+2, y-2);
		tmp.dispose();
		isEmpty = false;
	}
	
	public void finish() {
		if (texture != null) throw new RuntimeException();
		texture = new Texture(pixmap);
		// The region starts two pixels in and is four pixels narrower and shorter, leaving out the
		// border strips.
		tr = new TextureRegion(texture, 2, 2, SIZE_PIXEL-4, SIZE_PIXEL-4);
		// The pixmap is released here, which is why the painting methods refuse to run after
		// finish.
		pixmap.dispose();
		pixmap = null;
	}
	
	public void draw(SpriteBatch sb, float px, float py) {
		if (tr == null) throw new RuntimeException();
		if (!isEmpty) {
			DrawUtils.draw(sb, tr, px, py);
		}
	}
	
	/**
	 * Frees whichever of texture or pixmap still exists; draw throws afterwards because tr is
	 * cleared.
	 */
	public void dispose() {
		if (texture != null) texture.dispose();
		texture = null;
		if (pixmap != null) pixmap.dispose();
		pixmap = null;
		tr = null;
	}
	
	public void save_() {
		// Writes the name without the .cim suffix under the absolute blocks path, while the loader
		// and existence check read from blocks/ with the suffix.
		if (texture != null) throw new RuntimeException();
		DrawUtils.saveCIM(pixmap, Debug.ABSOLUTE_BLOCKS_PATH+
				getBlockFilename(bx, by, layer, false), true);
	}
	
	public boolean existsAsFile() {
		return Block.blockExistsAsFile(bx, by, layer);
	}
	
}
