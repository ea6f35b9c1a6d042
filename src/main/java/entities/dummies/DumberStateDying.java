/*
 * Death state for Dumber. On its first update it breaks the figure into six chunk entities around
 * the current position: a round head, a body, two arms and two feet. Each chunk is launched along
 * the unit direction from the hit position to its own spawn point, scaled by the hit force. The
 * chunksSpawned flag stops later updates from spawning again, while every update marks the entity
 * dead.
 */
package entities.dummies;

import com.badlogic.gdx.math.Vector2;

import entities.advancedWalker.AdvancedWalkerState;
import entities.chunks.CircularChunk;
import entities.chunks.RectangularChunk;
import entities.factories.EntityAssembler;

import servicelocator.SL;

/**
 * Spawns the body chunks once, flying away from the hit position, and marks the entity as dead.
 */
public class DumberStateDying extends AdvancedWalkerState<Dumber> {

	private final Vector2 fromPosition = new Vector2();
	private final float force;
	private boolean chunksSpawned = false;

	public DumberStateDying(Dumber d, Vector2 fromPosition, float force) {
		super(d);
		// Vector2.set copies the components, so later changes to the caller's vector do not move
		// this origin.
		this.fromPosition.set(fromPosition);
		this.force = force;
	}

	@Override
	public boolean update(float dTime) {
		if (chunksSpawned == false) {
			float friction = 1;

			Vector2 position = getPosition();

			// head
			Vector2 pos = new Vector2(position.x, position.y + 0.5f);
			// Example: an entity at (2,1) hit from (2,-2) gets its head at (2,1.5). The difference
			// (0,3.5) normalizes to (0,1), and a force of 10 gives (0,10). Because each chunk uses
			// its own spawn point, the parts spread apart. A zero difference stays zero after nor,
			// leaving that chunk without launch speed.
			Vector2 vel = new Vector2(pos.x - fromPosition.x, pos.y - fromPosition.y);
			vel.nor();
			// in m/sec
			vel.mul(force);
			SL.get(EntityAssembler.class).assemble(new CircularChunk.CircularChunkData(new Vector2(pos.x, pos.y), vel, 3, "dummyHead",
					0.5f));

			// body
			pos = new Vector2(position.x, position.y);
			vel = new Vector2(pos.x - fromPosition.x, pos.y - fromPosition.y);
			vel.nor();
			vel.mul(force);
			SL.get(EntityAssembler.class).assemble(new RectangularChunk.RectangularChunkData(new Vector2(pos.x, pos.y), vel, 3, "dummyBody",
					0.4f, 0.7f, friction, 1));

			// arm
			pos = new Vector2(position.x + 0.4f, position.y);
			vel = new Vector2(pos.x - fromPosition.x, pos.y - fromPosition.y);
			vel.nor();
			vel.mul(force);
			SL.get(EntityAssembler.class).assemble(new RectangularChunk.RectangularChunkData(new Vector2(pos.x, pos.y), vel, 3, "heroArm",
					0.1f, 0.6f, friction, 1));

			// arm
			pos = new Vector2(position.x - 0.4f, position.y);
			vel = new Vector2(pos.x - fromPosition.x, pos.y - fromPosition.y);
			vel.nor();
			vel.mul(force);
			SL.get(EntityAssembler.class).assemble(new RectangularChunk.RectangularChunkData(new Vector2(pos.x, pos.y), vel, 3, "heroArm",
					0.1f, 0.6f, friction, 1));

			// left foot
			pos = new Vector2(position.x - 0.2f, position.y - 0.6f);
			vel = new Vector2(pos.x - fromPosition.x, pos.y - fromPosition.y);
			vel.nor();
			vel.mul(force);
			SL.get(EntityAssembler.class).assemble(new RectangularChunk.RectangularChunkData(new Vector2(pos.x, pos.y), vel, 3, "heroArm",
					0.1f, 0.6f, friction, 1));
			// right foot
			pos = new Vector2(position.x + 0.2f, position.y - 0.6f);
			vel = new Vector2(pos.x - fromPosition.x, pos.y - fromPosition.y);
			vel.nor();
			vel.mul(force);
			SL.get(EntityAssembler.class).assemble(new RectangularChunk.RectangularChunkData(new Vector2(pos.x, pos.y), vel, 3, "heroArm",
					0.1f, 0.6f, friction, 1));

			chunksSpawned = true;
		}

		// Set on every call, including the first, so isDead() is true from the first update of
		// this state. The update returns false every time.
		e.isDead = true;
		return false;
	}

	@Override
	public float getPriority() {
		return 80;
	}

}
