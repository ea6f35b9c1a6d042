/*
 * Defines a hand elevator from three points clicked in order, each after the first kept on a
 * horizontal or vertical line from the one before. A right click removes the last point and escape
 * clears all of them. Once all three exist, space assembles the elevator: the third point goes
 * first, then the width (changed in half steps with keys 1 and 2), then the first two points.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;

import entities.HandElevator;
import entities.factories.EntityAssembler;

import servicelocator.SL;

import utils.Direction4;
import utils.Direction4Utils;
import utils.Screen;

public class HandElevatorMode extends MapeditorMode {

    public HandElevatorMode(int keyUp) {
        super("Hand Elevator", keyUp);
        addCommand(Input.Keys.SPACE, new Command() {
            @Override
            public void action() {
                // Acts only when all three points are placed, then resets cur so the next click
                // starts a new elevator.
                if (cur == 3) {
                    SL.get(EntityAssembler.class).assemble( new HandElevator.HandElevatorData(positions[2], sizeX, positions[0], positions[1], 0));
                    cur = 0;
                }
            }
        });
        addCommand(Input.Keys.ESCAPE, new Command() {
            @Override
            public void action() {
                cur = 0;
            }
        });
        addCommand(Input.Keys.NUM_2, new Command() {
            @Override
            public void action() {
                sizeX += .5f;
            }
        });
        addCommand(Input.Keys.NUM_1, new Command() {
            @Override
            public void action() {
                sizeX -= .5f;
                // The width never drops below 0.5; from 1 it goes to 0.5 and then stays there.
                sizeX = Math.max(sizeX, .5f);
            }
        });
    }

    @Override
    public void update(float dTime, Camera c) {
        Vector2 exactPos = c.getMouseLocationInWorldCoords(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToHalfGrid);

        if (cur == 0) {
            // Before any point is placed, the cursor snaps freely to the half grid on both axes.
            curPos.set(exactPos);
        } else {
            // keep the next point on a straight axis line from the previous one
            final float dx = exactPos.x - positions[cur - 1].x;
            final float dy = exactPos.y - positions[cur - 1].y;
            // The larger offset becomes the length along the chosen axis. For example, previous
            // point (2,2) and mouse (5,3) give dx 3, dy 1 and len 3; if the direction discretizes
            // to Right, the point is (5,2).
            float len = Math.max(Math.abs(dx), Math.abs(dy));
            float d = (float) Math.atan2(dy, dx);
            Direction4 dir = Direction4Utils.discretizeDirection(d);

            float x = positions[cur - 1].x;
            float y = positions[cur - 1].y;
            switch (dir) {
                case Up:
                    y += len;
                    break;
                case Right:
                    x += len;
                    break;
                case Down:
                    y -= len;
                    break;
                case Left:
                    x -= len;
                    break;
            }

            curPos.set(x, y);
        }
    }


    @Override
    public Screen handleClick(Camera c) {
        // Clicks after the third point are ignored.
        if (cur < 3) {
            positions[cur] = new Vector2(curPos);
            cur++;
        }
        return null;
    }

    @Override
    public Screen handleRightClick(Camera camera) {
        if (cur > 0) {
            cur--;
        }
        return null;
    }

    @Override
    public void drawWorldSpace(SpriteBatch sb, Camera camera) {
        // The sprite batch is ended so the shape renderer can draw, then restarted so the caller
        // gets it back in the drawing state it handed over.
        sb.end();
        sr.setProjectionMatrix(camera.getCombinedMatrix());
        sr.begin(ShapeRenderer.ShapeType.Line);
        sr.setColor(1, 0, 0, 1);
        Vector2 last = null;
        for (int i = 0; i < cur; i++) {
            Vector2 p = positions[i];
            if (last != null) {
                sr.line(last.x * 8, last.y * 8, p.x * 8, p.y * 8);
            }
            last = p;
        }
        if (last != null) {
            // Red lines join the placed points. A yellow line runs from the last point to the
            // cursor and appears only once a point exists.
            sr.setColor(1, 1, 0, 1);
            sr.line(last.x * 8, last.y * 8, curPos.x * 8, curPos.y * 8);
        }
        sr.end();
        sb.begin();
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "sizeX", sizeX);
    }

    private final ShapeRenderer sr = new ShapeRenderer();
    /**
     * Count of points placed so far, from 0 to 3; it is also the slot the next click fills.
     */
    protected int cur = 0;
    protected Vector2 positions[] = new Vector2[3];
    protected final Vector2 curPos = new Vector2();
    private float sizeX = 2;
}
