/*
 * Abstract base for screens that hold an ActionResolver. They draw, handle pause and resume,
 * resize, and return a Screen from input and update. The helpers turn fractions of the current
 * window size into pixels and scale sizes relative to a 900-pixel-wide reference.
 */
package utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public abstract class Screen {
	protected final ActionResolver ar;
	
	public Screen(ActionResolver ar) {
		this.ar = ar;
	}
	
	public abstract void draw(SpriteBatch sb, float delta);
    public abstract Screen input();
    public abstract void onPause();
    public abstract void onResume();
    public void setup() {}
    public void cleanup() {}
    public abstract void resize(int width, int height);
    public abstract Screen update(float delta);
    
    protected int getPercentageHeight(float percentageOfScreenHeight) {
    	return (int)(percentageOfScreenHeight*Gdx.graphics.getHeight());
    }
    
    protected int getPercentageWidth(float percentageOfScreenWidth) {
    	return (int)(percentageOfScreenWidth*Gdx.graphics.getWidth());
    }
    
	protected static int scaleImageFactor(int initialSize) {
		float scale = Gdx.graphics.getWidth() / 900f;
		// The scale moves halfway from 1 toward width/900: a 1800-pixel width gives 2, then 1.5.
		scale = 1.0f + (scale-1.0f)/2.0f;
    	int newSize = Math.round(initialSize*scale);
    	return newSize;
    }
    
	protected static int scaleFontSize(int initialSize) {
		float initialF = initialSize/8f;
    	float scale = Gdx.graphics.getWidth() / 900f;
    	scale = 1.0f + (scale-1.0f)/2.0f;
    	// Scales in units of 8 so the result stays a multiple of 8. For 24 at width 1800: 3*1.5 =
    	// 4.5 rounds to 5, giving 40.
    	int newSize = Math.round(initialF*scale)*8;
    	return newSize;
    }
}
