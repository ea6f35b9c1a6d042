/*
 * Links a trigger to a triggerable, both named by serialized data. On the first update it reads
 * the live trigger and triggerable from that data, then gives the trigger a callback that forwards
 * each TriggerState to the triggerable. The trigger entity must already be built by then, because
 * its data only returns it after construction.
 */
package entities.trigger;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.Entity;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import utils.Box2DUtils;

public class Connection extends Entity<Connection.ConnectionData> {
	public static class ConnectionData extends Entity.EntityData {
		@Element
		private final ITriggerableData triggerableData;
		@Element
		private final ITriggerData triggerData;
		
		public ConnectionData(@Element(name="position") Vector2 position, @Element(name="triggerableData") ITriggerableData triggerableData, @Element(name="triggerData") ITriggerData triggerData, @Attribute(name="sid") long sid) {
			super(position, sid);
			
			this.triggerData = triggerData;
			this.triggerableData = triggerableData;
		}
		
		public ITriggerableData getTriggerableData() {
			return triggerableData;
		}
		public ITriggerData getTriggerData() {
			return triggerData;
		}
	}
	
	private boolean dead = false;
	private ITrigger.ITriggerCallback cb;
	
	public Connection(ConnectionData d) {
		super(d, null);
	}
	
	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
	}
	
	@Override
	public boolean isDead() {
		return dead;
	}
	
	@Override
	public int getZ() {
		return 1;
	}
	
	@Override
	public void update(float dTime) {
		super.update(dTime);
		
		// cb doubles as a done flag, so the wiring happens once per Connection.
		if (cb == null) {
			final ITrigger trigger = d.triggerData.getTrigger();
			// Without triggerable data the callback is still installed but does nothing, so the
			// trigger fires into nothing.
			final ITriggerable triggerable = (d.triggerableData != null) ? d.triggerableData.getTriggerable() : null;
			
			cb = new ITrigger.ITriggerCallback() {
				@Override
				public void onTrigger(ITrigger.TriggerState ts) {
					if (triggerable != null) {
						triggerable.trigger(ts);
					}
				}
			};
			trigger.setCallback(cb);
		}
	}
}
