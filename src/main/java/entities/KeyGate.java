/*
 * A gate made of two kinematic halves that slide apart when opened. A thin sensor under the gate
 * offers a KeyGateActionToken to nearby actors. The token can only be acted on while the gate is
 * closed and SaveManager allows opening. A StateMachine drives the gate through closed, then
 * opening, then open. Opening moves the halves by velocity for OPEN_TIME seconds. Open snaps both
 * halves to their end positions and stops them. update runs the state machine and contact handler,
 * then copies the body positions that the representation draws from.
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

import persistence.player.SaveManager;

import physics.ActionTokenContactHandler;
import physics.SimpleActionTokenContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MathUtils;
import utils.StateMachine;
import utils.TextureLoader;
import utils.VisualArea;

/** Key gate.
 *  Can be acted on while closed if the save state allows opening it; then slides open.
 *  
 */
public class KeyGate extends Entity<KeyGate.KeyGateData> {
	
	/**
	 * Seconds spent in the opening state before the state machine switches to open.
	 */
	private static final float OPEN_TIME = 2.5f;
	
	public static class KeyGateData extends Entity.EntityData {
		public KeyGateData(@Element(name="position") Vector2 position, @Attribute(name="sid") long sid) {
			super(position, sid);
		}
	}
	
	
	/******************
	 *  Representation 
	 ******************/
	private class KeyGateRepresentation extends Entity.Representation {
		
		public KeyGateRepresentation() {
			this.visualArea = new VisualArea(new VisualArea.IPositionCallback() {
				public float getY() {
					return KeyGate.this.d.position.y;
				}
				public float getX() {
					return KeyGate.this.d.position.x;
				}
			}, 3, 3);
		}
		@Override public void draw(SpriteBatch sb, Camera camera) {
			super.draw(sb, camera);
			Vector2 pp = getPixelPositionTMP(KeyGate.this.lowerPosition, -4.5f, -10f, true, false);
			DrawUtils.draw(sb, lower, pp.x, pp.y);
			pp = getPixelPositionTMP(KeyGate.this.upperPosition, -3.5f, -23f, true, false);
			DrawUtils.draw(sb, upper, pp.x, pp.y);
			
			// glow?
			float highlight = atch.getHighlightPercentage();
			if(highlight > 0){
				sb.setColor(1, 1, 1, highlight);
				DrawUtils.draw(sb, glow, pp.x - 5, pp.y - 18);
				sb.setColor(Color.WHITE);
			}
		}
		
		@Override public void drawFront(SpriteBatch sb, Camera camera) {
			super.drawFront(sb, camera);
			// The base is drawn in the front pass at the fixed gate position, not at a moving
			// half.
			Vector2 pp = getPixelPositionTMP(KeyGate.this.d.position, -4.5f, -23, true);
			DrawUtils.draw(sb, base, pp.x, pp.y);
		}
		
		@Override public void update(float dTime) {
			super.update(dTime);
		}
		
		private final TextureRegion upper = TextureLoader.loadPacked("entities", "keyGateUpper");
		private final TextureRegion lower = TextureLoader.loadPacked("entities", "keyGateLower");
		private final TextureRegion base = TextureLoader.loadPacked("entities", "keyGateBase");
		private final TextureRegion glow = TextureLoader.loadPacked("entities", "keyGateGlow");
	}
	
	
	/**********************
	 *  Actual class stuff. 
	 **********************/
	private final ActionTokenContactHandler atch;
	/**
	 * Holds closed, opening and open; the current state decides movement and whether the token can
	 * be acted on.
	 */
	private final StateMachine sm = new StateMachine();
	private final Vector2 startPositionUpper = new Vector2();
	private final Vector2 startPositionLower = new Vector2();
	private final Vector2 endPositionUpper = new Vector2();
	private final Vector2 endPositionLower = new Vector2();
	private static final float UPPER_HEIGHT = 5f;
	private static final float LOWER_HEIGHT = 2f;
	private static final float WIDTH = 0.8f;
	private final Body upperBody, lowerBody;
	/**
	 * Copies of the body positions, refreshed in update and read by the representation.
	 */
	private final Vector2 upperPosition = new Vector2();
	private final Vector2 lowerPosition = new Vector2();
	
