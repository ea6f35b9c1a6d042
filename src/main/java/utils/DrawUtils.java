package utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import java.nio.ByteBuffer;

/**
 * Provides various draw operations for graphical assets
 */
public class DrawUtils {
	
	/**
	 * 
	 * @param sb
	 * @param t
	 * @param px
	 * @param py
	 */
	public static void draw(SpriteBatch sb, Texture t, float px, float py){
		sb.draw(t, px, py);
	}
	
	/**
	 * 
	 * @param sb
	 * @param t
	 * @param px
	 * @param py
	 */
	public static void draw(SpriteBatch sb, TextureRegion t, float px, float py){
		sb.draw(t, px, py);
	}
	
	/**
	 * 
	 * @param sb
	 * @param t
	 * @param px
	 * @param py
	 * @param width
	 * @param height
	 */
	public static void draw(SpriteBatch sb, TextureRegion t, float px, float py, float width, float height){
		sb.draw(t, px, py, width, height);
	}
	
	
	/**
	 * 
	 * @param sb
	 * @param t
	 * @param px
	 * @param py
	 * @param flipH
	 */
	public static void draw(SpriteBatch sb, TextureRegion t, float px, float py, boolean flipH){
		// TextureRegion.flip toggles the shared region in place. The region counts as already
		// flipped when u > u2, so it is only flipped when its current state differs from the
		// request.
		boolean flippedH = false;
		/**
		 * checks if the u,u2 coordinates need to be flipped, and checks if they've been flipped already
		 */
		if(flipH && t.getU2() > t.getU()){
			t.flip(true, false);
			flippedH = true;
		}else if(!flipH && t.getU() > t.getU2()){
			t.flip(true, false);
			flippedH = true;
		}
		
		sb.draw(t, px, py);
		// Flipping again with the same flags undoes exactly what was done above. Other users of
		// this region see it in its prior orientation.
		t.flip(flippedH, false);
	}
	
	/**
	 * 
	 * @param sb
	 * @param t
	 * @param px
	 * @param py
	 * @param flipH
	 * @param flipV
	 */
	public static void draw(SpriteBatch sb, TextureRegion t, float px, float py, boolean flipH, boolean flipV){
		// Same toggle-and-restore scheme as the horizontal-only overload, applied to both axes.
		boolean flippedH = false;
		boolean flippedV = false;
		/**
		 * checks if the u,u2 coordinates need to be flipped, and checks if they've been flipped already
		 */
		if(flipH && t.getU2() > t.getU()){
			t.flip(true, false);
			flippedH = true;
		}else if(!flipH && t.getU() > t.getU2()){
			t.flip(true, false);
			flippedH = true;
		}
		/**
		 * checks if the v,v2 coordinates need to be flipped, and checks if they've been flipped already
		 */
		if(flipV && t.getV2() > t.getV()){
			t.flip(false, true);
			flippedV = true;
		}else if(!flipV && t.getV() > t.getV2()){
			t.flip(false, true);
			flippedV = true;
		}
		
		sb.draw(t, px, py);
		t.flip(flippedH, flippedV);
	}
	
	/**
	 * 
	 * @param sb
	 * @param t
	 * @param px
	 * @param py
	 * @param rotation
	 * @param flipH
	 * @param flipV
	 */
	public static void draw(SpriteBatch sb, TextureRegion t, float px, float py, float rotation, boolean flipH, boolean flipV){
		boolean flippedH = false;
		boolean flippedV = false;
		/**
		 * checks if the u,u2 coordinates need to be flipped, and checks if they've been flipped already
		 */
		if(flipH && t.getU2() > t.getU()){
			t.flip(true, false);
			flippedH = true;
		}else if(!flipH && t.getU() > t.getU2()){
			t.flip(true, false);
			flippedH = true;
		}
		/**
		 * checks if the v,v2 coordinates need to be flipped, and checks if they've been flipped already
		 */
		if(flipV && t.getV2() > t.getV()){
			t.flip(false, true);
			flippedV = true;
		}else if(!flipV && t.getV() > t.getV2()){
			t.flip(false, true);
			flippedV = true;
		}
				
		// (px, py) is the region's centre, and the origin is set to the centre so rotation turns
		// about it. Rotation is given in radians and converted to degrees, e.g. PI/2 becomes 90.
		// The halving is integer division, so a 15 px wide region is offset by 7.
		sb.draw(	t,
					px - (t.getRegionWidth()/2),
					py - (t.getRegionHeight()/2),
					t.getRegionWidth()/2,
					t.getRegionHeight()/2,
					t.getRegionWidth(),
					t.getRegionHeight(),
					1,
					1,
					rotation*180 /(float)Math.PI);
		
		t.flip(flippedH, flippedV);
	}
	
