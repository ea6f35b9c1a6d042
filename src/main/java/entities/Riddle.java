package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.factories.EntityAssembler;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import persistence.player.SaveManager;

import physics.SimpleActionTokenContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.TextureLoader;
import utils.VisualArea;

/** Sequence puzzle: acting at its centre plays a random sequence on its stones, which the hero then has to activate
 *  in the same order. Solved, its (temporary) diamond appears at the centre; a wrong stone fails it, and it can be
 *  started again. It stays solved once its diamond is collected.
 */
public class Riddle extends Entity<Riddle.RiddleData> {
	
	/*************
	 *  Tokens
	 *************/
	/** Starts the playback. */
	public class RiddleCenterActionToken implements IActor.IActionToken {
		public final Riddle source;
		
		public RiddleCenterActionToken(Riddle source) {
			this.source = source;
		}
		
		@Override public boolean canBeActedOn() {
			return state == State.Idle || state == State.Input;
		}
	}
	
	/** Activates one stone. */
	public class RiddleActionToken implements IActor.IActionToken {
		public final Riddle source;
		private final int stone;
		
		public RiddleActionToken(Riddle source, int stone) {
			this.source = source;
			this.stone = stone;
		}
		
		@Override public boolean canBeActedOn() {
			return state == State.Input;
		}
		
		public void activate() {
			source.activate(stone);
		}
	}
	
	
	/*************
	 *  Data
	 *************/
	public static class RiddleData extends Entity.EntityData {
		@Attribute private final int sequenceLength;
		/** the reward, at the centre */
		@Element private final Diamond.DiamondData diamond;
		
		public RiddleData(@Element(name="position") Vector2 position, @Attribute(name="sid") long sid,
				@Attribute(name="sequenceLength") int sequenceLength, @Element(name="diamond") Diamond.DiamondData diamond) {
			super(position, sid);
			this.sequenceLength = sequenceLength;
			this.diamond = diamond;
		}
	}


	/******************
	 *  Representation 
	 ******************/
	private class RiddleRepresentation extends Entity.Representation {
		
		public RiddleRepresentation() {
			this.visualArea = new VisualArea(new VisualArea.IPositionCallback() {
				public float getY() {
					return Riddle.this.d.position.y;
				}
				public float getX() {
					return Riddle.this.d.position.x;
				}
			}, 2 * STONE_X[STONE_X.length - 1] + 2, 3);
		}
		
		@Override public void draw(SpriteBatch sb, Camera camera) {
			super.draw(sb, camera);
			int lit = getLitStone();
			for (int i = 0; i < STONE_X.length; i++) {
				// shine if lit, faintly if the hero is near the stone or the centre
				float glow = i == lit ? 1f : Math.max(atchStones[i].getHighlightPercentage(), atchCenter.getHighlightPercentage()) * 0.5f;
				Vector2 pp = getPixelPositionTMP(Riddle.this.d.position, STONE_X[i] * 8f, 0f, false);
				if (glow > 0) {
					sb.setColor(1, 1, 1, glow);
					DrawUtils.draw(sb, this.shine, pp.x, pp.y, this.rot);
					sb.setColor(Color.WHITE);
				}
				DrawUtils.draw(sb, this.stone, pp.x, pp.y, 0);
			}
		}
		
		@Override public void update(float dTime) {
			super.update(dTime);
			this.rot = this.rot + dTime;
		}
		
		private float rot = 0;
		private final TextureRegion stone = TextureLoader.loadPacked("entities", "riddleStone");
		private final TextureRegion shine = TextureLoader.loadPacked("entities", "diamondYellowShine");
	}
	
	
	/**********************
	 *  Actual class stuff. 
	 **********************/
	private enum State { Idle, Playback, Input, Solved }
	
