/*
 * Keeps two timed lists that are drawn in screen space: control tips, which are stacked prompts of
 * the form "Press/Hold <key> to <text>" at the top right, and labels placed at world positions.
 * Scripts add entries through actOn, update counts down each entry's ttl and drops expired ones,
 * and drawScreenSpace draws labels, then tips, then an optional frame counter. resize loads both
 * fonts and the background scale that the tip layout depends on, so it must run before any draw,
 * which the constructor does.
 */
package hud;

import camera.Camera;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import script.IScriptable;
import script.ScriptObject;
import script.objects.ControlTipSO;
import script.objects.LabelSO;

import utils.Debug;
import utils.DrawUtils;
import utils.FontLoader;
import utils.FontUtils;
import utils.ScaledNinePatch;
import utils.TextureLoader;

/**
 * Heads-up display showing control tips and world labels.
 */
public class HUD implements IScriptable {

	public enum ControlTipType { Press, Hold; }
	public enum ControlTipButton { Left, Right, ActionA, ActionB, Minimap; }
	
	private final List<ControlTip> controlTips = new ArrayList<ControlTip>();
	private final List<Label> labels = new ArrayList<Label>();
	private BitmapFont controlTipFont;
	private BitmapFont labelFont;
	private final BitmapFont fpsFont = new BitmapFont();
	
	/**
	 * The padding in ControlTip.draw and drawScreenSpace multiplies this patch's scale by 6, so
	 * the scale set in resize drives the whole tip layout.
	 */
	private final ScaledNinePatch controlTipBG = new ScaledNinePatch(TextureLoader.loadPacked("hud", "controlTipBG"), 6, 6, 11, 11);
	
	private final TextureRegion buttonLeft = TextureLoader.loadPacked("hud", "desktopKeyLeft");
	private final TextureRegion buttonRight = TextureLoader.loadPacked("hud", "desktopKeyRight");
	private final TextureRegion buttonActionA = TextureLoader.loadPacked("hud", "desktopKeyActionA");
	private final TextureRegion buttonActionB = TextureLoader.loadPacked("hud", "desktopKeyActionB");
	private final TextureRegion buttonMinimap = TextureLoader.loadPacked("hud", "desktopKeyMinimap");
	
	private class Label {
		/**
		 * Starting ttl, counted down by update with in-game time; the fades in draw assume every
		 * label starts here.
		 */
		public static final float TTL = 5.0f;
		
		private final String text;
		private final Vector2 position = new Vector2();
		private float ttl;
		
		private Label(String text, Vector2 position) {
			this.position.set(position);
			this.text = text;
			this.ttl = TTL;
		}
		
		public void draw(SpriteBatch sb, Camera c) {
			// Fades in over the first unit with alpha = TTL - ttl, so at ttl 4.6 the alpha is 0.4;
			// the next branch fades out over the last unit with alpha = ttl.
			if (TTL - ttl < 1.0f) {
				sb.setColor(1, 1, 1, TTL - ttl);
				labelFont.setColor(0.9098039f, 0.9098039f, 0.9098039f, TTL - ttl);
			} else if (ttl < 1.0f) {
				sb.setColor(1, 1, 1, ttl);
				labelFont.setColor(0.9098039f, 0.9098039f, 0.9098039f, ttl);
			} else {
				labelFont.setColor(0.9098039f, 0.9098039f, 0.9098039f, 1);
			}
			
			// move to screen coords, do NOT round!
			float sx = c.getLocationInScreenCoordsX(position.x);
			float sy = c.getLocationInScreenCoordsY(position.y);
			
			// Shifts the origin to the screen centre and flips y: on an 800-wide screen sx 500
			// becomes x 100, and on a 600-high screen sy 100 becomes y 200.
			DrawUtils.drawText(sb, labelFont, text, 
					sx - Gdx.graphics.getWidth()/2,
					Gdx.graphics.getHeight()/2 - sy,
					BitmapFont.HAlignment.CENTER);
			
			DrawUtils.drawDot(sb, 
					sx - Gdx.graphics.getWidth()/2,
					Gdx.graphics.getHeight()/2 - sy);
			
			// restore color
			sb.setColor(Color.WHITE);
			labelFont.setColor(Color.WHITE);
		}
	}
	