	/**
	 * 
	 * @param sb
	 * @param t
	 * @param px
	 * @param py
	 * @param width
	 * @param height
	 */
	public static void drawStretched(SpriteBatch sb, Texture t, float px, float py, float width, float height){
		// The full texture is used as the source rectangle and scaled to width x height.
		sb.draw(t, px, py, width, height, 0, 0, t.getWidth(), t.getHeight(), false, false);
	}
	
	/**
	 * 
	 * @param sb
	 * @param t
	 * @param px
	 * @param py
	 * @param width
	 * @param height
	 */
	public static void drawStretched(SpriteBatch sb, TextureRegion t, float px, float py, float width, float height){
		sb.draw(t, px, py, width, height);
	}
	
	/**
	 * 
	 * @param sb
	 * @param t
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @param direction
	 * @param flipH
	 * @param flipV
	 */
	public static void drawStretched(SpriteBatch sb, TextureRegion t, float x, float y, float width, float height, float direction, boolean flipH, boolean flipV){
		boolean flippedH = false;
		boolean flippedV = false;
		/**
		 * checks if the u,u2 coordinates need to be flipped, and checks if they've been flipped already
		 */
		if(flipH && t.getU2() > t.getU()){
			t.flip(true, false);
			flippedH = true;
		}else if(!flipH && t.getU() > t.getU2()){
			t.flip(true, false);
			flippedH = true;
		}
		/**
		 * checks if the v,v2 coordinates need to be flipped, and checks if they've been flipped already
		 */
		if(flipV && t.getV2() > t.getV()){
			t.flip(false, true);
			flippedV = true;
		}else if(!flipV && t.getV() > t.getV2()){
			t.flip(false, true);
			flippedV = true;
		}
		
		// Moves the pivot back along direction by half the extra width, so the stretched quad
		// stays centred on (x, y) at any angle. Example: width 40, region width 20, direction 0
		// gives ox = -10, and the quad spans x-20 to x+20. A height other than the region height
		// is not re-centred.
		float ox = (float) -Math.cos(direction)*(width-t.getRegionWidth())/2;
		float oy = (float) -Math.sin(direction)*(width-t.getRegionWidth())/2;
		sb.draw(	t,
					x - (t.getRegionWidth()/2)+ox,
					y - (t.getRegionHeight()/2)+oy,
					t.getRegionWidth()/2,
					t.getRegionHeight()/2,
					width,
					height,
					1,
					1,
					direction*180/(float)Math.PI);
		
		t.flip(flippedH, flippedV);
	}
	
	/**
	 * 
	 * @param sb
	 * @param t
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @param direction
	 */
	public static void drawStretched(SpriteBatch sb, TextureRegion t, float x, float y, float width, float height, float direction){
		// Same centring as the flipping overload, without touching the region's flip state.
		float ox = (float) -Math.cos(direction)*(width-t.getRegionWidth())/2;
		float oy = (float) -Math.sin(direction)*(width-t.getRegionWidth())/2;
		sb.draw(	t,
					x - (t.getRegionWidth()/2)+ox,
					y - (t.getRegionHeight()/2)+oy,
					t.getRegionWidth()/2,
					t.getRegionHeight()/2,
					width,
					height,
					1,
					1,
					direction*180/(float)Math.PI);
	}
	
	/**
	 * 
	 * @param sb
	 * @param t
	 * @param px
	 * @param py
	 * @param size
	 */
	public static void drawStretched(SpriteBatch sb, TextureRegion t, float px, float py, float size){		
		sb.draw(t, px, py, size, size);
	}
	
	/**
	 * 
	 * @param sb
	 * @param t
	 * @param x
	 * @param y
	 * @param direction
	 */
	public static void draw(SpriteBatch sb, TextureRegion t, float x, float y, float direction){
		// (x, y) is the centre and rotation turns about it. Direction is in radians.
		sb.draw(	t,
				x - (t.getRegionWidth()/2),
				y - (t.getRegionHeight()/2),
				t.getRegionWidth()/2,
				t.getRegionHeight()/2,
				t.getRegionWidth(),
				t.getRegionHeight(),
				1,
				1,
				direction*180/(float)Math.PI);
	}
	
