/*
 * Holds animations cut from one packed texture, one row per animation and one frame per column,
 * and tracks which frame of which animation is current. update advances frames by elapsed time and
 * setAnimation switches rows; every draw overload renders the current frame.
 */
package utils;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

public class SpriteSheet {
	private final TextureRegion[][] t;
	
	public final int numAnimations;
	public final int[] numFrames;
	public final float[] speed;
	public final int frameWidth, frameHeight;
	public final boolean[] repeat;

	private int curFrame, curAnimation;
	private float frameTime;
	private boolean animationIsFinished;
	
	public SpriteSheet(String atlas, String texture, int numAnimations, int[] numFrames, float[] speed, boolean[] repeat, int frameWidth, int frameHeight) {
		
		// Each per-animation array must have exactly numAnimations entries.
		if(numFrames.length != numAnimations) throw new IllegalArgumentException();
		if(speed.length != numAnimations) throw new IllegalArgumentException();
		if(repeat.length != numAnimations) throw new IllegalArgumentException();
		
		int maxFrames = 0;
		for(int i = 0; i < numAnimations; i++) {
			maxFrames = Math.max(maxFrames, numFrames[i]);
		}
		// Rows are sized to the longest animation; slots past an animation's frame count stay
		// null.
		t = new TextureRegion[numAnimations][maxFrames];
		for(int i = 0; i < numAnimations; i++) {
			for(int j = 0; j < numFrames[i]; j++) {
				// Frame j of animation i sits at column j, row i of the texture.
				t[i][j] = new TextureRegion(TextureLoader.loadPacked(atlas, texture), j*frameWidth, i*frameHeight, frameWidth, frameHeight);
			}
		}
		
		this.numAnimations = numAnimations;
		// The arrays are kept by reference, so later changes by the caller affect this sheet.
		this.numFrames = numFrames;
		this.speed = speed;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		this.repeat = repeat;
		
		curFrame = 0;
		curAnimation = 0;
		frameTime = 0f;
		animationIsFinished = false;
	}
	
	public void draw(SpriteBatch sb, float x, float y) {
		// Centers the frame on (x, y); the half sizes use integer division.
		DrawUtils.draw(sb, t[curAnimation][curFrame], x-frameWidth/2, y-frameHeight/2, frameWidth, frameHeight);
	}
	
	public void draw(SpriteBatch sb, Vector2 position) {
		DrawUtils.draw(sb, t[curAnimation][curFrame], position.x-frameWidth/2, position.y-frameHeight/2, frameWidth, frameHeight);
	}
	
	public void draw(SpriteBatch sb, float x, float y, boolean flipH) {
		DrawUtils.draw(sb, t[curAnimation][curFrame], x-frameWidth/2, y-frameHeight/2, flipH);
	}
	
	public void draw(SpriteBatch sb, Vector2 position, boolean flipH) {
		DrawUtils.draw(sb, t[curAnimation][curFrame], position.x-frameWidth/2, position.y-frameHeight/2, flipH);
	}
	
	public void draw(SpriteBatch sb, Vector2 position, boolean flipH, boolean flipV) {
		DrawUtils.draw(sb, t[curAnimation][curFrame], position.x-frameWidth/2, position.y-frameHeight/2, flipH, flipV);
	}
	
	public void draw(SpriteBatch sb, Vector2 position, float direction) {
		DrawUtils.draw(sb, t[curAnimation][curFrame], position.x, position.y, direction);
	}

	public int getFrame() {
		return curFrame;
	}
	
	public boolean isAnimationFinished() {
		return animationIsFinished;
	}
	
	/**
	 * Resets progress only when the animation changes, so calling it every tick with the same
	 * value does not restart it.
	 */
	public void setAnimation(int animation) {
		if(curAnimation != animation) {
			curAnimation = animation;
			curFrame = 0;
			frameTime = 0f;
			animationIsFinished = false;
		}
	}

	/**
	 * The frame must be below numFrames for the current animation, or a draw reads outside or past
	 * the filled slots.
	 */
	public void setFrame(int frame) {
		curFrame = frame;
		animationIsFinished = false;
	}

	/**
	 * Advances at most one frame per call and carries leftover time. With speed 0.1 and dTime
	 * 0.25, one frame passes and 0.15 stays for the next call.
	 */
	public void update(float dTime) {
		frameTime += dTime;

		float maxFrameTime = speed[curAnimation];
		
		if(frameTime >= maxFrameTime) {
			frameTime -= maxFrameTime;
			curFrame++;
			
			if(curFrame >= numFrames[curAnimation]) {
				// Repeating animations wrap to frame 0 and never set the finished flag.
				if(repeat[curAnimation]) {
					curFrame = 0;
					
				}
				else {
					// Non-repeating animations hold their last frame and report finished.
					curFrame--;
					animationIsFinished = true;
				}
			}
		}
	}

	public int getAnimation() {
		return curAnimation;
	}
}
