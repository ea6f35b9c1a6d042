/*
 * Defines an area trigger with two clicks on opposite corners. The first click stores a corner;
 * the second computes the centre and the size and assembles the trigger if it is large enough.
 * While a corner is pending, drawWorldSpace outlines the rectangle up to the cursor.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;

import entities.factories.EntityAssembler;
import entities.trigger.AreaTrigger;

import servicelocator.SL;

import utils.Screen;

public class AreaTriggerMode extends MapeditorMode {
	/**
	 * The cursor, snapped to the half grid on both axes and refreshed every update.
	 */
	private final Vector2 curPos = new Vector2();
	/**
	 * Null while the mode waits for the first corner.
	 */
	private Vector2 first;
	private final ShapeRenderer sr = new ShapeRenderer();

	public AreaTriggerMode(String name, int key) {
		super(name, key);
	}

	@Override
	public void update(float dTime, Camera c) {
		curPos.set(c.getMouseLocationInWorldCoords(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToHalfGrid));
	}

	@Override
	public Screen handleClick(Camera c) {
		if(first == null) {
			first = new Vector2(curPos);
		} else {
			// Example: first (1,1) and cursor (3,2) give centre (2,1.5) and size (2,1).
			Vector2 position = new Vector2((first.x + curPos.x) / 2, (first.y + curPos.y) / 2);
			Vector2 size = new Vector2(Math.abs(first.x - curPos.x), Math.abs(first.y - curPos.y));
			// Areas thinner than half a tile are dropped. first is reset either way, so the next
			// click starts a new rectangle.
			if(size.x >= 0.5f && size.y >= 0.5f)
				SL.get(EntityAssembler.class).assemble(new AreaTrigger.AreaTriggerData(position, size, 0));
			first = null;
		}

		return null;
	}

	@Override
	public void drawWorldSpace(SpriteBatch sb, Camera camera) {
		if(first != null) {
			sb.end();
			sr.setProjectionMatrix(camera.getCombinedMatrix());
			sr.begin(ShapeRenderer.ShapeType.Line);
			sr.setColor(1, 0, 0, 1);
			Vector2 size = new Vector2(Math.abs(first.x - curPos.x), Math.abs(first.y - curPos.y));
			// rect takes a lower-left corner, so half the size is subtracted from the centre.
			Vector2 position = new Vector2((first.x + curPos.x) / 2 - size.x / 2, (first.y + curPos.y) / 2 - size.y / 2);
			sr.rect(position.x * 8, position.y * 8, size.x * 8, size.y * 8);
			sr.end();
			sb.begin();
		}
	}
}
