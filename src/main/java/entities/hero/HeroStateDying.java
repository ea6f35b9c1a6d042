/*
 * On its first update the hero breaks apart into a ragdoll. A circular head chunk and five
 * rectangular chunks (torso, two arms, two legs) are assembled around the hero's position and
 * pinned to the torso with revolute joints. The hero's own body is then stopped and taken off
 * gravity. Each later update either moves a Darkness light to a point above the head or removes
 * that light once the head is in lava. When dieTimer finishes, the hero is flagged dead and the
 * respawn callback runs. update never returns true, so the state ends only when something else
 * replaces it.
 */
package entities.hero;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;

import darkness.Darkness;

import entities.advancedWalker.AdvancedWalkerState;
import entities.chunks.CircularChunk;
import entities.chunks.CircularChunk.CircularChunkData;
import entities.chunks.RectangularChunk;
import entities.chunks.RectangularChunk.RectangularChunkData;
import entities.factories.EntityAssembler;
import entities.fluids.Fluid;
import entities.fluids.Lava;

import music.MusicManager;

import physics.Simulator;

import servicelocator.SL;

import utils.Timer;

public class HeroStateDying extends AdvancedWalkerState<Hero> {
	
	/**
	 * fromPosition is copied into the field with set, so later changes to the caller's vector have
	 * no effect. force scales only the torso's launch velocity.
	 */
	public HeroStateDying(Hero h, Vector2 fromPosition, float force) {
		super(h);
		this.fromPosition.set(fromPosition);
		this.force = force;
	}
	
