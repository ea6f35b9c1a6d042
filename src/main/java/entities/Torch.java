/*
 * Places a fixed torch in the level. The constructor creates a static body and registers a small
 * light with the darkness service, keyed by the torch's save id. The representation spawns a
 * "torch1" particle effect and draws one texture at the torch position. Nothing moves after
 * construction, so the visual area and the draw call both keep reading the position given in the
 * data.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import darkness.Darkness;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.TextureLoader;
import utils.VisualArea;

public class Torch extends Entity<Torch.TorchData> {
	private class TorchRepresentation extends Representation {
		private final TextureRegion tr;

		public TorchRepresentation() {
			tr = TextureLoader.loadPacked("entities", "torch");
			visualArea = new VisualArea(new VisualArea.IPositionCallback() {
				@Override
				public float getY() {
					return d.position.y;
				}

				@Override
				public float getX() {
					return d.position.x;
				}
			}, 1f, 1f);

			// The effect is added once per representation, at the data position, and nothing here
			// removes it.
			SL.get(ParticleManager.class).add("torch1", d.position.x, d.position.y);
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
		}

		@Override
		public void draw(SpriteBatch sb, Camera c) {
			super.draw(sb, c);
			// The world position is multiplied by 8, then shifted 0.5 left and 4 down before
			// drawing.
			DrawUtils.draw(sb, tr, d.position.x * 8f - 0.5f,
					d.position.y * 8f - 4);
		}
	}

	public static class TorchData extends EntityData {
		public TorchData(@Element(name = "position") Vector2 position, @Attribute(name = "sid") long sid) {
			super(position, sid);
		}
	}

	public Torch(TorchData d) {
		super(d, null);
		setRepresentation(new TorchRepresentation());
		SL.get(Darkness.class).addLight(d.position.x, d.position.y, Darkness.LightSize.Small, "lightTorch", d.sid);
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
	}

	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
	}

	/**
	 * This is always false, so a torch is never reported dead.
	 */
	@Override
	public boolean isDead() {
		return false;
	}
}
