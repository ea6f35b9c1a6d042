package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.TextureLoader;
import utils.VisualArea;

/** Heavy round stone which rolls freely. It is heavy enough to crush the hero (see the hero's CrushContactHandler)
 *  when it falls or rolls onto him.
 */
public class Boulder extends Entity<Boulder.BoulderData> {

	private static final float RADIUS = 2f;
	/** Heavy enough that a short fall onto the hero, or rolling at about 6 m/s into a hero at a wall, crushes him. */
	private static final float DENSITY = 1000f;
	private static final float FRICTION = 1f;

	public static class BoulderData extends EntityData {
		public BoulderData(@Element(name="position") Vector2 position, @Attribute(name="sid") long sid) {
			super(position, sid);
		}
	}


	/******************
	 *  Representation 
	 ******************/
	private class BoulderRepresentation extends Entity.Representation {

		private final TextureRegion boulder = TextureLoader.loadPacked("entities", "boulder");

		public BoulderRepresentation() {
			this.visualArea = new VisualArea(new VisualArea.IPositionCallback() {
				public float getY() {
					return Boulder.this.d.position.y;
				}
				public float getX() {
					return Boulder.this.d.position.x;
				}
			}, RADIUS * 2, RADIUS * 2);
		}

		@Override public void draw(SpriteBatch sb, Camera camera) {
			super.draw(sb, camera);
			Vector2 pp = getPixelPositionTMP(Boulder.this.d.position, 0, 0, false);
			DrawUtils.draw(sb, boulder, pp.x, pp.y, body.getAngle(), false, false);
		}
	}


	/**********************
	 *  Actual class stuff. 
	 **********************/
	public Boulder(BoulderData d) {
		super(d, null);
		setRepresentation(new BoulderRepresentation());
		Box2DUtils.createCircleFixture(body, RADIUS, DENSITY, FRICTION, FC.Neutral,
				new FC[]{FC.Solid, FC.Hero, FC.Neutral, FC.Chunk}, false, this);
	}

	@Override protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody, 1, false);
	}

	@Override public boolean isDead() {
		return false;
	}
}
