/*
 * A temporary static platform that lives for a set time. Its constructor builds a triangular solid
 * fixture that collides only with the hero, and registers a two-point rail across its top with the
 * RailManager. update advances the ttl timer; once it finishes, isDead turns true, which also
 * makes the rail's remove callback drop the rail. The plateau image is drawn in the normal pass
 * and its ring in the front pass.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import java.util.ArrayList;

import physics.userdata.GroundUserData;

import rail.RailManager;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.TextureLoader;
import utils.Timer;
import utils.VisualArea;

public class WormPlateau extends Entity<WormPlateau.WormPlateauData> {
	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
	}
	
	private class WormPlateauRepresentation extends Representation {
		@Override
		public void draw(SpriteBatch sb, Camera c) {
			super.draw(sb, c);
			
			// The base uses a -4 y offset that the ring drawn in drawFront does not.
			Vector2 pp = getPixelPositionTMP(d.position, 0.0f, -4.0f, true);

			DrawUtils.draw(sb, wormPlateau, pp.x, pp.y, 0);
		}
		
		@Override
		public void drawFront(SpriteBatch sb, Camera c) {
			super.drawFront(sb, c);
			
			Vector2 pp = getPixelPositionTMP(d.position, 0.0f, 0.0f, true);
			DrawUtils.draw(sb, wormPlateauRing, pp.x, pp.y, 0);
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
		}
		
		public WormPlateauRepresentation() {
			visualArea = new VisualArea(new VisualArea.IPositionCallback() {
				public float getY() {
					return d.position.y;
				}
				public float getX() {
					return d.position.x;
				}
			}, 2, 2);
		}
		
		private final TextureRegion wormPlateauRing = new TextureRegion(TextureLoader.loadPacked("entities", "wormPlateauRing"));
		private final TextureRegion wormPlateau = new TextureRegion(TextureLoader.loadPacked("entities", "wormPlateau"));
	}
	
	public static class WormPlateauData extends EntityData {
		public WormPlateauData(Vector2 position, float ttl) {
			super(position, 3);
			this.ttl = ttl;
		}
		
		private final float ttl;
	}
	private final Timer ttl;
	
	public WormPlateau(WormPlateauData d) {
		// No destroy callback is passed; death is judged by the timer alone.
		super(d, null);
		setRepresentation(new WormPlateauRepresentation());
		
		ttl = new Timer(d.ttl);
		
		// A triangle with its flat top edge at body height, two units wide, and pointing one unit
		// down.
		Vector2 v[] = new Vector2[] {
	      new Vector2(1, 0),
	      new Vector2(-1, 0),
	      new Vector2(0,-1)
	    };
		
		Box2DUtils.createPolygonFixture(body, v, 0, 0, FC.Solid, new FC[]{FC.Hero}, false, new GroundUserData() {
		});
		
		
		// The rail runs from one unit right to one unit left of the plateau, along the triangle's
		// top edge.
		ArrayList<Vector2> chain = new ArrayList<Vector2>();
		chain.add(new Vector2(d.position.x + 1, d.position.y));
		chain.add(new Vector2(d.position.x - 1, d.position.y));
		
		SL.get(RailManager.class).addLateCandidate(SL.get(RailManager.class).new RailCandidate(chain, true, true, new RailManager.IRemoveCallback() {
			@Override
			public boolean shouldBeRemoved() {
				return isDead();
			}
		}));
	}
	
	@Override
	public void update(float dTime) {
		super.update(dTime);

		// The timer must advance here, since isDead reads nothing else.
		ttl.update(dTime);
	}

	@Override
	public boolean isDead() {
		return ttl.isFinished();
	}
	
	
}