	public KeyGate(KeyGateData d, boolean alreadyOpened) {
		super(d, null);
		
		// initialize pos
		this.startPositionUpper.set(MathUtils.offsetVector2(d.position, 0, UPPER_HEIGHT/2));
		// With UPPER_HEIGHT 5 and LOWER_HEIGHT 2, the upper half starts 2.5 above the gate
		// position and the lower half 1 below. Their ends are 6.25 above and 3 below, so the upper
		// half travels 3.75 up and the lower half 2 down.
		this.startPositionLower.set(MathUtils.offsetVector2(d.position, 0, -LOWER_HEIGHT/2));
		this.endPositionUpper.set(MathUtils.offsetVector2(d.position, 0, UPPER_HEIGHT/2 + 3.75f));
		this.endPositionLower.set(MathUtils.offsetVector2(d.position, 0, -LOWER_HEIGHT/2 - 2f));

		// current position
		this.upperPosition.set(startPositionUpper);
		this.lowerPosition.set(startPositionLower);

		// representation
		this.setRepresentation(new KeyGateRepresentation());
		
		// add main two movable bodies
		this.upperBody = Box2DUtils.createBody(this.startPositionUpper, BodyDef.BodyType.KinematicBody);
		this.lowerBody = Box2DUtils.createBody(this.startPositionLower, BodyDef.BodyType.KinematicBody);
		// Solid, non-sensor fixtures that block the hero and chunks.
		Box2DUtils.createPolygonFixture(this.upperBody, WIDTH, UPPER_HEIGHT, new Vector2(), 0, 0, FC.Neutral
									    , new FC[]{FC.Hero, FC.Chunk}, false, this);
		Box2DUtils.createPolygonFixture(this.lowerBody, WIDTH, LOWER_HEIGHT, new Vector2(), 0, 0, FC.Neutral
			    								, new FC[]{FC.Hero, FC.Chunk}, false, this);

		// and a sensor to detect hero and chunks near the gate
		Fixture sensor = Box2DUtils.createPolygonFixture(this.body, 3.3f, 0.1f, new Vector2(0, -1), 0, 0, FC.Neutral, new FC[]{FC.Hero, FC.Chunk}, true, this);
		// The returned handler is kept because update must advance it and the representation reads
		// its highlight.
		this.atch = SL.get(Simulator.class).getContactListener().addHandler(new SimpleActionTokenContactHandler(sensor, IActor.class, new KeyGateActionToken(this)));
		
		// statemachine
		sm.addState("closed", new StateMachine.BaseState());
		sm.addState("opening", new StateMachine.TimedState(OPEN_TIME, "open"){
			@Override public String onUpdate(float dTime){
				// Each frame both halves are driven toward their end positions, the upper with 1.9
				// and the lower with 1.0. Returning null stays in this state until the timer
				// switches to open.
				Box2DUtils.moveByVelocity(KeyGate.this.upperBody, KeyGate.this.endPositionUpper, 1.9f);
				Box2DUtils.moveByVelocity(KeyGate.this.lowerBody, KeyGate.this.endPositionLower, 1.0f);
				return null;
			}
		});
		sm.addState("open", new StateMachine.BaseState(){
			@Override public void onEnter() {
				// Entering open snaps both halves exactly to their end positions with zero
				// velocity. This corrects wherever the timed move stopped and also serves a gate
				// restored as open.
				KeyGate.this.moveToOpenPosition();
			}
		});
		if(alreadyOpened){
			sm.setState("open");
		}
		else{
			sm.setState("closed");
		}
	}

	
	@Override
	public void update(float dTime) {
		super.update(dTime);
		sm.update(dTime);
		this.atch.update(dTime);
		// Copied after the state machine has moved the bodies, so drawing uses this frame's
		// positions.
		this.lowerPosition.set(this.lowerBody.getPosition());
		this.upperPosition.set(this.upperBody.getPosition());
	}
	
	@Override protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.KinematicBody);
	}
	
	@Override public void destroy(boolean silent) {
		super.destroy(silent);
		// The two halves are separate bodies owned by the gate, so they are destroyed here.
		SL.get(Simulator.class).destroyBody(upperBody, true);
		SL.get(Simulator.class).destroyBody(lowerBody, true);
	}
	@Override public boolean isDead() {
		return false;
	}
	
	@Override public int getZ() {
		return 10;
	}
	
	/**
	 * Silently skips the sliding animation and jumps straight to open.
	 */
	public void open(boolean silently){
		if(silently){
			sm.setState("open");
		}
		else{
			sm.setState("opening");
		}
	}
	
	private void moveToOpenPosition(){
		this.upperBody.setTransform(this.endPositionUpper, 0);
		this.lowerBody.setTransform(this.endPositionLower, 0);
		this.upperBody.setLinearVelocity(0, 0);
		this.lowerBody.setLinearVelocity(0, 0);
	}
	

	public class KeyGateActionToken implements IActor.IActionToken {

		public final KeyGate source;
		
		public KeyGateActionToken(KeyGate source) {
			this.source = source;
		}
		
		@Override public boolean canBeActedOn() {
			return KeyGate.this.sm.isActive("closed") && SaveManager.canOpenKeyGate();
		}
		
	}
}
