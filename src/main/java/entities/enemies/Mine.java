/*
 * A static mine with one sensor box resting on its base. The first IHitCB to touch it triggers the
 * "mineExplosion1" particle effect and a hit of strength 15, and marks the mine spent. Once spent,
 * the mine reports itself dead and its contact handler asks to be removed.
 */
package entities.enemies;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;
import entities.IHitCB;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.TextureLoader;
import utils.VisualArea;

/** Mine lying on the ground (position is the middle of its bottom). Goes off when touched: hits what touched it
 *  and is gone.
 */
public class Mine extends Entity<Mine.MineData> {

	private static final float FORCE = 15f;

	public static class MineData extends EntityData {
		public MineData(@Element(name="position") Vector2 position, @Attribute(name="sid") long sid) {
			super(position, sid);
		}
	}

	private class MineRepresentation extends Entity.Representation {

		private final TextureRegion mine = TextureLoader.loadPacked("entities", "mine");

		public MineRepresentation() {
			this.visualArea = new VisualArea(new VisualArea.IPositionCallback() {
				public float getY() {
					// The position is the bottom middle, so a 2 by 1 area is centered half a unit
					// above it.
					return d.position.y + 0.5f;
				}
				public float getX() {
					return d.position.x;
				}
			}, 2, 1);
		}

		@Override public void draw(SpriteBatch sb, Camera c) {
			super.draw(sb, c);
			// The image is shifted 8 to the left and not vertically, so its bottom edge sits at
			// the position.
			Vector2 pp = getPixelPositionTMP(d.position, -8, 0, true);
			DrawUtils.draw(sb, mine, pp.x, pp.y);
		}
	}

	private boolean spent = false;

	public Mine(MineData d) {
		super(d, null);
		setRepresentation(new MineRepresentation());

		// A 1.6 by 0.5 box, raised 0.25, so it spans from position.y to position.y + 0.5. Only the
		// hero category is in its mask.
		Fixture main = Box2DUtils.createPolygonFixture(body, 1.6f, 0.5f, new Vector2(0, 0.25f), 0, 0, FC.Enemy,
				new FC[]{FC.Hero}, true, this);
		SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<IHitCB>(main, IHitCB.class) {
			@Override public boolean removeMe() {
				return spent;
			}

			@Override public void onBegin(Contact c, Fixture fixtureA, Fixture fixtureB, IHitCB e) {
				super.onBegin(c, fixtureA, fixtureB, e);
				// Further contacts can begin before the handler is removed. Only the first one
				// sets off the mine.
				if (!spent) {
					spent = true;
					// The effect appears half a unit up, at the middle of the drawn mine.
					SL.get(ParticleManager.class).add("mineExplosion1", Mine.this.d.position.x, Mine.this.d.position.y + 0.5f);
					// The source of the hit is the mine's bottom middle, with FORCE 15.
					e.hit(new Vector2(Mine.this.d.position), FORCE);
				}
			}
		});
	}

	@Override protected Body createBody(Vector2 position) {
		// A static body: the mine never moves by physics.
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
	}

	@Override public boolean isDead() {
		// Spent in the same contact that sets off the explosion, so the mine is dead from then on.
		return spent;
	}
}