	private State state = State.Idle;
	private final SimpleActionTokenContactHandler atchCenter;
	private final SimpleActionTokenContactHandler[] atchStones = new SimpleActionTokenContactHandler[STONE_X.length];
	private int[] sequence = new int[0];
	/** time since the playback started */
	private float playbackTime = 0;
	/** stones activated correctly so far */
	private int progress = 0;
	/** stone lit after its activation, and for how much longer */
	private int flashStone = -1;
	private float flashTime = 0;

	public Riddle(RiddleData d) {
		super(d, null);
		if (SaveManager.isDiamondCollected(d.diamond.sid)) {
			this.state = State.Solved;
		}
		
		// representation
		this.setRepresentation(new RiddleRepresentation());
		
		// sensors at the centre and at each stone
		Fixture center = Box2DUtils.createCircleFixture(this.body, 0.3f, new Vector2(), 0, 0, FC.Enemy, new FC[]{FC.Hero}, true, this);
		this.atchCenter = SL.get(Simulator.class).getContactListener().addHandler(new SimpleActionTokenContactHandler(center, IActor.class, new RiddleCenterActionToken(this)));
		for (int i = 0; i < STONE_X.length; i++) {
			Fixture stone = Box2DUtils.createCircleFixture(this.body, 0.3f, new Vector2(STONE_X[i], 0), 0, 0, FC.Enemy, new FC[]{FC.Hero}, true, this);
			this.atchStones[i] = SL.get(Simulator.class).getContactListener().addHandler(new SimpleActionTokenContactHandler(stone, IActor.class, new RiddleActionToken(this, i)));
		}
	}
	
	@Override
	public void update(float dTime) {
		super.update(dTime);
		this.atchCenter.update(dTime);
		for (SimpleActionTokenContactHandler atch : this.atchStones) {
			atch.update(dTime);
		}
		
		if (this.state == State.Playback) {
			this.playbackTime += dTime;
			if (this.playbackTime >= this.sequence.length * STEP_TIME + PAUSE_TIME) {
				this.state = State.Input;
				this.progress = 0;
			}
		}
		this.flashTime -= dTime;
	}
	
	/** Plays a new random sequence on the stones. */
	public void startPlayback() {
		this.sequence = new int[d.sequenceLength];
		for (int i = 0; i < this.sequence.length; i++) {
			this.sequence[i] = (int) (Math.random() * STONE_X.length);
		}
		this.playbackTime = 0;
		this.flashTime = 0;
		this.state = State.Playback;
	}
	
	private void activate(int stone) {
		if (this.state != State.Input) return;
		
		if (this.sequence[this.progress] == stone) {
			this.flashStone = stone;
			this.flashTime = LIGHT_TIME;
			this.progress++;
			if (this.progress == this.sequence.length) {
				this.state = State.Solved;
				SL.get(EntityAssembler.class).assemble(d.diamond);
			}
		} else {
			this.state = State.Idle;
			Camera.shakeCamera(0.5f, 1.5f, 0.1f, 0.5f);
		}
	}
	
	/** @return the stone currently lit, or -1 */
	private int getLitStone() {
		if (this.state == State.Playback) {
			int i = (int) (this.playbackTime / STEP_TIME);
			if (i < this.sequence.length && this.playbackTime - i * STEP_TIME >= PAUSE_TIME) {
				return this.sequence[i];
			}
			return -1;
		}
		return this.flashTime > 0 ? this.flashStone : -1;
	}
	
	@Override public void move_(float dx, float dy) {
		super.move_(dx, dy);
		d.diamond.position.add(dx, dy);
	}
	
	@Override protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
	}
	
	@Override public boolean isDead() {
		return false;
	}
	
	/** x offsets of the stones from the centre (the diamond's place) */
	private static final float[] STONE_X = { -4f, -2f, 2f, 4f };
	private static final float LIGHT_TIME = 0.6f;
	private static final float PAUSE_TIME = 0.3f;
	/** one stone of the playback: a pause, then the stone lit */
	private static final float STEP_TIME = PAUSE_TIME + LIGHT_TIME;
}
