/*
 * Implements a trigger plate that counts as pressed while a Hero or a TransportBox touches its
 * thin sensor. On every update it recomputes the pressed state from two contact handlers and, if a
 * callback is set, reports On or Off to it each frame, not only when the state changes. The data
 * object gets a reference back to the plate in the constructor so it can return the trigger. The
 * representation draws a base and a plate that sinks 2 pixels, plus a light, while the plate is
 * pressed.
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
import entities.trigger.ITrigger;
import entities.trigger.ITriggerData;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import physics.BeginEndContactHandler;
import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.TextureLoader;
import utils.VisualArea;

public class PressurePlate extends Entity<PressurePlate.PressurePlateData> implements ITrigger {

	public static class PressurePlateData extends EntityData implements ITriggerData {

		public PressurePlateData(@Element(name = "position") Vector2 position, @Attribute(name = "sid") long sid) {
			super(position, sid);
		}

		@Override
		public ITrigger getTrigger() {
			return t;
		}

		/**
		 * Called from the plate's constructor; until then getTrigger returns null.
		 */
		private void setTrigger(ITrigger t) {
			this.t = t;
		}

		/**
		 * Has no serialization annotation, so it is set at run time and not loaded from data.
		 */
		private ITrigger t;

	}

	private class PressurePlateRepresentation extends Representation {

		public PressurePlateRepresentation() {
			// Uses a position callback, so the 2 by 1 visual area follows d.position.
			visualArea = new VisualArea(new VisualArea.IPositionCallback() {

				@Override
				public float getY() {
					return d.position.y;
				}

				@Override
				public float getX() {
					return d.position.x;
				}
			}, 2.0f, 1.0f);
		}

		@Override
		public void draw(SpriteBatch sb, Camera c) {
			super.draw(sb, c);
		}

		@Override
		public void drawFront(SpriteBatch sb, Camera c) {
			super.drawFront(sb, c);
			// The plate is drawn 2 pixels lower while pressed.
			Vector2 pp = getPixelPositionTMP(d.position, -6.0f, isPressed ? -2 : 0, false);
			DrawUtils.draw(sb, plate, pp.x, pp.y);

			pp = getPixelPositionTMP(d.position, -7.0f, -6.0f, false);
			DrawUtils.draw(sb, base, pp.x, pp.y);

			if (isPressed) {
				pp = getPixelPositionTMP(d.position, -1.0f, -4.0f, false);
				DrawUtils.draw(sb, light, pp.x, pp.y);
			}
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
		}

		private final TextureRegion plate = TextureLoader.loadPacked("entities", "pressurePlate");
		private final TextureRegion base = TextureLoader.loadPacked("entities", "pressurePlateBase");
		private final TextureRegion light = TextureLoader.loadPacked("entities", "pressurePlateLight");
	}

	public PressurePlate(PressurePlateData d) {
		super(d, null);

		d.setTrigger(this);

		setRepresentation(new PressurePlateRepresentation());

		// A thin 1.8 by 0.2 polygon fixture in the Enemy category that reacts to Hero and Enemy
		// fixtures, with the plate as its user data.
		Fixture main = Box2DUtils.createPolygonFixture(body, 1.8f, 0.2f, new Vector2(), 0.0f, 0.0f, FC.Enemy,
				new FC[] { FC.Hero, FC.Enemy }, true, this);
		isHitHeroCH = new FixtureFixtureContactHandler<Hero>(main, Hero.class) {

			@Override
			public boolean removeMe() {
				// Both handlers return false so they stay registered for the whole life of the
				// plate.
				return false;
			}
		};
		SL.get(Simulator.class).getContactListener().addHandler(isHitHeroCH);

		isHitTPCH = new FixtureFixtureContactHandler<TransportBox>(main, TransportBox.class) {

			@Override
			public boolean removeMe() {
				return false;
			}
		};
		SL.get(Simulator.class).getContactListener().addHandler(isHitTPCH);
	}

	@Override
	public boolean isDead() {
		return false;
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);

		// The state is recomputed from the current contacts each update, so it turns Off as soon
		// as neither contact remains.
		if (isHitHeroCH.isHitting() || isHitTPCH.isHitting()) {
			isPressed = true;
		} else {
			isPressed = false;
		}

		if (cb != null) {
			// Reports the state on every update while a callback is set.
			cb.onTrigger(isPressed ? TriggerState.On : TriggerState.Off);
		}
	}

	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
	}

	private final BeginEndContactHandler isHitHeroCH;
	private final BeginEndContactHandler isHitTPCH;

	private boolean isPressed = false;

	@Override
	public void setCallback(ITriggerCallback cb) {
		this.cb = cb;
	}

	/**
	 * Stays null until setCallback is called, and while it is null no state is reported.
	 */
	private ITriggerCallback cb;
}