	private class ControlTip {
		/**
		 * Starting ttl, counted down by update with real time; the fade branches in draw assume
		 * tips start at this value.
		 */
		public static final float TTL = 5.0f;
		
		private float ttl;
		private final ControlTipType type;
		private final ControlTipButton button;
		private final String text;
		private final int index;
		
		public ControlTip(float ttl, ControlTipType type, ControlTipButton button, String text, int index) {
			this.ttl = ttl;
			this.type = type;
			this.button = button;
			this.text = text;
			this.index = index;
		}
		
		public void draw(SpriteBatch sb, float x, float y, float lineHeight, float bgHeight) {
			// fading
			if (TTL - ttl < 1.0f) {
				sb.setColor(1, 1, 1, TTL - ttl);
				controlTipFont.setColor(70f/255f, 66f/255f, 45f/255f, TTL-ttl);
			} else if (ttl < 1.0f) {
				sb.setColor(1, 1, 1, ttl);
				controlTipFont.setColor(70f/255f, 66f/255f, 45f/255f, ttl);
			} else {
				controlTipFont.setColor(70f/255f, 66f/255f, 45f/255f, 1);
			}
			
			// pick button graphic and desktop key name
			TextureRegion button = null;
			float buttonWidth = 0.0f;
			String buttonText = null;
			// Covers every ControlTipButton value, so button and buttonText are never left null.
			switch (this.button) {
				case Left:
					button = buttonLeft;
					buttonText = "LEFT";
					break;
				case Right:
					button = buttonRight;
					buttonText = "RIGHT";
					break;
				case ActionA:
					button = buttonActionA;
					buttonText = "C";
					break;
				case ActionB:
					button = buttonActionB;
					buttonText = "X";
					break;
				case Minimap:
					button = buttonMinimap;
					buttonText = "TAB";
					break;
			}
			
			// Android draws the button texture and other platforms draw the key name, so the
			// reserved width is measured from whichever one is drawn.
			if (Gdx.app.getType() == Application.ApplicationType.Android) {
				buttonWidth = button.getRegionWidth();
			} else {
				buttonWidth = controlTipFont.getBounds(buttonText).width;
			}
			
			String s = " to ";
			String type = (this.type == ControlTipType.Hold) ? "Hold" : "Press";
			
			// Width of the whole line, for example "Press", a space, the key, " to " and the text,
			// all measured in the tip font.
			float lineWidth = 
					  controlTipFont.getBounds(type).width + controlTipFont.getSpaceWidth()
					+ buttonWidth
					+ controlTipFont.getBounds(s).width
					+ controlTipFont.getBounds(this.text).width;
			// Adds 3*6*scale of padding on each side: at scale 2 that is 36 per side, 72 in all.
			float bgWidth = lineWidth + 2*3*controlTipBG.getScale()*6;
			
			// Right-aligns the line so that it ends 10 units plus one side's padding to the left
			// of x, which drawScreenSpace passes as the right screen edge.
			float lx = x - (lineWidth + 3 * controlTipBG.getScale() * 6) - 10;
			// Each tip sits index background heights below y, so tips stack downward by slot.
			float ly = y - this.index*bgHeight + 3 * controlTipBG.getScale();
			
			// draw background
			controlTipBG.draw(sb, lx - 3 * controlTipBG.getScale() * 6, ly - controlTipBG.getScale() * 4, bgWidth, bgHeight);
			
			// draw text
			DrawUtils.drawText(sb, controlTipFont, type, lx, ly, BitmapFont.HAlignment.LEFT);
			lx += controlTipFont.getBounds(type).width ;
			lx += controlTipFont.getSpaceWidth();
			
			// draw button
			if (Gdx.app.getType() == Application.ApplicationType.Android) {
				DrawUtils.draw(sb, button, lx, ly + (button.getRegionHeight() / 2) - 5);
			} else {
				DrawUtils.drawText(sb, controlTipFont, buttonText, lx, ly, BitmapFont.HAlignment.LEFT);
			}
			lx += buttonWidth;
			
			DrawUtils.drawText(sb, controlTipFont, s, lx, ly, BitmapFont.HAlignment.LEFT);
			lx += controlTipFont.getBounds(s).width;
			
			DrawUtils.drawText(sb, controlTipFont, this.text, lx, ly, BitmapFont.HAlignment.LEFT);
			
			// restore colors
			sb.setColor(Color.WHITE);
			controlTipFont.setColor(Color.WHITE);
		}
	}
	
