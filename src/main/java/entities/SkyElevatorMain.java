/*
 * Runs a sky elevator whose basket is modelled by a single distance, dist, below the entity's
 * fixed position; update moves it according to the current State and the representation draws the
 * basket, strap and wheel from that value. The constructor wires two sensors into the Simulator's
 * contact listener: a small one near world y -2 that links a touching Hero to this elevator, and a
 * wider one that offers a SkyElevatorMainActionToken to actors. The open, close, moveUp, moveDown
 * and wait_ methods only switch State. The ISpawnpoint and ISectorLeaver methods place spawned
 * heroes at y -2 and send leaving heroes down by distToBasket sectors.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.hero.Hero;
import entities.spawn.ISectorLeaver;
import entities.spawn.ISpawnpoint;
import entities.spawn.SpawnInfo;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import physics.FixtureFixtureContactHandler;
import physics.SimpleActionTokenContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Animator;
import utils.Box2DUtils;
import utils.Direction4;
import utils.DrawUtils;
import utils.FC;
import utils.TextureLoader;
import utils.VisualArea;

public class SkyElevatorMain extends Entity<SkyElevatorMain.SkyElevatorMainData> implements ISpawnpoint, ISectorLeaver {

	/**
	 * How far below d.position the basket hangs; 0 means the basket is at the top, as
	 * getBasketPositionY returns d.position.y - dist.
	 */
	private float dist = 0;
	private State state = State.Still;
	/**
	 * Speeds are in world units per second; update multiplies them by dTime.
	 */
	private static final float SPEED_UP = 4; 
	private static final float SPEED_DOWN = 4;
	private float speed = 0;
	private final SimpleActionTokenContactHandler atch;
	
	public SkyElevatorMain(SkyElevatorMainData d) {
		super(d, null);
		setRepresentation(new SkyElevatorRepresentation());
		
		// a hero touching the bottom sensor gets linked to this elevator
		Fixture bottomSensor = Box2DUtils.createCircleFixture(
				body, 0.1f, new Vector2(0, -body.getPosition().y - 2), 0, 0, 
				FC.Neutral, new FC[]{ FC.Hero }, true, null);
		// The offset subtracts the body's own y, so the sensor sits near world y -2 whatever
		// height the elevator is placed at, the same y getSpawnInfo uses. removeMe returning false
		// keeps this handler registered for the elevator's whole life.
		SL.get(Simulator.class).getContactListener().addHandler(
			new FixtureFixtureContactHandler<Hero>(bottomSensor, Hero.class) {
				@Override public boolean removeMe() { return false; }
				@Override public void onBegin(Contact c, Fixture a, Fixture b, Hero e) {
					super.onBegin(c, a, b, e);
					e.setSkyElevatorMain(SkyElevatorMain.this);
				}
	        }
		);
		
		
		// action sensor offering the elevator to nearby actors
		Fixture sensor = Box2DUtils.createCircleFixture( 
				this.body, 1.5f, new Vector2(), 0, 0, FC.Neutral, new FC[] { FC.Hero }, true, this);
		// The returned handler is kept so update can advance it each frame and drawBasket can read
		// its highlight state.
		atch = SL.get(Simulator.class).getContactListener().addHandler(
			new SimpleActionTokenContactHandler(sensor, IActor.class, new SkyElevatorMainActionToken(this))
		);
		
	}
	
	@Override
	public void update(float dTime) {
		super.update(dTime);
		
		// Opening and Closing fall to default and keep whatever speed was set on the previous
		// frame.
		switch (state) {
			case Still:
				speed = 0;
				break;
			case Up:
				speed = SPEED_UP;
				break;
			case Down:
				speed = -SPEED_DOWN;
				break;
			default:
				break;
		}
		// A positive speed (Up) shrinks dist so the basket rises; a negative one (Down) grows it,
		// with no lower limit here.
		dist -= speed * dTime;
		
		// Only the upward trip ends on its own: once dist reaches 0 it is clamped and the elevator
		// stops at the top.
		if (state == State.Up && dist <= 0) {
			dist = 0;
			state = State.Still;
			speed = 0;
		}
		
		atch.update(dTime);
	}

	@Override
	protected Body createBody(Vector2 position) {
		// The body is static, so the basket never moves physically; its motion exists only in dist
		// and in drawing.
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
	}

	@Override
	public void destroy(boolean silent) {
		super.destroy(silent);
	}

	@Override
	public boolean isDead() {
		return false;
	}
	
	public static class SkyElevatorMainData extends Entity.EntityData {
		/**
		 * Read from the XML attribute and used only as the vertical sector offset in getSectorDY.
		 */
		@Attribute public final int distToBasket;
		public SkyElevatorMainData(
				@Element(name = "position") Vector2 position,
				@Attribute(name = "sid") long sid, 
				@Attribute(name = "distToBasket") int distToBasket) {
			super(position, sid);
			this.distToBasket = distToBasket;
		}
	}
	
	public void open() { state = State.Opening; }
	public void close() { state = State.Closing; }
	public void moveDown() { state = State.Down; }
	public void moveUp() { 
		state = State.Up; 
		// Starts the basket 3 units below world y 0: with position y 10, dist becomes 13, the
		// basket starts at y -3 and reaches the top after 13 / 4 = 3.25 seconds.
		dist = d.position.y + 3; 
	}
	public void wait_() { state = State.Still; }
	public float getVelocityY() { return speed; }
	public float getBasketPositionY() { return d.position.y - dist; }
	
	private enum State {
		Still, Up, Down, Opening, Closing,
	}
	
	@Override
	public SpawnInfo getSpawnInfo() {
		// Spawns at the elevator's x and y -2, the height of the bottom sensor, rather than at the
		// elevator itself.
		return new SpawnInfo(
				new Vector2(d.position.x, -2f), Hero.AppearType.Instantly, true);
	}
	
	private class SkyElevatorRepresentation extends Representation {
		
		public SkyElevatorRepresentation() {
			visualArea = new VisualArea(new VisualArea.IPositionCallback() {
				@Override public float getY() { return d.position.y; }
				@Override public float getX() { return d.position.x; }
			}, 3, 3);
		}
		
		@Override
		public void drawFront(SpriteBatch sb, Camera c) {
			super.drawFront(sb, c);
			// While moving the basket is drawn in the front pass; otherwise draw handles it, so it
			// is drawn once per frame either way.
			if (state == State.Down || state == State.Up) {
				drawBasket(sb);
			}
		}
		
		private void drawBasket(SpriteBatch sb) {
			if (atch.isHighlighted()) {
				sb.setColor(1, 1, 1, atch.getHighlightPercentage());
				// dist is multiplied by 8 to turn it into a pixel offset, so the glow and basket
				// drop as dist grows.
				Vector2 pp = getPixelPositionTMP(d.position, -12.5f, 0 - (dist*8) - 5, true, false);
				DrawUtils.draw(sb, glow, pp.x, pp.y);
				sb.setColor(Color.WHITE);
			}
			
			Vector2 pp = getPixelPositionTMP(d.position, -8.5f, 0 - (dist*8), true, false);
			DrawUtils.draw(sb, basket, pp.x, pp.y);
			// Since the front pass only runs this for Up and Down, the grate shows only when draw
			// calls it in Opening or Still.
			if (state == State.Opening || state == State.Still) {
				grate.draw(sb, pp.x + 7, pp.y + 11);
			}
			
			// The strap starts 26 pixels above the position, moves down with the basket, and is
			// stretched to dist*8 + 8 pixels so it reaches the basket.
			float oy = 26 - (dist*8); 
			pp = getPixelPositionTMP(d.position, -1, oy, true, false);
			DrawUtils.drawStretched(sb, strap, pp.x, pp.y, 1, (dist*8) + 8);
		}
		
		@Override
		public void draw(SpriteBatch sb, Camera c) {
			super.draw(sb, c);
			Vector2 pp = getPixelPositionTMP(d.position, -40, 0, true);
			DrawUtils.draw(sb, base, pp.x, pp.y);
			pp = getPixelPositionTMP(d.position, -14, 26, true);
			DrawUtils.draw(sb, wheel, pp.x, pp.y);
			// Six spokes spaced PI/3 apart, each placed 3 pixels out from the wheel centre and
			// shifted half a pixel sideways, rotated by wheelRot.
			for (int i = 0; i < 6; i++) {
				float rot = wheelRot + i * (float)Math.PI / 3f;
				DrawUtils.draw(sb, spoke, 
						pp.x + 7 + (float)Math.cos(rot) * 3 - (float)Math.cos(rot + Math.PI/2) * 0.5f, 
						pp.y + 7 + (float)Math.sin(rot) * 3 - (float)Math.sin(rot + Math.PI/2) * 0.5f, 
						rot);
			}
			
			pp = getPixelPositionTMP(d.position, -15.5f, 6, true);
			// Two parallel diagonal straps at PI/3, offset by 3 pixels in x and -1 in y.
			DrawUtils.drawStretched(sb, strap, pp.x, pp.y, 32, 1, (float)Math.PI/3f);
			DrawUtils.drawStretched(sb, strap, pp.x + 3, pp.y - 1, 32, 1, (float)Math.PI/3f);
			if (state != State.Down && state != State.Up) {
				drawBasket(sb);
			}
		}
		
		@Override
		public void update(float dTime) {
			super.update(dTime);
			// The wheel turns at 2 radians per second, forward going up and backward going down,
			// and holds still in the other states.
			if (state == State.Up) {
				wheelRot += dTime * 2f;
			} else if (state == State.Down) {
				wheelRot -= dTime * 2f;
			}
			
			if (state == State.Opening) {
				grate.set("skyElevatorGrateOpening");
			} else {
				grate.set("skyElevatorGrateClosed");
			}
			grate.update(dTime);
		}
		
		private float wheelRot = 0;
		private final TextureRegion base = TextureLoader.loadPacked("entities", "skyElevatorBase");
		private final TextureRegion basket = TextureLoader.loadPacked("entities", "skyElevatorBasket");
		private final TextureRegion glow = TextureLoader.loadPacked("entities", "skyElevatorBasketGlow");
		private final TextureRegion wheel = TextureLoader.loadPacked("entities", "skyElevatorWheel");
		private final TextureRegion spoke = TextureLoader.loadPacked("entities", "skyElevatorSpoke");
		private final TextureRegion strap = TextureLoader.loadPacked("entities", "skyElevatorStrap");
		private final Animator grate = new Animator();
	}
	
	public class SkyElevatorMainActionToken implements IActor.IActionToken {
		public final SkyElevatorMain source;
		public SkyElevatorMainActionToken(SkyElevatorMain source) { this.source = source; }
		@Override public boolean canBeActedOn() { return true; }
	}
	
	public boolean isAtTop() {
		// True in every state except Up and Down, whatever the value of dist.
		if (state == State.Still || state == State.Closing || state == State.Opening) return true;
		return false;
	}

	@Override
	public LeaveType getLeaveType() {
		return LeaveType.Instantly;
	}

	@Override
	public Vector2 getLeavePosition() {
		return d.position;
	}
	
	@Override
	public Direction4 getLeaveDirection() {
		return Direction4.Down;
	}

	@Override
	public boolean requiresHeroOnGround() {
		return false;
	}

	@Override
	public int getSectorDX() {
		return 0;
	}

	@Override
	public int getSectorDY() {
		// Leaving drops the hero distToBasket sectors down with no horizontal shift.
		return -d.distToBasket;
	}

}
