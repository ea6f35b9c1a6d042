/*
 * A changer that turns the hero's soul into a Worm facing the hole's Direction8 and marks the dive
 * with a burst of particles. changeTo converts the direction to an angle and spawns the worm a
 * quarter unit out along it through ChangeToWormToken, which also gives the worm control. It then
 * scatters twenty particles along a line in front of the hole. The sprite and its highlight glow
 * are drawn rotated by that same angle.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import control.Control;

import entities.factories.WormFactory;
import entities.hero.Hero;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import script.IScriptable;
import script.ScriptObject;

import servicelocator.SL;

import utils.Direction8;
import utils.Direction8Utils;
import utils.DrawUtils;
import utils.MathUtils;
import utils.TextureLoader;
import utils.VisualArea;

public class WormHole extends Changer<WormHole.WormHoleData> implements IScriptable {
	private class ChangeToWormToken implements IChangeToken {
		public ChangeToWormToken(Hero h, WormFactory wf, Vector2 position) {
			this.wf = wf;
			this.h = h;
			this.position.set(position);
		}
		
		@Override
		public void change() {
			float rot = Direction8Utils.getRotationFromDirection(d.dir);
			Vector2 spawnPosition = new Vector2(position);

			// spawnOffset is 0, so the worm spawns exactly at the position changeTo passes in.
			float spawnOffset = 0.0f;
			spawnPosition.add((float)Math.cos(rot) * spawnOffset, (float)Math.sin(rot) * spawnOffset);

			Worm w = wf.create(h, new Worm.WormData(spawnPosition, rot));
			SL.get(Control.class).setControl(w);
		}
		
		private final WormFactory wf;
		private final Vector2 position = new Vector2();
		private final Hero h;
	}
	
	private class WormHoleRepresentation extends Representation {
		@Override
		public void drawFront(SpriteBatch sb, Camera c) {
			super.drawFront(sb, c);
			
			Vector2 pp = getPixelPositionTMP(d.position, 0, 0, false);
			float rot = Direction8Utils.getRotationFromDirection(d.dir);
			DrawUtils.draw(sb, tr, pp.x, pp.y, rot);
			
			if (atch.isHighlighted()) {
				sb.setColor(1, 1, 1, atch.getHighlightPercentage());
				DrawUtils.draw(sb, glow, pp.x, pp.y, rot);
				sb.setColor(Color.WHITE);
			}
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
		}
		
		public WormHoleRepresentation() {
			visualArea = new VisualArea(new VisualArea.IPositionCallback() {
				public float getY() {
					return d.position.y;
				}
				public float getX() {
					return d.position.x;
				}
			}, 3, 2);
		}
		
		private final TextureRegion tr, glow;
		{
			tr = TextureLoader.loadPacked("entities", "wormHole");
			glow = TextureLoader.loadPacked("entities", "wormHoleGlow");
		}
	}
	
	private final WormFactory wf;
	/**
	 * A typed reference to the data so that dir can be read. It is assigned in the constructor
	 * before the representation is set.
	 */
	private final WormHoleData d;
	
	public static class WormHoleData extends ChangerData {
		public WormHoleData(@Element(name="position") Vector2 position, @Attribute(name="dir") Direction8 dir, @Attribute(name="sid") long sid, @Attribute(name="script", required=false) String script) {
			super(position, sid, script);
			this.dir = dir;
		}
		
		@Attribute
		private final Direction8 dir;
	}
	
	public WormHole(WormHoleData d, WormFactory wf) {
		super(d);
		this.d = d;
		setRepresentation(new WormHoleRepresentation());
		this.wf = wf;
	}
	
	@Override
	public int getZ() {
		return 99999;
	}
	
	@Override
	public void changeTo(Hero h, Soul soul) {
		super.changeTo(h, soul);
		
		float rot = Direction8Utils.getRotationFromDirection(d.dir);
		// The spawn point is 0.25 along rot; a hole at (3, 2) whose rot is π/2 spawns the worm at
		// about (3, 2.25).
		IChangeToken ct = new ChangeToWormToken(h, wf, new Vector2(d.position.x + (float)Math.cos(rot) * 0.25f, d.position.y + (float)Math.sin(rot) * 0.25f));
		ct.change();
		
		{
			// Particles fall on a segment across the exit. Its midpoint lies 1.1 along rot and its
			// ends lie 1.0 to either side at right angles. With rot 0 and the hole at (0, 0), p1
			// is (1.1, 1) and p2 is (1.1, -1), and a ratio of 0.25 gives (1.1, -0.5).
			Vector2 p1 = new Vector2(d.position.x + (float)Math.cos(rot) * 1.1f, d.position.y + (float)Math.sin(rot) * 1.1f);
			Vector2 p2 = new Vector2(p1);
			p1.x += (float)Math.cos(rot + (float)Math.PI / 2) * 1.0f;
			p1.y += (float)Math.sin(rot + (float)Math.PI / 2) * 1.0f;
			p2.x += (float)Math.cos(rot - (float)Math.PI / 2) * 1.0f;
			p2.y += (float)Math.sin(rot - (float)Math.PI / 2) * 1.0f;
			for (int i = 0; i < 20; i++) {
				// ratio weights p1 against p2, picking a fresh point on the segment for each of
				// the 20 particles.
				float ratio = MathUtils.randomFloat();
				Vector2 p = new Vector2(p1.x * ratio + (p2.x * (1f - ratio)), p1.y * ratio + (p2.y * (1f - ratio)));
				SL.get(ParticleManager.class).add("wormDive1", p.x, p.y);
			}
		}
		
	}

	@Override
	public void actOn(ScriptObject so) {
		// do nothing
	}
}
