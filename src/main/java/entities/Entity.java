package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

import java.util.HashMap;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import physics.Simulator;

import servicelocator.SL;

import utils.IDGenerator;
import utils.VisualArea;

/**
 * Base of everything that lives in a sector: holds its (persistable) data, its physics body and its representation.
 */
public abstract class Entity<D extends Entity.EntityData> {
	/**
	 * Persistable state of an entity. Entities read and change it, so it always holds the current state.
	 */
	public static class EntityData {
		@Element(name = "position")
		public final Vector2 position = new Vector2();
		/** Sector id; 0 (as placed by the map editor) gets a newly generated id. */
		@Attribute(name = "sid")
		public final long sid;

		public EntityData(@Element(name = "position") Vector2 position, @Attribute(name = "sid") long sid) {
			this.position.set(position);
			this.sid = sid == 0 ? IDGenerator.create() : sid;
		}

		/** Higher priorities are assembled first. */
		public int getPersistencePriority() {
			return 0;
		}

		/** Called before this data is assembled, with all data assembled so far. */
		public void incrementalLink(HashMap<EntityData, Entity<?>> linkData) {
		}

		/** Called after all data of the sector is assembled. */
		public void fullLink(HashMap<EntityData, Entity<?>> linkData) {
		}
	}

	/**
	 * Draws an entity; the visual area decides if it is on screen.
	 */
	public static class Representation {
		protected VisualArea visualArea;
		private final Vector2 tmp = new Vector2();

		public VisualArea getVisualArea() {
			return visualArea;
		}

		public void update(float dTime) {
		}

		public void draw(SpriteBatch sb, Camera c) {
		}

		public void drawFront(SpriteBatch sb, Camera c) {
		}

		/**
		 * @return the pixel position (8 px per unit) of a world position plus an offset in pixels, optionally snapped
		 *         to whole pixels; the returned vector is reused by the next call
		 */
		protected Vector2 getPixelPositionTMP(float x, float y, float ox, float oy, boolean snapX, boolean snapY) {
			tmp.set(x * 8f + ox, y * 8f + oy);
			if (snapX) tmp.x = Math.round(tmp.x);
			if (snapY) tmp.y = Math.round(tmp.y);
			return tmp;
		}

		protected Vector2 getPixelPositionTMP(float x, float y, float ox, float oy, boolean snap) {
			return getPixelPositionTMP(x, y, ox, oy, snap, snap);
		}

		protected Vector2 getPixelPositionTMP(Vector2 pos, float ox, float oy, boolean snapX, boolean snapY) {
			return getPixelPositionTMP(pos.x, pos.y, ox, oy, snapX, snapY);
		}

		protected Vector2 getPixelPositionTMP(Vector2 pos, float ox, float oy, boolean snap) {
			return getPixelPositionTMP(pos.x, pos.y, ox, oy, snap, snap);
		}
	}

	public interface IDestroyCallback<T> {
		void onDestroy(T e);
	}

	protected final D d;
	protected final Body body;
	private final IDestroyCallback<?> dcb;
	private Representation representation = null;
	private boolean requestingResortZ = false;

	public Entity(D d, IDestroyCallback<?> dcb) {
		this.d = d;
		this.dcb = dcb;
		this.body = createBody(d.position);
	}

	protected abstract Body createBody(Vector2 position);

	public abstract boolean isDead();

	public void update(float dTime) {
		d.position.set(body.getPosition());
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void destroy(boolean silent) {
		SL.get(Simulator.class).destroyBody(body, silent);
		if (dcb != null) ((IDestroyCallback) dcb).onDestroy(this);
	}

	/** Map editor: moves the entity by the given distance. */
	public void move_(float dx, float dy) {
		d.position.add(dx, dy);
		body.setTransform(body.getPosition().x + dx, body.getPosition().y + dy, body.getAngle());
	}

	public void onResume() {
	}

	public int getZ() {
		return 0;
	}

	public long getSID() {
		return d.sid;
	}

	public Vector2 getPosition() {
		return d.position;
	}

	public D getData() {
		return d;
	}

	public Representation getRepresentation() {
		return representation;
	}

	protected void setRepresentation(Representation r) {
		this.representation = r;
	}

	/** Asks the EntityManager to sort the entities by z again after this update. */
	protected void requestResortZ() {
		requestingResortZ = true;
	}

	/** @return true once after requestResortZ() */
	public boolean isRequestingResortZ() {
		boolean r = requestingResortZ;
		requestingResortZ = false;
		return r;
	}
}
