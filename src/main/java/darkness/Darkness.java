package darkness;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;

import java.util.HashMap;
import java.util.Map;

import utils.DrawUtils;
import utils.TextureLoader;

/**
 * Lights cut holes in the darkness through the stencil buffer. Each light is keyed by an id.
 */
public class Darkness
{
	private class Light
	{
		private final Vector2 position = new Vector2();
		private final LightSize radius;
		private final String light;
		private float sizeOffset;
		
		public Light(float px, float py, LightSize size, String light)
		{
			position.x = px;
			position.y = py;
			this.radius = size;
			this.light = light;
			// A random start between 0 and 3 staggers the pulsing of different lights.
			this.sizeOffset = (float)(Math.random()) * 3;
		}
	}
	
	public enum LightSize { Small, Medium, Big }
	
	private Map<Long, Light> lights = new HashMap<Long, Light>();
	private ShapeRenderer sr;
	
	private final TextureRegion maskSmall = TextureLoader.loadPacked("entities", "lightMaskSmall");
	private final TextureRegion maskMedium = TextureLoader.loadPacked("entities", "lightMaskMedium");
	private final TextureRegion maskBig = TextureLoader.loadPacked("entities", "lightMaskBig");

	private final Map<String, TextureRegion> lightsTR = new HashMap<String, TextureRegion>();
	
	private boolean enabled = false;
	
	public void addLight(float px, float py, LightSize size, String light, long id)
	{
		// Adding an id that already exists keeps the original light. Use positionLight to move a
		// light.
		if (!lights.containsKey(id))
		{
			lights.put(id, new Light(px, py, size, light));
		}
	}
	
	public void removeLight(long id)
	{
		lights.remove(id);
	}
	
	public void positionLight(float x, float y, long id)
	{
		Light l = lights.get(id);
		if (l != null)
		{
			l.position.x = x;
			l.position.y = y;
		}
	}
	
	/**
	 * Masks are drawn with colour writes off. With GL_NEVER plus REPLACE on fail, each fragment
	 * with alpha above 0 writes 1 into the stencil. Afterwards only pixels with stencil 1 are
	 * drawn, until clearStencilBuffer runs. sb must already be begun.
	 */
	public void setStencilBuffer(SpriteBatch sb, Camera c)
	{
		if (!enabled)
			return;

		if (sr == null)
			sr = new ShapeRenderer();
		// clear the depth buffer and enable the stencil test
		Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);
		Gdx.gl.glEnable(GL20.GL_STENCIL_TEST);
		// disable color mask
		Gdx.gl.glColorMask(false, false, false, false);
		// trick to only change buffers on true conditions
		Gdx.gl.glStencilFunc(GL20.GL_NEVER, 1, 0xFF);
		// causes the stencil to change every time we send pixels
		Gdx.gl.glStencilOp(GL20.GL_REPLACE, GL20.GL_KEEP, GL20.GL_KEEP);
		// trick to only change buffers if alpha component is above a certain value
		Gdx.gl10.glAlphaFunc(GL10.GL_GREATER, 0);
		// enable alpha test
		Gdx.gl.glEnable(GL10.GL_ALPHA_TEST);
		// set the rendering function to be based on alpha test
		Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		// set writable to true to clear the stencil buffer
		Gdx.gl.glStencilMask(0xFF);
		// clear the stencil
		Gdx.gl.glClear(GL20.GL_STENCIL_BUFFER_BIT);
		
		// draw all the light sources
		for (Light l : lights.values())
		{
			// Any size other than Small or Big uses the medium mask.
			TextureRegion tr = maskMedium;
			switch (l.radius)
			{
				case Small:
					tr = maskSmall;
					break;
				case Big:
					tr = maskBig;
					break;
			}
			
			// The position is scaled by 8 and the mask is centred on it.
			DrawUtils.draw(sb, tr, l.position.x * 8 - tr.getRegionWidth() / 2, l.position.y * 8 - tr.getRegionHeight() / 2);
		}
		// end sprite batch and send to the gpu
		sb.end();
		// The end/begin pair flushes the masks into the stencil before the state changes below.
		sb.begin();
		
		// enable colors again
		Gdx.gl.glColorMask(true, true, true, true);
		// no writing to stencil buffer
		Gdx.gl.glStencilMask(0x00);
		// trick to show/hide pixels on the stencil buffer
		Gdx.gl.glStencilFunc(GL20.GL_EQUAL, 1, 0xFF);
	}
	
	public void drawLights(SpriteBatch sb, float dTime)
	{
		sb.end();
		// Additive blending makes the lights brighten what is under them. The batch is restarted
		// so the change applies, and the standard blending is restored at the end.
		sb.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
		sb.begin();
		if (enabled)
		for (Light l : lights.values())
		{
			if (l.light != null)
			{
				// Light textures are loaded on first use and cached by name.
				TextureRegion tr = lightsTR.get(l.light);
				if (tr == null)
				{
					tr = TextureLoader.loadPacked("entities", l.light);
					lightsTR.put(l.light, tr);
				}

				float width = tr.getRegionWidth();
				float height = tr.getRegionHeight();
				width += l.sizeOffset;
				height += l.sizeOffset;
				
				DrawUtils.drawStretched(
						sb,
						tr,
						l.position.x * 8 - width / 2,
						l.position.y * 8 - height / 2,
						width,
						height);

				// The offset grows by 10 per second and wraps at 3. For example, 2.9 plus 0.016*10
				// gives 3.06, which wraps to 0.06. This makes lights pulse by up to 3 px.
				l.sizeOffset += dTime * 10;
				if (l.sizeOffset > 3)
					l.sizeOffset -= 3;
			}
		}
		sb.end();
		sb.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		sb.begin();
	}
	
	/**
	 * Pending draws are flushed while the stencil test is still on, and only then is it disabled.
	 */
	public void clearStencilBuffer(SpriteBatch sb)
	{
		if (!enabled)
			return;
		// flush the sprite batch to the GPU
		sb.end();
		// restart the sprite batch
		sb.begin();
		// disable the stencil
		Gdx.gl.glDisable(GL20.GL_STENCIL_TEST);
	}

	public void enable(boolean enabled)
	{
		this.enabled = enabled;
	}
}