	@Override
	public boolean update(float dTime) {
		if (!chunksSpawned) {
			MusicManager.playOmnipresentSound("heroDie1.wav", 0.5f);
			
			float friction = 0.2f;
			float bodyDensity = 1f;
			float extremitiesDensity = 0.5f;
			
			float ttl = 4f;	
			
			Vector2 position = getPosition();
			
			Vector2 pos = new Vector2(position.x, position.y + 0.5f);
			// Each part's direction is the unit vector from fromPosition to that part's spawn
			// point. For example, with the hero at (5,2) hit from (3,2), the head spawns at
			// (5,2.5) and gets (2,0.5) normalised, about (0.97,0.24). If fromPosition equals the
			// spawn point, nor leaves a zero vector.
			Vector2 vel = new Vector2(pos.x-fromPosition.x, pos.y - fromPosition.y);
			vel.nor();
			head = (CircularChunk)SL.get(EntityAssembler.class).assemble(new CircularChunkData(new Vector2(pos.x, pos.y), vel, ttl, "heroHead", 0.4f, 0.5f, friction, !e.getData().facingRight));
			
			pos = new Vector2(position.x, position.y);
			vel = new Vector2(pos.x-fromPosition.x, pos.y - fromPosition.y);
			vel.nor();
			// Only the torso gets real momentum: its direction is scaled by force, the hero's
			// current velocity is added, and the result is doubled. For example, direction (1,0),
			// force 5 and hero velocity (1,0) give (5,0), then (6,0), then (12,0). All other parts
			// keep unit-length velocities.
			vel.scl(force); vel.add(e.getVelocity()); vel.scl(2f);
			RectangularChunk body = (RectangularChunk)SL.get(EntityAssembler.class).assemble(new RectangularChunkData(new Vector2(pos.x, pos.y), vel, ttl, "heroBody", 0.4f, 0.7f, friction, bodyDensity));
			
			pos = new Vector2(position.x+0.4f, position.y);
			vel = new Vector2(pos.x-fromPosition.x, pos.y - fromPosition.y);
			vel.nor();
			RectangularChunk rightArm = (RectangularChunk)SL.get(EntityAssembler.class).assemble(new RectangularChunkData(new Vector2(pos.x, pos.y), vel, ttl, "heroArm", 0.1f, 0.6f, friction, extremitiesDensity));
			
			pos = new Vector2(position.x-0.4f, position.y);
			vel = new Vector2(pos.x-fromPosition.x, pos.y - fromPosition.y);
			vel.nor();
			RectangularChunk leftArm = (RectangularChunk)SL.get(EntityAssembler.class).assemble(new RectangularChunkData(new Vector2(pos.x, pos.y), vel, ttl, "heroArm", 0.1f, 0.6f, friction, extremitiesDensity));
			
			pos = new Vector2(position.x-0.2f, position.y-0.6f);
			vel = new Vector2(pos.x-fromPosition.x, pos.y - fromPosition.y);
			vel.nor();
			RectangularChunk leftLeg = (RectangularChunk)SL.get(EntityAssembler.class).assemble(new RectangularChunkData(new Vector2(pos.x, pos.y), vel, ttl, "heroArm", 0.1f, 0.6f, friction, extremitiesDensity));
			
			pos = new Vector2(position.x+0.2f, position.y-0.6f);
			vel = new Vector2(pos.x-fromPosition.x, pos.y - fromPosition.y);
			vel.nor();
			RectangularChunk rightLeg = (RectangularChunk)SL.get(EntityAssembler.class).assemble(new RectangularChunkData(new Vector2(pos.x, pos.y), vel, ttl, "heroArm", 0.1f, 0.6f, friction, extremitiesDensity));
			

			
			// The neck is limited to ±π/4 (±45°) of relative rotation. A zero-speed motor with a
			// small maximum torque resists turning inside that range.
			RevoluteJointDef headBodyDef = new RevoluteJointDef();
			headBodyDef.bodyA = head.getBody();
			headBodyDef.bodyB = body.getBody();
			headBodyDef.localAnchorA.set(0.0f, -0.4f);
			headBodyDef.localAnchorB.set(0.0f, 0.35f);
			headBodyDef.lowerAngle = -0.25f * (float) Math.PI;
		    headBodyDef.upperAngle =  0.25f * (float) Math.PI;
		    headBodyDef.enableLimit = true;
		    headBodyDef.maxMotorTorque = 0.1f;
		    headBodyDef.motorSpeed = 0.00f;
		    headBodyDef.enableMotor = true;
			SL.get(Simulator.class).getWorld().createJoint(headBodyDef);
			
			// Limbs are jointed without limits or motors, so they swing freely. Anchors are in
			// each body's local frame: shoulders sit at y 0.25 and hips at y -0.3 on the torso, at
			// x ±0.18.
			RevoluteJointDef bodyRightArmDef = new RevoluteJointDef();
			bodyRightArmDef.bodyA = body.getBody();
			bodyRightArmDef.bodyB = rightArm.getBody();
			bodyRightArmDef.localAnchorA.set(0.18f, 0.25f);
			bodyRightArmDef.localAnchorB.set(0.0f, 0.3f);
			SL.get(Simulator.class).getWorld().createJoint(bodyRightArmDef);
			
			RevoluteJointDef bodyLeftArmDef = new RevoluteJointDef();
			bodyLeftArmDef.bodyA = body.getBody();
			bodyLeftArmDef.bodyB = leftArm.getBody();
			bodyLeftArmDef.localAnchorA.set(-0.18f, 0.25f);
			bodyLeftArmDef.localAnchorB.set(0.0f, 0.3f);
			SL.get(Simulator.class).getWorld().createJoint(bodyLeftArmDef);
			
			RevoluteJointDef bodyRightLegDef = new RevoluteJointDef();
			bodyRightLegDef.bodyA = body.getBody();
			bodyRightLegDef.bodyB = rightLeg.getBody();
			bodyRightLegDef.localAnchorA.set(0.18f, -0.3f);
			bodyRightLegDef.localAnchorB.set(0.0f, 0.25f);
			SL.get(Simulator.class).getWorld().createJoint(bodyRightLegDef);
			
			RevoluteJointDef bodyleftLegDef = new RevoluteJointDef();
			bodyleftLegDef.bodyA = body.getBody();
			bodyleftLegDef.bodyB = leftLeg.getBody();
			bodyleftLegDef.localAnchorA.set(-0.18f, -0.3f);
			bodyleftLegDef.localAnchorB.set(0.0f, 0.25f);
			SL.get(Simulator.class).getWorld().createJoint(bodyleftLegDef);
			
			// Ensures the ragdoll is built only once. The hero's own body is then frozen so it
			// stays where it broke apart.
			chunksSpawned = true;
			getBody().setLinearVelocity(0, 0);
			getBody().setGravityScale(0);
		}
		
		// the head light goes out once the head sinks into lava
		Fluid<?> f = head.getFluid();
		if ((f instanceof Lava)) {
			SL.get(Darkness.class).removeLight(0L);
		} else {
			Vector2 headPos = head.getPosition();
			float headRot = head.getBody().getAngle();
			// Places the light 0.6 along the head's local up axis, because adding π/2 to the head
			// angle turns the x axis into the head's up. At angle 0 this gives headPos + (0, 0.6).
			SL.get(Darkness.class).positionLight(headPos.x + (float)Math.cos(headRot + (float)Math.PI*0.5f)*0.6f, headPos.y + (float)Math.sin(headRot + (float)Math.PI*0.5f)*0.6f, 0);
		}
		
		// dieTimer starts counting on the first update, the same update that builds the ragdoll.
		dieTimer.update(dTime);
		if (dieTimer.isFinished()) {
			e.dead = true;
			e.respawnCB.respawn();
		}
		return false;
	}

	@Override
	public float getPriority() {
		// Priority 80, compared with 0 for the collect and hand-elevator states and 90 for the
		// beamer and sector entry states.
		return 80f;
	}
	
	public Vector2 getCenterPosition() {
		// No head exists before the first update, so the hero's position is used until then; after
		// that the head chunk is followed.
		return !chunksSpawned ? e.getPosition() : head.getPosition();
	}
	
	private final Timer dieTimer = new Timer(3f);
	private final Vector2 fromPosition = new Vector2();
	private final float force;
	private boolean chunksSpawned = false;
	private CircularChunk head;

	
}
