/*
 * Creates bodies through the Simulator that SL returns, so SL must be hardened with a Simulator
 * registered. Each fixture helper builds a shape, fills a FixtureDef with density, friction,
 * sensor flag and filter bits derived from FC ordinals, creates the fixture, disposes the shape
 * and attaches user data. moveByVelocity steers a body toward a point by setting its velocity.
 */
package utils;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.ChainShape;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;

import physics.Simulator;

import servicelocator.SL;

public class Box2DUtils {

	public static Body createBody(Vector2 position, BodyDef.BodyType type) {
		return createBody(position, type, 1.f, true);
	}

	public static Body createBody(Vector2 position, BodyDef.BodyType type, float gravityScale, boolean fixRotation) {
		BodyDef bodyDef = new BodyDef();
		bodyDef.type = type;
		bodyDef.position.set(position);
		bodyDef.gravityScale = gravityScale;
		// SL.get asserts that SL is hardened and looks up the Simulator registered without a
		// context.
		Body b = SL.get(Simulator.class).createBody(bodyDef);
		b.setFixedRotation(fixRotation);
		return b;
	}

	public static short getCategory(FC c) {
		// Gives one bit per FC constant by ordinal, so ordinal 3 gives 8. The filter is 16 bits
		// wide: ordinal 15 becomes the sign bit, and ordinals from 16 up cast to 0.
		return (short) (1 << c.ordinal());
	}

	public static Fixture createWalkerFixture(Body body, float width, float height, float density, float friction,
			FC category, FC[] mask, boolean sensor, Object userData) {

		float wHalf = width / 2f;
		float hHalf = height / 2f;

		// We add Chamfer to the lower edges, so the characters will not get
		// stuck
		// at slight texture errors, nor at the edges of two fixtures.

		float steeper = 0.05f;

		// The bottom is a V whose tip is at the bottom centre and whose side points rise by wHalf
		// plus 0.05. Example: width 1 and height 2 give (-0.5,-0.45), (0,-1), (0.5,-0.45),
		// (0.5,1), (-0.5,1).
		return Box2DUtils.createPolygonFixture(
				body,
				new Vector2[] {
						// lower edges in counter-clockwise direction
						new Vector2(-wHalf, -hHalf + wHalf + steeper), new Vector2(0, -hHalf),
						new Vector2(wHalf, -hHalf + wHalf + steeper),

						// upper right corner
						new Vector2(wHalf, hHalf),

						// upper left corner
						new Vector2(-wHalf, hHalf) }, density, friction, category, mask, sensor, userData);
	}

	/**
	 * ORs the category bits of each listed FC; repeated entries change nothing, and an empty list
	 * gives 0, so the fixture collides with nothing.
	 */
	public static short getMask(FC... mask) {
		int m = 0;
		for (FC fc : mask) {
			m |= getCategory(fc);
		}
		return (short) m;
	}

	public static Fixture createPolygonFixture(Body b, Vector2[] v, float density, float friction, FC category,
			FC[] mask, boolean isSensor, Object userData) {
		PolygonShape shape = new PolygonShape();
		shape.set(v);
		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = shape;
		fixtureDef.density = density;
		fixtureDef.friction = friction;
		fixtureDef.filter.categoryBits = getCategory(category);
		fixtureDef.filter.maskBits = getMask(mask);
		fixtureDef.isSensor = isSensor;

		Fixture f = b.createFixture(fixtureDef);
		// Box2D copies the shape into the fixture, so the temporary native shape is disposed right
		// after createFixture.
		shape.dispose();
		f.setUserData(userData);
		return f;
	}

	public static Fixture createPolygonFixture(Body b, Vector2 size, Vector2 center, float density, float friction,
			FC category, FC[] mask, boolean isSensor, Object userData) {
		PolygonShape shape = new PolygonShape();
		// setAsBox takes half extents, so the sizes are halved; center is in body-local
		// coordinates.
		shape.setAsBox(size.x / 2, size.y / 2, center, 0);
		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = shape;
		fixtureDef.density = density;
		fixtureDef.friction = friction;
		fixtureDef.filter.categoryBits = getCategory(category);
		fixtureDef.filter.maskBits = getMask(mask);
		fixtureDef.isSensor = isSensor;

		Fixture f = b.createFixture(fixtureDef);
		shape.dispose();
		f.setUserData(userData);
		return f;
	}

