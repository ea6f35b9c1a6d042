/*
 * Stone decoration with a variant index stored in its data; its representation draws one fixed
 * texture, centred horizontally on the position, without animation.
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

public class Stone extends Deco<Stone.StoneData> {
	public static class StoneData extends Entity.EntityData {
		@Attribute
		public final int index;
		
		public StoneData(@Element(name="position")Vector2 position, @Attribute(name="index")int index, @Attribute(name="sid")long sid) {
			super(position, sid);
			this.index = index;
		}
	}
	
	private class StoneRepresentation extends Entity.Representation {
		public StoneRepresentation() {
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
			// Index 0 loads stone1, so valid indexes run from 0 to the count DecoRepo finds minus
			// one.
			tr = TextureLoader.loadPacked("entities", "stone" + (d.index + 1));
		}
		
		@Override
		public void draw(SpriteBatch sb, Camera c) {
			super.draw(sb, c);
			// Unlike the flower, the vertical offset is 0; only the horizontal centring is
			// applied.
			Vector2 pp = getPixelPositionTMP(d.position, -tr.getRegionWidth()/2, 0, false);
			DrawUtils.draw(sb, tr, pp.x, pp.y);
		}
		
		@Override
		public void drawFront(SpriteBatch sb, Camera c) {
			super.drawFront(sb, c);
		}
		
		private final TextureRegion tr;
	}
	
	public Stone(StoneData d) {
		super(d);
		setRepresentation(new StoneRepresentation());
	}
}