	public HUD(Camera c) {
		// Loads the fonts and sets the background scale, which drawing needs before the first
		// frame.
		resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), c);
	}
	
	public void addControlTip(final ControlTipType type, final ControlTipButton button, final String text) {
		// Takes one past the highest live index, so a new tip never overlaps a live one: with
		// indices 0 and 2 alive it gets 3, and once all tips expire the numbering restarts at 0.
		int index = 0;
		for (ControlTip ct : this.controlTips) {
			index = Math.max(index, ct.index +1);
		}
		this.controlTips.add(new ControlTip(ControlTip.TTL, type, button, text, index));
	}
	
	private void addLabel(String text, Vector2 position) {
		labels.add(new Label(text, position));
	}
	
	public void update(final float realDTime, final float ingameDTime) {
		// update control tips
		Iterator<ControlTip> it = controlTips.iterator();
		// Tips age by real time and labels by in-game time, so the two kinds can expire at
		// different rates; an entry is removed once its ttl reaches zero or below.
		while (it.hasNext()) {
			ControlTip ct = it.next();
			ct.ttl -= realDTime;
			if (ct.ttl <= 0) {
				it.remove();
			}
		}
		
		// update labels
		Iterator<Label> itL = labels.iterator();
		while (itL.hasNext()) {
			Label l = itL.next();
			l.ttl -= ingameDTime;
			if (l.ttl <= 0) {
				itL.remove();
			}
		}
	}
	
	public void drawScreenSpace(SpriteBatch sb, Camera c) {
		// draw labels in screen space
		float top = Gdx.graphics.getHeight() / 2;
		for (Label l : labels) {
			l.draw(sb, c);
		}
		
		// draw control tips
		float x = Gdx.graphics.getWidth() / 2;
		
		// calculate some heights
		float lineHeight = controlTipFont.getLineHeight();
		// Background height adds 2.5*6*scale of padding, so at scale 2 it is 30 more than the
		// font's line height.
		float bgHeight = lineHeight + 2.5f * controlTipBG.getScale() * 6;
		
		// The first tip row sits one background height under the top edge (half the screen
		// height), and later rows go lower by index.
		float y = top - bgHeight;
		
		// draw all tips
		for (ControlTip ct : controlTips) {
			ct.draw(sb, x, y, lineHeight, bgHeight);
		}
		
		if (Debug.SHOW_FPS) {
			DrawUtils.drawText(sb, fpsFont, String.valueOf(Gdx.graphics.getFramesPerSecond()), 0, 0, BitmapFont.HAlignment.LEFT);
		}
	}

	public void drawWorldSpace(SpriteBatch sb, Camera c) {
		
	}
	
	public void resize(float w, float h, Camera c) {
		// Reloaded on each resize, replacing the previous font object.
		controlTipFont = FontLoader.load("plantagenet.ttf", FontUtils.scaleFontSize(20));
		// Scale comes from the camera's base zoom, rounded and at least 1: zoom 4 gives
		// round(2.67) = 3, and zoom 0.5 gives round(0.33) = 0, raised to 1.
		controlTipBG.setScale(Math.max(1, Math.round(c.getBaseZoomfactor() / 1.5f)));
		
		labelFont = FontLoader.load("trebuchet.ttf", FontUtils.scaleFontSize(48));
	}

	@Override
	public void actOn(ScriptObject so) {
		// Script objects other than these two kinds are ignored.
		if (so instanceof ControlTipSO) {
			ControlTipSO ctso = (ControlTipSO) so;
			addControlTip(ctso.type, ctso.button, ctso.text);
		} else if (so instanceof LabelSO) {
			LabelSO lso = (LabelSO) so;
			addLabel(lso.text, lso.position);
		}
	}
	
}