	/**
	 * 
	 * @param sb
	 * @param t
	 * @param x
	 * @param y
	 * @param pivotX
	 * @param pivotY
	 * @param direction
	 */
	public static void draw(SpriteBatch sb, TextureRegion t, float x, float y, float pivotX, float pivotY, float direction){
		// The position is still centred on (x, y), but pivotX/pivotY are measured from the
		// region's lower-left corner, not from its centre.
		sb.draw(	t,
					x - (t.getRegionWidth()/2),
					y - (t.getRegionHeight()/2),
					pivotX,
					pivotY,
					t.getRegionWidth(),
					t.getRegionHeight(),
					1,
					1,
					direction*180/(float)Math.PI);
	}
	
	/*
	 * Draws TextLabel
	 * PRECONDITIONS: ensures to be within batch.begin .batch.end
	 */
	/**
	 * 
	 * @param sb
	 * @param f
	 * @param s
	 * @param x
	 * @param y
	 * @param align
	 */
	public static void drawText(SpriteBatch sb, BitmapFont f, StringBuilder s, float x, float y, BitmapFont.HAlignment align){
		// y is raised by one line height, so y marks the bottom of the first line rather than its
		// top.
		f.drawMultiLine(sb, s, x, y+f.getLineHeight(), 0, align);
		// The builder is emptied after drawing so it can be refilled next frame. Callers lose its
		// content.
		s.setLength(0);
	}
	
	/**
	 * 
	 * @param sb
	 * @param f
	 * @param s
	 * @param x
	 * @param y
	 * @param align
	 */
	public static void drawText(SpriteBatch sb, BitmapFont f, String s, float x, float y, BitmapFont.HAlignment align){
		f.drawMultiLine(sb, s, x, y+f.getLineHeight(), 0, align);
	}

