/*
 * A door made of two kinematic halves that slide apart while the hero is inside a sensor at the
 * door's centre, and slide back together otherwise. The halves start closed, 0.5 units above and
 * below the centre; the open targets are 2 units away. Each update copies the halves' current
 * positions, then drives each one toward its target for the current sensor state at a fixed speed.
 * A half stops once it is within 0.01 on both axes. The representation draws both halves from
 * those copies and a base at the centre, and destroy removes the two extra bodies.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.hero.Hero;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.TextureLoader;
import utils.VisualArea;

public class BlastDoor extends Entity<BlastDoor.BlastDoorData>
{
	public static class BlastDoorData extends EntityData
	{	
		public BlastDoorData(	@Element(name = "position")Vector2 position, 
				@Attribute(name = "sid")long sid){

			super(position, sid);
		}
	}
	
	private class BlastDoorRepresentation extends Entity.Representation
	{
		private final TextureRegion part = TextureLoader.loadPacked("entities", "blastDoorPart");
		private final TextureRegion base = TextureLoader.loadPacked("entities", "blastDoorBase");
		
		public BlastDoorRepresentation(){

			this.visualArea = new VisualArea(new VisualArea.IPositionCallback()
			{

				@Override
				public float getY()
				{return d.position.y;}

				@Override
				public float getX()
				{return d.position.x;}
			}, 0.1f, 2f);
		}

		@Override
		public void draw(SpriteBatch sb, Camera c)
		{
			super.draw(sb, c);
			
			Vector2 pp = getPixelPositionTMP(upperBodyPos, -1f, -4f, false);
			DrawUtils.draw(sb, part, pp.x, pp.y);
			
			pp = getPixelPositionTMP(lowerBodyPos, -1f, -4f, false);
			DrawUtils.draw(sb, part, pp.x, pp.y);
			
			pp = getPixelPositionTMP(d.position, -2f, -8f, false);
			DrawUtils.draw(sb, base, pp.x, pp.y);
		}

		@Override
		public void update(float dTime)
		{
			super.update(dTime);
		}
	}
	
	/**
	 * Separate bodies from the entity's main body; created in the constructor and destroyed in
	 * destroy.
	 */
	private final Body upperBody;
	private final Body lowerBody;
	
	private final Vector2 upperBodyOpenPos = new Vector2();
	private final Vector2 lowerBodyOpenPos = new Vector2();
	
	private final Vector2 upperBodyClosedPos = new Vector2();
	private final Vector2 lowerBodyClosedPos = new Vector2();
	
	/**
	 * Snapshot of the halves' positions taken at the start of each update, used both for steering
	 * and by draw.
	 */
	private final Vector2 upperBodyPos = new Vector2();
	private final Vector2 lowerBodyPos = new Vector2();
	
	private final FixtureFixtureContactHandler<Hero> sensorCH;
	/**
	 * Speed in world units per second, shared by both halves in either direction.
	 */
	private static final float SPEED = 5f;
	
	public BlastDoor(BlastDoorData d)
	{
		super(d, null);
		
		setRepresentation(new BlastDoorRepresentation());
		
		upperBodyOpenPos.set(d.position.x, d.position.y + 2f);
		lowerBodyOpenPos.set(d.position.x, d.position.y - 2f);
		
		upperBodyClosedPos.set(d.position.x, d.position.y + 0.5f);
		lowerBodyClosedPos.set(d.position.x, d.position.y - 0.5f);
		
		// Kinematic bodies move only by the velocity set in update and are not pushed by
		// collisions.
		upperBody = Box2DUtils.createBody(upperBodyClosedPos, BodyDef.BodyType.KinematicBody, 0, true);
		lowerBody = Box2DUtils.createBody(lowerBodyClosedPos, BodyDef.BodyType.KinematicBody, 0, true);
		
		// Each half gets a solid fixture colliding with hero, wisp and enemy categories; these
		// fixtures block passage while the door is closed.
		Box2DUtils.createPolygonFixture(upperBody, 0.1f, 1f, new Vector2(), 
				0, 0, FC.Solid, new FC[]{FC.Hero, FC.Wisp, FC.Enemy}, false, this);
		
		Box2DUtils.createPolygonFixture(lowerBody, 0.1f, 1f, new Vector2(), 
				0, 0, FC.Solid, new FC[]{FC.Hero, FC.Wisp, FC.Enemy}, false, this);
		
		// Fixture on the static main body, filtered to the hero; sensorCH watches it, and no owner
		// is passed.
		Fixture sensor = Box2DUtils.createPolygonFixture(body, 3, 3, new Vector2(), 
				0, 0, FC.Enemy, new FC[]{FC.Hero}, true, null);
		
		sensorCH = new FixtureFixtureContactHandler<Hero>(sensor, Hero.class)
		{
			// Returning false keeps the handler registered for the door's whole lifetime.
			@Override
			public boolean removeMe()
			{return false;}
		};
		
		SL.get(Simulator.class).getContactListener().addHandler(sensorCH);
	}

	@Override
	protected Body createBody(Vector2 position)
	{return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody, 0, true);}

	@Override
	public void update(float dTime)
	{
		super.update(dTime);
		
		upperBodyPos.set(upperBody.getPosition());
		lowerBodyPos.set(lowerBody.getPosition());
		
		// While the hero overlaps the sensor, both halves head for their open targets; otherwise
		// they head for the closed targets.
		if (sensorCH.isHitting()){
			float dx = upperBodyOpenPos.x - upperBodyPos.x;
			float dy = upperBodyOpenPos.y - upperBodyPos.y;
			
			// Example: closed upper half at +0.5, open target at +2, so dx 0 and dy 1.5 give dir =
			// atan2(1.5, 0) = π/2 and velocity (0, 5), straight up.
			if (Math.abs(dx) > 0.01f || Math.abs(dy) > 0.01f){
				final float dir = (float) Math.atan2(dy, dx);
				upperBody.setLinearVelocity((float) Math.cos(dir) * SPEED, (float) Math.sin(dir) * SPEED);
			} else {
				// Within 0.01 on both axes the half is stopped instead of oscillating around the
				// target.
				upperBody.setLinearVelocity(0, 0);
			}
			
			dx = lowerBodyOpenPos.x - lowerBodyPos.x;
			dy = lowerBodyOpenPos.y - lowerBodyPos.y;
			
			if (Math.abs(dx) > 0.01f || Math.abs(dy) > 0.01f){
				final float dir = (float) Math.atan2(dy, dx);
				lowerBody.setLinearVelocity((float) Math.cos(dir) * SPEED, (float) Math.sin(dir) * SPEED);
			} else {
				lowerBody.setLinearVelocity(0, 0);
			}
		} else {
			// Closing mirrors the opening branch with the closed targets, so the halves meet again
			// 0.5 units from the centre.
			float dx = upperBodyClosedPos.x - upperBodyPos.x;
			float dy = upperBodyClosedPos.y - upperBodyPos.y;
			
			if (Math.abs(dx) > 0.01f || Math.abs(dy) > 0.01f){
				final float dir = (float) Math.atan2(dy, dx);
				upperBody.setLinearVelocity((float) Math.cos(dir) * SPEED, (float) Math.sin(dir) * SPEED);
			} else {
				upperBody.setLinearVelocity(0, 0);
			}
			
			dx = lowerBodyClosedPos.x - lowerBodyPos.x;
			dy = lowerBodyClosedPos.y - lowerBodyPos.y;
			
			if (Math.abs(dx) > 0.01f || Math.abs(dy) > 0.01f){
				final float dir = (float) Math.atan2(dy, dx);
				lowerBody.setLinearVelocity((float) Math.cos(dir) * SPEED, (float) Math.sin(dir) * SPEED);
			} else {
				lowerBody.setLinearVelocity(0, 0);
			}
		}
	}
	
	@Override
	public void destroy(boolean silent)
	{
		super.destroy(silent);
		// super.destroy handles the entity itself; both halves are removed here with the same
		// silent flag.
		SL.get(Simulator.class).destroyBody(upperBody, silent);
		SL.get(Simulator.class).destroyBody(lowerBody, silent);
	}
	
	@Override
	public boolean isDead()
	{return false;}
}
