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
import physics.userdata.GroundUserData;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.TextureLoader;
import utils.VisualArea;

/** Gate the hero lifts by holding action at its anchor (see HeroStateManualGate). Once fully up it stays up until
 *  it is let fall; let go before, it falls back down.
 */
public class ManualGate extends Entity<ManualGate.ManualGateData> {
	public class ManualGateActionToken implements IActor.IActionToken {
		public final ManualGate source;

		public ManualGateActionToken(ManualGate source) {
			this.source = source;
		}

		@Override public boolean canBeActedOn() {
			return true;
		}
	}

	/**
	 * the raw data structure of a ManualGate entity
	 */
	public static class ManualGateData extends Entity.EntityData {
		// the position is the centre of the closed gate
		/** where the hero lifts the gate */
		@Element
		private final Vector2 anchorPosition = new Vector2();

		public ManualGateData(@Element(name = "position") Vector2 gatePosition, @Attribute(name = "sid") long sid,
				@Element(name = "anchorPosition") Vector2 anchorPosition) {
			super(gatePosition, sid);
			this.anchorPosition.set(anchorPosition);
		}
	}

	private class ManualGateRepresentation extends Entity.Representation {
		public ManualGateRepresentation() {
			float minX = Math.min(d.position.x - WIDTH / 2, d.anchorPosition.x - 1);
			float maxX = Math.max(d.position.x + WIDTH / 2, d.anchorPosition.x + 1);
			float minY = Math.min(d.position.y - HEIGHT / 2, d.anchorPosition.y - 1);
			float maxY = Math.max(d.position.y + HEIGHT / 2 + LIFT, d.anchorPosition.y + 1);
			visualArea = new VisualArea(minX, maxX, minY, maxY);
		}

		@Override public void draw(SpriteBatch sb, Camera c) {
			super.draw(sb, c);

			Vector2 pp = getPixelPositionTMP(gate.getPosition(), -2, -12, false);
			DrawUtils.draw(sb, this.gateTR, pp.x, pp.y);

			// the anchor, glowing if the hero is near
			if (atch.isHighlighted()) {
				sb.setColor(1, 1, 1, atch.getHighlightPercentage());
				pp = getPixelPositionTMP(d.anchorPosition, -8f, -6f, false);
				DrawUtils.draw(sb, this.anchorGlow, pp.x, pp.y);
				sb.setColor(Color.WHITE);
			}
			pp = getPixelPositionTMP(d.anchorPosition, -4f, -2f, false);
			DrawUtils.draw(sb, this.anchor, pp.x, pp.y);
		}

		private final TextureRegion gateTR = TextureLoader.loadPacked("entities", "manualGate");
		private final TextureRegion anchor = TextureLoader.loadPacked("entities", "leverBase");
		private final TextureRegion anchorGlow = TextureLoader.loadPacked("entities", "leverBaseGlow");
	}

	/** the moving gate; the entity's own body holds the anchor sensor */
	private final Body gate;
	private final SimpleActionTokenContactHandler atch;
	private boolean movingUp = false;
	private boolean falling = false;

	public ManualGate(ManualGateData d) {
		super(d, null);
		setRepresentation(new ManualGateRepresentation());

		this.gate = Box2DUtils.createBody(d.position, BodyDef.BodyType.KinematicBody, 0, true);
		Box2DUtils.createPolygonFixture(this.gate, WIDTH, HEIGHT, new Vector2(), 0, 0,
				FC.Solid, new FC[]{ FC.Hero, FC.Wisp, FC.Enemy }, false, new GroundUserData() {});

		Fixture sensor = Box2DUtils.createCircleFixture(this.body, 0.3f, new Vector2(d.anchorPosition).sub(d.position), 0, 0,
				FC.Enemy, new FC[]{ FC.Hero }, true, this);
		this.atch = SL.get(Simulator.class).getContactListener().
				addHandler(new SimpleActionTokenContactHandler(sensor, IActor.class, new ManualGateActionToken(this)));
	}

	/** Lifts the gate a bit; has to be called every frame while the hero holds it. */
	public void moveUp() {
		this.movingUp = true;
	}

	/** Lets the gate fall down completely. */
	public void letFall() {
		this.falling = true;
	}

	@Override public void update(float dTime) {
		super.update(dTime);
		this.atch.update(dTime);

		float y = this.gate.getPosition().y;
		if (this.movingUp && !this.falling) {
			float dist = this.d.position.y + LIFT - y;
			this.gate.setLinearVelocity(0, Math.min(LIFT_SPEED, dist / dTime));
		} else if (this.falling || !isFullyUp()) {
			float dist = y - this.d.position.y;
			this.gate.setLinearVelocity(0, -Math.min(FALL_SPEED, dist / dTime));
			if (isFullyDown()) this.falling = false;
		} else {
			this.gate.setLinearVelocity(0, 0);
		}

		this.movingUp = false;
	}

	public Vector2 getVelocity() {
		return this.gate.getLinearVelocity();
	}

	public boolean isFullyUp() {
		return this.gate.getPosition().y >= this.d.position.y + LIFT - EPSILON;
	}

	public boolean isFullyDown() {
		return this.gate.getPosition().y <= this.d.position.y + EPSILON;
	}

	public Vector2 getAnchorPosition() {
		return this.d.anchorPosition;
	}

	@Override public void move_(float dx, float dy) {
		super.move_(dx, dy);
		this.d.anchorPosition.add(dx, dy);
		this.gate.setTransform(this.gate.getPosition().x + dx, this.gate.getPosition().y + dy, 0);
	}

	@Override protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
	}

	@Override public void destroy(boolean silent) {
		super.destroy(silent);
		SL.get(Simulator.class).destroyBody(this.gate, silent);
	}

	@Override public boolean isDead() {
		return false;
	}

	// size of the gate (region "manualGate", 4x24 pixels)
	private static final float WIDTH = 0.5f;
	private static final float HEIGHT = 3f;
	/** how far the gate is lifted when fully up */
	private static final float LIFT = HEIGHT;
	private static final float LIFT_SPEED = 2f;
	private static final float FALL_SPEED = 8f;
	private static final float EPSILON = 0.01f;
}
