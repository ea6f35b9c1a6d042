/*
 * Plays one animation at a time from a spritesheet. set loads the animation's XML description,
 * slices its frames and keeps them in a static cache; update advances the clock and picks the
 * frame; the draw methods render that frame centred on the given point. Until set has loaded an
 * animation, the draw methods do nothing and the getters return empty or zero values.
 */
package utils;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import java.util.HashMap;
import java.util.Map;

import org.simpleframework.xml.Serializer;

/**
 * Helper for animations working with one spritesheet.
 * 
 */
public class Animator {

	/**
	 * The current description and frame array, null until set finds or loads one.
	 */
	private Pair<AnimatorData, TextureRegion[]> p;

	private float curTime = 0f;
	private int frame = 0;

	public void update(float dTime) {
		if (p != null) {
			curTime += dTime;
			// Past the end, a repeating animation wraps back by one full length, and otherwise
			// time is pinned at the end. Example: frameTime 0.1, numFrames 4 and curTime 0.45 give
			// 0.05 when repeating and 0.4 when not.
			if (curTime > p.first.frameTime * p.first.numFrames) {
				if (p.first.repeat) {
					curTime -= p.first.frameTime * p.first.numFrames;
				} else {
					curTime = p.first.frameTime * p.first.numFrames;
				}

			}
			// A pinned 0.4/0.1 gives 4, one past the last index, so the clamp caps it at numFrames
			// - 1. A wrap of a single length can also leave time past the end, e.g. 0.95 becomes
			// 0.55, which also clamps.
			frame = (int) (curTime / p.first.frameTime);
			frame = Math.min(frame, p.first.numFrames - 1);
			frame = Math.max(frame, 0);
		}
	}

	public void draw(SpriteBatch sb, float x, float y, boolean flipH, boolean flipV) {
		if (p != null) {
			// Subtracts half the sprite size so that x and y mark the frame's centre.
			DrawUtils.draw(sb, p.second[frame], x - p.first.width / 2, y - p.first.height / 2, flipH, flipV);
		}
	}


	public void draw(SpriteBatch sb, float x, float y, float direction) {
		if (p != null) {
			DrawUtils.draw(sb, p.second[frame], x - p.first.width / 2, y - p.first.height / 2, direction);
		}
	}

	
	public void draw(SpriteBatch sb, Vector2 position, boolean flipH, boolean flipV, float direction){
		draw(sb, position.x, position.y, flipH, flipV, direction);
	}
	public void draw(SpriteBatch sb, float x, float y, boolean flipH, boolean flipV, float direction) {
		if (p != null) {
			DrawUtils.draw(sb, p.second[frame], x - p.first.width / 2, y - p.first.height / 2, direction, flipH, flipV);
		}
	}
	
	public void drawStretched(SpriteBatch sb, float x, float y, float scaleX, float scaleY) {
		if (p != null) {
			DrawUtils.drawStretched(sb, p.second[frame], x - p.first.width / 2, y - p.first.height / 2,
					p.first.width*scaleX, p.first.height*scaleY);
		}
	}

	public void draw(SpriteBatch sb, float x, float y) {
		draw(sb, x, y, false, false);
	}
	
	public void draw(SpriteBatch sb, Vector2 position)
	{
		draw(sb, position.x, position.y, false, false);
	}
	
	public void draw(SpriteBatch sb, float x, float y, boolean flipH) {
		draw(sb, x, y, flipH, false);
	}
	
	public void draw(SpriteBatch sb, Vector2 position, boolean flipH) {
		draw(sb, position.x, position.y, flipH, false);
	}
	
	public void draw(SpriteBatch sb, Vector2 position, boolean flipH, boolean flipV) {
		draw(sb, position.x, position.y, flipH, flipV);
	}
		

	/**
	 * Shared by every Animator and keyed by the name passed to set, so each animation file is read
	 * once until clear is called.
	 */
	private static Map<String, Pair<AnimatorData, TextureRegion[]>> cache = new HashMap<String, Pair<AnimatorData, TextureRegion[]>>();

	public void set(String name) {
		// Calling set with the current name keeps the playback time; a different name restarts at
		// frame 0.
		if ((p == null) || (p.first.name.equals(name) == false)) {
			p = cache.get(name);
			if (p == null) {
				Serializer s = FileUtils.getSerializer(false);
				FileHandle fh = FileUtils.internal("animations/" + name + ".a.xml");
				try {
					String src = fh.readString();
					AnimatorData data = s.read(AnimatorData.class, src);
					TextureRegion[] tr = new TextureRegion[data.numFrames];
					for (int i = 0; i < data.numFrames; ++i) {
						// Frames sit side by side in one row, and frame i starts at offsetX + i *
						// width; offsetX 0 and width 16 give x = 0, 16, 32.
						tr[i] = new TextureRegion(TextureLoader.loadPacked("entities", data.imageFilename),
								data.offsetX + i * data.width, data.offsetY, data.width, data.height);
					}
					p = new Pair<AnimatorData, TextureRegion[]>(data, tr);
					cache.put(name, p);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			curTime = 0;
			frame = 0;
		}
	}

	public static void clear() {
		cache.clear();
	}

	public String getAnimation() {
		if (p == null) {
			return "";
		}
		return p.first.name;
	}

	public int getFrame() {
		if (p == null) {
			return 0;
		}
		return frame;
	}

	/**
	 * Moves the clock to the start of frame f. The caller must keep f within 0 to numFrames - 1,
	 * because draw indexes the frame array before update clamps it.
	 */
	public void _setFrame(int f) {
		if (p != null) {
			frame = f;
			curTime = frame * p.first.frameTime;
		}
	}

	public float getWidth() {
		if (p == null) {
			return 0;
		}
		return p.first.width;
	}

	public float getHeight() {
		if (p == null) {
			return 0;
		}
		return p.first.height;
	}

	public void resetAnimation() {
		frame = 0;
		curTime = 0;
	}

	public float getLength() {
		if (p == null) {
			return 0;
		}
		return p.first.frameTime * p.first.numFrames;
	}
}
