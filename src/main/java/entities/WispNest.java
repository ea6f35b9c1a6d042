/*
 * A changer that turns the hero's soul into a Wisp spawned just below it, and that also offers
 * wisps a way home. A large sensor hands a ChangerHomeActionToken to actors that touch it, and
 * Wisp.update ends the wisp when that token is used. The highlight of this home handler, together
 * with the inherited atch, drives the glow drawn over the nest.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;

import control.Control;

import entities.factories.WispFactory;
import entities.hero.Hero;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import physics.SimpleActionTokenContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.TextureLoader;
import utils.VisualArea;

public class WispNest extends Changer<WispNest.WispNestData> {
	private class WispNestRepresentation extends Representation {
		@Override
		public void draw(SpriteBatch sb, Camera c) {
			super.draw(sb, c);
			
			float ox = -4, oy = -5;
			Vector2 pp = getPixelPositionTMP(d.position, ox, oy, false);
			DrawUtils.draw(sb, base, pp.x, pp.y);
			
			if (atch.isHighlighted() || atchHome.isHighlighted()) {
				// Glow alpha is the larger of the two highlight percentages. The colour is reset
				// to white afterwards so later draws are not tinted.
				sb.setColor(1, 1, 1, Math.max(atch.getHighlightPercentage(), atchHome.getHighlightPercentage()));
				DrawUtils.draw(sb, glow, pp.x - 5, pp.y - 5);
				sb.setColor(Color.WHITE);
			}
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
		}
		
		public WispNestRepresentation() {
			visualArea = new VisualArea(new VisualArea.IPositionCallback() {
				public float getY() {
					return d.position.y;
				}
				public float getX() {
					return d.position.x;
				}
			}, (float)1.0, (float)1.0);
			
			// Both the remove and pause checks return false, so neither check ever removes or
			// pauses this effect.
			SL.get(ParticleManager.class).add("wispNest1", d.position.x, d.position.y, new ParticleManager.RemoveChecker() {
				public boolean shouldRemove() {
					return false;
				}
			}, new ParticleManager.PauseChecker(){
				public boolean isPaused() {
					return false;
				}
			});
		}
		
		private final TextureRegion glow, base;
		{
			glow = TextureLoader.loadPacked("entities", "wispHouseGlow");
			base = TextureLoader.loadPacked("entities", "wispHouse");
		}
	}
	
	private final WispFactory wf;

	private final SimpleActionTokenContactHandler atchHome;
	
	public class ChangeToWispToken implements IChangeToken {
		public ChangeToWispToken(Hero h, WispFactory wf, Vector2 position) {
			this.wf = wf;
			this.h = h;
			this.position.set(position);
		}
		
		@Override
		public void change() {
			// Creates the wisp and gives it control at once.
			Wisp w = wf.create(h, new Wisp.WispData(position));
			SL.get(Control.class).setControl(w);
		}
		
		private final WispFactory wf;
		private final Vector2 position = new Vector2();
		private final Hero h;
	}
	
	public class ChangerHomeActionToken implements IActor.IActionToken {
		public final WispNest source;

		public ChangerHomeActionToken(final WispNest source) {
            this.source = source;
        }

		@Override
		public boolean canBeActedOn() {
			return true;
		}
	}
	
	public static class WispNestData extends ChangerData {
		public WispNestData(@Element(name="position") Vector2 position, @Attribute(name="sid") long sid, @Attribute(name="script", required=false) String script) {
			super(position, sid, script);
		}
	}
	
	public WispNest(WispNestData d, WispFactory wf) {
		super(d);
		setRepresentation(new WispNestRepresentation());
		this.wf = wf;
		
		// A sensor of radius 2.5 that filters for FC.Wisp, so only wisps receive the home token.
		Fixture homeSensor = Box2DUtils.createCircleFixture(body, 2.5f, 0.0f, 0.0f, FC.Neutral, new FC[]{FC.Wisp}, true, null);
		atchHome = SL.get(Simulator.class).getContactListener().addHandler(new SimpleActionTokenContactHandler(homeSensor, IActor.class, new ChangerHomeActionToken(this)));
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
		
		// Advances the home handler each frame; draw reads its highlight state.
		atchHome.update(dTime);
	}
	
	@Override
	public void changeTo(Hero h, Soul soul) {
		super.changeTo(h, soul);
		
		// The wisp appears 0.7 below the nest, so a nest at (10, 5) spawns it at (10, 4.3).
		Changer.IChangeToken ct = new ChangeToWispToken(h, wf, new Vector2(d.position.x, d.position.y - 0.7f));
		ct.change();
	}
	
}
