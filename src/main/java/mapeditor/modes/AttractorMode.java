/*
 * Creates camera attractors with three clicks: a centre, a point giving the near radius, and a
 * point giving the far radius. The attractor is registered only if far exceeds near and near
 * exceeds 1; otherwise the input is discarded. A right click asks the camera to remove the
 * attractor at the cursor. drawWorldSpace previews the radii as circles.
 */
package mapeditor.modes;

import camera.Attractor;
import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;

import utils.Screen;

public class AttractorMode extends MapeditorMode {
	/**
	 * The unsnapped mouse position, refreshed every update.
	 */
	protected final Vector2 curPos = new Vector2();
	/**
	 * position and near are the first two clicks. position is null while waiting for the centre,
	 * and near is null while waiting for the near radius.
	 */
	protected Vector2 position;
	protected Vector2 near;
	private final ShapeRenderer sr = new ShapeRenderer();

	public AttractorMode(String name, int key) {
		super(name, key);
	}

	@Override
	public void update(float dTime, Camera c) {
		curPos.set(c.getMouseLocationInWorldCoords(Camera.ConstraintSettings.None, Camera.ConstraintSettings.None));
	}

	@Override
	public Screen handleRightClick(Camera camera) {
		camera.removeAttractorAt_(curPos);
		return null;
	}

	@Override
	public Screen handleClick(Camera c) {
		if(position == null)
			position = new Vector2(curPos);
		else if(near == null)
			near = new Vector2(curPos);
		else {
			float n = position.dst(near);
			float f = position.dst(curPos);
			// Example: centre (0,0), near (2,0) and cursor (5,0) give n=2 and f=5, so an attractor
			// is registered. Both fields are then cleared.
			if(f > n && n > 1)
				c.registerAttractor(new Attractor(n, f, position));
			position = null;
			near = null;
		}

		return null;
	}

	@Override
	public void drawWorldSpace(SpriteBatch sb, Camera camera) {
		// The ShapeRenderer runs between ending and restarting the caller's batch, even when there
		// is nothing to draw.
		sb.end();
		sr.setColor(Color.GRAY);
		sr.setProjectionMatrix(camera.getCombinedMatrix());
		sr.begin(ShapeRenderer.ShapeType.Line);
		if(position != null) {
			if(near == null) {
				// Radii are multiplied by 8 before drawing, and circles whose scaled radius is 1
				// or less are not drawn.
				float n = position.dst(curPos) * 8;
				if(n > 1)
					sr.circle(position.x * 8, position.y * 8, n);
			} else {
				float n = position.dst(near) * 8;
				if(n > 1)
					sr.circle(position.x * 8, position.y * 8, n);
				float f = position.dst(curPos) * 8;
				if(f > 1)
					sr.circle(position.x * 8, position.y * 8, f);
			}
		}
		sr.end();
		sb.begin();
	}
}