	/**
	 * saves a screenshot to current root location named as (name).png
	 * @param name name of the file to be stored
	 */
	public static void saveScreenshot(String name){
		// Captures the whole back buffer. flipY is true because GL rows start at the bottom while
		// PNG rows start at the top. This must run on the thread that owns the GL context.
		Pixmap pixmap = getScreenshot(0, 0,
		Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
		savePNG(pixmap,name,false);		
		// The pixmap holds native memory and is released once the file has been written.
		pixmap.dispose();
	}
	
	/**
	 * saves the pixmap as a PNG file in root location
	 * @param pixmap
	 * @param name name of the file to be stored
	 * @param absolute if enabled absolute path is taken
	 */
	public static void savePNG(Pixmap pixmap, String name, boolean absolute){
		FileHandle file = null;
		if(absolute)
			file = Gdx.files.absolute(name+".png");
		else
			file = Gdx.files.external(name+".png"); 
		PixmapIO.writePNG(file,pixmap);
	}
	
	/**
	 * saves the pixmap as a CIM file in root location
	 * @param pixmap
	 * @param name name of the file to be stored
	 * @param absolute if enabled absolute path is taken
	 */
	public static void saveCIM(Pixmap pixmap, String name, boolean absolute){
		FileHandle file = null;
		if(absolute)
			file = Gdx.files.absolute(name+".cim");
		else
			file = Gdx.files.external(name+".cim");
		PixmapIO.writeCIM(file,pixmap);		
	}
	
	/**
	 * provides a pixmap where a rectangle section is captured
	 * @param x pixel x from which the capture starts
	 * @param y pixel y from which the capture starts
	 * @param w width of capture in pixel
	 * @param h height of capture in pixel
	 * @param flipY if enabled then flipped on Y-axis
	 * @return pixmap of the capture
	 */
	public static Pixmap getScreenshot(int x, int y, int w, int h, boolean flipY) {
		// Packing alignment 1 keeps rows tightly packed, matching the w*4 bytes per row used
		// below.
		Gdx.gl.glPixelStorei(GL20.GL_PACK_ALIGNMENT, 1);
		Pixmap pixmap = new Pixmap(w, h, Pixmap.Format.RGBA8888);
		ByteBuffer pixels = pixmap.getPixels();
		// Reads straight into the pixmap's own buffer.
		Gdx.gl.glReadPixels(x, y, w, h, GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE, pixels);
		
		// Example: 1024x768 needs 3,145,728 bytes for this temporary copy.
		final int numBytes = w * h * 4;
		byte[] lines = new byte[numBytes];
		if (flipY) {
			final int numBytesPerLine = w * 4;
			for (int i = 0; i < h; i++) {
				// Output row i takes source row h-i-1. With h = 768, row 0 receives row 767.
				pixels.position((h - i - 1) * numBytesPerLine);
				pixels.get(lines, i * numBytesPerLine, numBytesPerLine);
			}
			// Resets the position to 0 so put overwrites the buffer from its start.
			pixels.clear();
			pixels.put(lines);
		} else {
			pixels.clear();
			pixels.get(lines);
		}
		return pixmap;
	}
	
	/**
	 * draws a pill like form, by drawing 2 completes circles on start and end times a rectangle drawn on top in direction start-->end
	 * @param start start of center line in b2dCoordinates
	 * @param end end of center line in b2dCoordinates
	 * @param n distance from center line to either side in b2d coordinates
	 */
	public static void drawPillForm(Vector2 start, Vector2 end, float n){
		// Coordinates are scaled by 8 before drawing, e.g. n = 0.5 gives a radius of 4.
		ShapeDrawer.circle(start.x*8f, start.y*8f, n*8f);
		ShapeDrawer.circle(end.x*8f, end.y*8f, n*8f);
		
		// For start == end, atan2(0,0) is 0, and only the two circles are visible.
		float dir = (float) Math.atan2(end.y-start.y, end.x-start.x); 
		// The edge points are start/end moved by n perpendicular to the segment. For (0,0)→(1,0)
		// with n = 1, rStart is (0,1) and lStart is (0,-1).
		Vector2 rStart = new Vector2(
				start.x+(float)Math.cos(dir+Math.PI/2)*n,
				start.y+(float)Math.sin(dir+Math.PI/2)*n);
		Vector2 lStart = new Vector2(
				start.x+(float)Math.cos(dir-Math.PI/2)*n,
				start.y+(float)Math.sin(dir-Math.PI/2)*n);
		Vector2 rEnd = new Vector2(
				end.x+(float)Math.cos(dir+Math.PI/2)*n,
				end.y+(float)Math.sin(dir+Math.PI/2)*n);
		Vector2 lEnd = new Vector2(
				end.x+(float)Math.cos(dir-Math.PI/2)*n,
				end.y+(float)Math.sin(dir-Math.PI/2)*n);
		
		ShapeDrawer.line(rStart.x*8f, rStart.y*8f, rEnd.x*8f, rEnd.y*8f);
		ShapeDrawer.line(lStart.x*8f, lStart.y*8f, lEnd.x*8f, lEnd.y*8f);
	}
	
	/**
	 * Loaded on first use and shared by every drawDot call and getDot. Nothing here disposes it.
	 */
	private static Texture dot =  null;
	/**
	 * draws a colored dot for debugging
	 * @param sb
	 * @param x
	 * @param y
	 * @param c
	 */
	public static void drawDot(SpriteBatch sb, float x, float y, Color c){
		if(dot == null)
			dot = TextureLoader.load("debug/dot.png");
		sb.setColor(c);
		draw(sb,dot,x,y);
		// Resets the tint to white, not to whatever tint the batch had before.
		sb.setColor(Color.WHITE);
	}
	
	/**
	 * draws a dot for debugging
	 * @param sb
	 * @param position
	 */
	public static void drawDot(SpriteBatch sb, Vector2 position){
		drawDot(sb, position.x, position.y);
	}
	
	/**
	 * draws a dot for debugging
	 * @param sb
	 * @param x
	 * @param y
	 */
	public static void drawDot(SpriteBatch sb, float x, float y){
		if(dot == null)
			dot = TextureLoader.load("debug/dot.png");
		draw(sb,dot,x,y);
	}
	
	/**
	 * draws a colored dot for debugging
	 * @param sb
	 * @param position
	 * @param c
	 */
	public static void drawDot(SpriteBatch sb, Vector2 position, Color c){
		drawDot(sb, position.x, position.y, c);
	}
	
	/**
	 * 
	 * @return dot texture
	 */
	public static Texture getDot(){
		if(dot == null)
			dot = TextureLoader.load("debug/dot.png");
		return dot;
	}
}
