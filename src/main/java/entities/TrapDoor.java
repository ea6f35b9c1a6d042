/*
 * A platform that flips between active and inactive every `time` seconds, shifted by `offset`. The
 * change timer's delegate toggles `active` and resets the timer. The constructor seeds the flag
 * and the timer from the normalised offset. createRC exposes a horizontal rail of the given width
 * whose active callback reads that same flag. The representation chooses the active or inactive
 * animation from the flag and plays a fading squash wiggle while inactive.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import java.util.LinkedList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import rail.RailManager;

import servicelocator.SL;

import utils.Animator;
import utils.Box2DUtils;
import utils.Timer;
import utils.VisualArea;

public class TrapDoor extends Entity<TrapDoor.TrapDoorData> {
	private class TrapDoorRepresentation extends Representation {
		public TrapDoorRepresentation() {
			visualArea = new VisualArea(new VisualArea.IPositionCallback() {
				@Override
				public float getY() {
					return d.position.y;
				}

				@Override
				public float getX() {
					return d.position.x;
				}
			}, 2.5f, 2f);

			if (active) {
				a.set("trapDoorActive");
				a._setFrame(3);
			} else {
				a.set("trapDoorInactive");
				a._setFrame(1);
			}
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
			a.update(dTime);

			// The inactive animation and the wiggle run only once changeTimer.time is at least
			// 0.45. Otherwise the active animation shows, and the wiggle timer is reset so that it
			// starts over on the next switch.
			if (!active && !(changeTimer.time < 0.45f)) {
				a.set("trapDoorInactive");
				this.downWiggleTimer.update(dTime);
			} else {
				a.set("trapDoorActive");
				this.downWiggleTimer.reset();
			}
		}

		@Override
		public void draw(SpriteBatch sb, Camera c) {
			super.draw(sb, c);
			Vector2 pp = getPixelPositionTMP(d.position, 0f, -6f, false);
			if (this.downWiggleTimer.hasStartedButNotFinished()) {
				// The vertical scale follows cos(20p), damped by (1 - p). At p = 0, sy = 0.9; at p
				// = 1, sy = 1.
				float sy = 1f - (float) Math.cos(this.downWiggleTimer.percentageFinished() * 20f) / 10f
						* (1f - this.downWiggleTimer.percentageFinished());
				// Shifting y by (1 - sy) times the height offsets the squash.
				a.drawStretched(sb, pp.x, pp.y + (1f - sy) * a.getHeight(), 1f, sy);
			} else {
				a.draw(sb, pp);
			}
		}

		@Override
		public void drawFront(SpriteBatch sb, Camera c) {
			super.drawFront(sb, c);
		}

		private final Animator a = new Animator();
		private final Timer downWiggleTimer = new Timer(0.5f);
	}

	public static class TrapDoorData extends EntityData {
		public TrapDoorData(@Element(name = "position") Vector2 position, @Attribute(name = "width") float width,
				@Attribute(name = "time") float time, @Attribute(name = "offset") float offset,
				@Attribute(name = "sid") long sid) {
			super(position, sid);
			this.width = width;
			// bring offset into one full active/inactive cycle
			while (offset >= time * 2f)
				offset -= (time * 2f);
			while (offset < 0)
				offset += (time * 2f);
			this.offset = offset;
			this.time = time;
		}

		@Attribute
		private final float width, time, offset;
	}

	private boolean active = true;
	private final Timer changeTimer;

	public TrapDoor(TrapDoorData d) {
		super(d, null);

		this.changeTimer = new Timer(d.time, new Timer.Delegate() {
			@Override
			public void fire(Timer t) {
				active = !active;
				t.reset();
			}
		});
		// An offset in the second half of the cycle starts the door inactive. With time 1 and
		// offset 1.5, active becomes false and the timer time becomes 0.5. With offset 0.3, active
		// stays true and the timer time is 0.7.
		if (d.offset >= d.time) {
			this.active = !this.active;
			this.changeTimer.time = d.time - (d.offset - d.time);
		} else
			this.changeTimer.time = d.time - d.offset;

		setRepresentation(new TrapDoorRepresentation());
	}

	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
		this.changeTimer.update(dTime);
	}

	@Override
	public boolean isDead() {
		return false;
	}

	@Override
	public int getZ() {
		// A fixed z value of -10 is used for every trap door.
		return -10;
	}

	public RailManager.RailCandidate createRC() {
		List<Vector2> l = new LinkedList<Vector2>();
		// The rail has two endpoints, width / 2 either side of the centre, at the door's height.
		l.add(new Vector2(d.position.x - d.width / 2f, d.position.y));
		l.add(new Vector2(d.position.x + d.width / 2f, d.position.y));
		return SL.get(RailManager.class).new RailCandidate(l, body, d.position, true, true, null, new RailManager.IActiveCallback() {
			@Override
			public boolean isActive() {
				return active;
			}
		});
	}
}
