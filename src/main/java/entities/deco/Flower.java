/*
 * Flower decoration whose data holds a variant index that is read and written as Simple XML along
 * with position and sid. Its representation draws the matching packed texture, swaying over time
 * around its base.
 */
package entities.deco;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import entities.Entity;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import utils.DrawUtils;
import utils.TextureLoader;
import utils.VisualArea;

public class Flower extends Deco<Flower.FlowerData> {
	public static class FlowerData extends Entity.EntityData {
		@Attribute
		public final int index;
		
		public FlowerData(@Element(name="position")Vector2 position, @Attribute(name="index")int index, @Attribute(name="sid")long sid) {
			super(position, sid);
			// The index picks the texture "flower" + (index + 1), so index 0 loads flower1,
			// matching the numbering DecoRepo counts.
			this.index = index;
		}
	}
	
	private class FlowerRepresentation extends Entity.Representation {
		private final TextureRegion tr;
		
		public FlowerRepresentation() {
			visualArea = new VisualArea(new VisualArea.IPositionCallback() {
				@Override
				public float getY() {
					return d.position.y;
				}
				@Override
				public float getX() {
					return d.position.x;
				}
			}, 2, 2);
			tr = TextureLoader.loadPacked("entities", "flower" + (d.index + 1));
			// Starting the sway clock from x puts flowers at different x positions at different
			// points in their sway.
			acc = d.position.x / 12f;
		}
		
		@Override
		public void draw(SpriteBatch sb, Camera c) {
			super.draw(sb, c);
			// Shifts the drawing left by half the texture width so the flower is centred
			// horizontally on its position.
			Vector2 pp = getPixelPositionTMP(d.position, - tr.getRegionWidth() / 2, tr.getRegionHeight() / 2, false);
			// Product of two cosines scaled by 0.07, plus 0.07, so rot stays between 0 and 0.14;
			// at acc = 0 it is 0.14.
			float rot = ((float)Math.cos(acc * 3f) * 0.07f) * (float)Math.cos(acc * 1.5f) + 0.07f;
			// Rotation origin is the bottom centre of the region, so the flower pivots at its
			// stem.
			DrawUtils.draw(sb, tr, pp.x, pp.y, tr.getRegionWidth()/2, 0, rot);
		}
		
		@Override
		public void drawFront(SpriteBatch sb, Camera c) {
			super.drawFront(sb, c);
		}
		
		@Override
		public void update(float dTime) {
			super.update(dTime);
			acc += dTime;
		}
		
		private float acc = 0;
	}
	
	public Flower(FlowerData d) {
		super(d);
		setRepresentation(new FlowerRepresentation());
	}
}
