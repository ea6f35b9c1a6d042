/*
 * A dynamic box that wisps can grab at its corners. The constructor builds a solid square fixture,
 * a near-massless diamond that touches only the hero, and four grab circles, each wrapped with a
 * grab token in a handler registered with the simulator's contact listener. update advances those
 * four handlers every frame. The representation reads their highlight state to draw a glow under
 * the box. Starting and stopping a grab switches the main fixture's density.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import physics.SimpleActionTokenContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.TextureLoader;
import utils.VisualArea;

public class TransportBox extends Entity<TransportBox.TransportBoxData> implements Wisp.IGrabbable {
	private class TransportBoxRep extends Representation {
		public TransportBoxRep() {
			visualArea = new VisualArea(new VisualArea.IPositionCallback() {
				@Override
				public float getY() {
					return d.position.y;
				}

				@Override
				public float getX() {
					return d.position.x;
				}
			}, 0.8f, 0.8f);
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
		}

		@Override
		public void draw(SpriteBatch sb, Camera c) {
			super.draw(sb, c);

			// The point sits 0.3 below the body position. Glow and box use this same point and the
			// body angle, so they stay aligned as the box rotates.
			Vector2 pp = getPixelPositionTMP(d.position, 0f, -0.3f, false);

			if (atch[0].isHighlighted() || atch[1].isHighlighted() || atch[2].isHighlighted() || atch[3].isHighlighted()) {
				// The glow alpha is the strongest highlight among the four grab handlers. For
				// example, percentages 0.2, 0.7, 0 and 0 give alpha 0.7.
				sb.setColor(1, 1, 1, Math.max(atch[0].getHighlightPercentage(),
						Math.max(atch[1].getHighlightPercentage(), Math.max(atch[2].getHighlightPercentage(),
								atch[3].getHighlightPercentage()))));
				DrawUtils.draw(sb, glow, pp.x, pp.y, body.getAngle());
				// Restores the batch colour so that later draws are not tinted by the glow alpha.
				sb.setColor(Color.WHITE);
			}

			DrawUtils.draw(sb, tr, pp.x, pp.y, body.getAngle());
		}

		private final TextureRegion glow = TextureLoader.loadPacked("entities", "transportBoxGlow");
		private final TextureRegion tr = TextureLoader.loadPacked("entities", "transportBox");
	}

	private final Fixture main;

	public static class TransportBoxData extends EntityData {
		public TransportBoxData(@Element(name = "position") Vector2 position, @Attribute(name = "sid") long sid) {
			super(position, sid);
		}
	}

	private final SimpleActionTokenContactHandler[] atch = new SimpleActionTokenContactHandler[4];

	public TransportBox(TransportBoxData d) {
		super(d, null);

		setRepresentation(new TransportBoxRep());

		main = Box2DUtils.createPolygonFixture(body, 0.9f, 0.9f, new Vector2(), 1f, 1f, FC.Enemy,
				new FC[] { FC.Solid, FC.Enemy }, false, this);
		// A diamond with half-diagonal 0.5 and density 0.0001, so it adds almost no mass. It
		// collides only with the hero category.
		Box2DUtils.createPolygonFixture(body, new Vector2[] { new Vector2(0, 0.5f), new Vector2(-0.5f, 0),
				new Vector2(0, -0.5f), new Vector2(0.5f, 0) }, 0.0001f, 1f, FC.Enemy, new FC[] { FC.Hero }, false,
				null);
		body.setAngularDamping(1.6f);
		body.setLinearDamping(2f);

		// one grab point near each corner of the box
		for (int i = 0; i < 4; i++) {
			// Integer division gives, for i = 0..3, the offsets (-0.4,-0.4), (-0.4,0.4),
			// (0.4,-0.4) and (0.4,0.4).
			float ox = (i / 2) >= 1 ? 0.4f : -0.4f;
			float oy = ((i % 2) == 1 ? 0.4f : -0.4f);
			Fixture f = Box2DUtils.createCircleFixture(body, 0.5f, new Vector2(ox, oy), 0, 0, FC.WispGrab,
					new FC[] { FC.Wisp }, true, this);

			Wisp.IGrabToken grabToken = new Wisp.IGrabToken() {
				// Copies the loop's offsets so that each token keeps its own corner.
				private final float offsetX = ox, offsetY = oy;

				@Override
				public Body getBody() {
					return body;
				}

				@Override
				public float getOffsetX() {
					return offsetX;
				}

				@Override
				public float getOffsetY() {
					return offsetY;
				}

				@Override
				public Wisp.IGrabbable getGrabbable() {
					return TransportBox.this;
				}

				@Override
				public boolean canBeActedOn() {
					return true;
				}
			};

			// Slot i of atch belongs to corner i. Both draw and update read all four slots, so
			// each one must be filled here.
			this.atch[i] = SL.get(Simulator.class).getContactListener()
					.addHandler(new SimpleActionTokenContactHandler(f, IActor.class, grabToken));
		}
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);

		for (int i = 0; i < 4; i++)
			this.atch[i].update(dTime);
	}

	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody, 1f, false);
	}

	@Override
	public boolean isDead() {
		return false;
	}

	@Override
	public void startBeingGrabbed() {
		main.setDensity(0.1f);
		// Box2D does not recompute a body's mass when a fixture's density changes, so
		// resetMassData is needed for the lighter density to take effect.
		body.resetMassData();
	}

	@Override
	public void stopBeingGrabbed() {
		main.setDensity(1f);
		body.resetMassData();
	}
}