	public static Fixture createChainFixture(Body b, Vector2[] v, float density, float friction, FC category,
			FC[] mask, boolean isSensor, Object userData) {
		ChainShape cs = new ChainShape();
		// Builds an open chain through the vertices; a chain has no area, so density adds no mass.
		cs.createChain(v);
		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = cs;
		fixtureDef.density = density;
		fixtureDef.friction = friction;
		fixtureDef.filter.categoryBits = getCategory(category);
		fixtureDef.filter.maskBits = getMask(mask);
		fixtureDef.isSensor = isSensor;

		Fixture f = b.createFixture(fixtureDef);
		f.setUserData(userData);
		cs.dispose();
		return f;

	}

	public static Fixture createCircleFixture(Body b, float radius, float density, float friction, FC category,
			FC[] mask, boolean isSensor, Object userData) {
		CircleShape shape = new CircleShape();
		shape.setRadius(radius);
		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = shape;
		fixtureDef.density = density;
		fixtureDef.friction = friction;
		fixtureDef.filter.categoryBits = getCategory(category);
		fixtureDef.filter.maskBits = getMask(mask);
		fixtureDef.isSensor = isSensor;

		Fixture f = b.createFixture(fixtureDef);
		shape.dispose();
		f.setUserData(userData);
		return f;
	}

	public static Fixture createCircleFixture(Body b, float radius, Vector2 center, float density, float friction,
			FC category, FC[] mask, boolean isSensor, Object userData) {
		CircleShape shape = new CircleShape();
		shape.setRadius(radius);
		// Offsets the circle from the body origin by center, in body-local coordinates.
		shape.setPosition(center);
		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = shape;
		fixtureDef.density = density;
		fixtureDef.friction = friction;
		fixtureDef.filter.categoryBits = getCategory(category);
		fixtureDef.filter.maskBits = getMask(mask);
		fixtureDef.isSensor = isSensor;

		Fixture f = b.createFixture(fixtureDef);
		shape.dispose();
		f.setUserData(userData);
		return f;
	}

	public static Fixture createPolygonFixture(Body b, float sx, float sy, Vector2 center, float density,
			float friction, FC category, FC[] mask, boolean isSensor, Object userData) {
		PolygonShape shape = new PolygonShape();

		shape.setAsBox(sx / 2f, sy / 2f, center, 0f);

		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = shape;
		fixtureDef.density = density;
		fixtureDef.friction = friction;
		fixtureDef.filter.categoryBits = getCategory(category);
		fixtureDef.filter.maskBits = getMask(mask);
		fixtureDef.isSensor = isSensor;
		Fixture f = b.createFixture(fixtureDef);
		shape.dispose();
		f.setUserData(userData);
		return f;
	}

	/**
	 * @return true, if target achieved
	 */
	public static boolean moveByVelocity(Body body, Vector2 target, float speed) {
		Vector2 p = body.getPosition();
		float dst2 = p.dst2(target);
		float dir = (float) Math.atan2(target.y - p.y, target.x - p.x);
		// Compares squares to avoid a square root, so arrival means a distance of at most speed *
		// FIXED_TIMESTEP. With speed 5 that is 0.05: a body 0.03 away gets velocity 0.03/0.01 = 3,
		// which covers the gap in one step, and true is returned.
		if (dst2 <= (speed * speed) * Constants.FIXED_TIMESTEP * Constants.FIXED_TIMESTEP) {
			float s = (float) Math.sqrt(dst2);
			body.setLinearVelocity((float) Math.cos(dir) * (s / Constants.FIXED_TIMESTEP), (float) Math.sin(dir) * (s / Constants.FIXED_TIMESTEP));
			return true;
		} else {
			// Only the velocity is set, so the caller repeats the call each step until it returns
			// true.
			body.setLinearVelocity((float) Math.cos(dir) * speed, (float) Math.sin(dir) * speed);
			return false;
		}
	}
}
