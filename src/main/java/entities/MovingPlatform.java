/*
 * Drives a platform back and forth along a list of key points and draws its rail and corners.
 * While active, each update steers the kinematic body toward the current key point. On reaching
 * it, the platform moves on to the next point, reverses at either end of the list and pauses for
 * half a second there. Triggers switch the active flag. The platform also moves its key points
 * when it is moved, and offers its top edge as a rail candidate.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.trigger.ITrigger;
import entities.trigger.ITriggerable;
import entities.trigger.ITriggerableData;

import java.util.LinkedList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementArray;

import rail.RailManager;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DFM;
import utils.DrawUtils;
import utils.FC;
import utils.RepeatedNinePatch;
import utils.ShapeDrawer;
import utils.TextureLoader;
import utils.Timer;
import utils.VisualArea;

public class MovingPlatform extends Entity<MovingPlatform.MovingPlatformData> implements ITriggerable {

    /**
     * Top speed in world units per second; update lowers it near a target so the step does not
     * overshoot.
     */
    private static final float SPEED = 2.0f;

    public static class MovingPlatformData extends EntityData implements ITriggerableData {
        @Element
        private final Vector2 size = new Vector2();
        /**
         * Key points are visited in order and then in reverse; move_ shifts them in place.
         */
        @ElementArray
        private final Vector2[] keyPoints;
        @Attribute
        private boolean active;

        public MovingPlatformData(
                @Element(name = "position") Vector2 position,
                @Element(name = "size") Vector2 size,
                @ElementArray(name = "keyPoints") Vector2[] keyPoints,
                @Attribute(name="active") boolean active,
                @Attribute(name = "sid") long sid) {
            super(position, sid);
            this.active = active;
            this.size.set(size);
            this.keyPoints = keyPoints;
        }

        /**
         * Set only by the platform's constructor, so getTriggerable returns null until a platform
         * has been built from this data.
         */
        private ITriggerable triggerable;

        @Override
        public ITriggerable getTriggerable() {
            return triggerable;
        }

        private void setTriggerable(ITriggerable triggerable) {
            this.triggerable = triggerable;
        }
    }

    private class MovingPlatformRepresentation extends Representation
    {

        private final RepeatedNinePatch rnp = new RepeatedNinePatch(TextureLoader.loadPacked("entities","movingPlatform"), 2, 2, 2, 2);
        private final TextureRegion rail = TextureLoader.loadPacked("entities","movingPlatformRail");
        private final TextureRegion corner = TextureLoader.loadPacked("entities","movingPlatformCorner");

        public MovingPlatformRepresentation() {
            // The visual area is the bounding box of every key point widened by half the platform
            // size on each side, so the platform stays inside it at any point of its path.
            float minX = Float.MAX_VALUE;
            float maxX = Float.MIN_VALUE;
            float minY = Float.MAX_VALUE;
            float maxY = Float.MIN_VALUE;

            for(Vector2 kp : d.keyPoints) {
                minX = Math.min(minX,kp.x - d.size.x / 2);
                maxX = Math.max(maxX,kp.x + d.size.x / 2);
                minY = Math.min(minY,kp.y - d.size.y / 2);
                maxY = Math.max(maxY,kp.y + d.size.y / 2);
            }

            visualArea = new VisualArea(minX, maxX, minY, maxY);
        }

        @Override
        public void draw(SpriteBatch sb, Camera c) {
            super.draw(sb, c);


            Vector2 last = null;
            for(Vector2 p : d.keyPoints)
            {
                if(last != null) {
                    // Segment length is turned into pixels (times 8) and covered by 2-pixel rail
                    // tiles centred at 1, 3, 5 pixels and so on from the segment start. For
                    // example, a 3-unit segment is 24 px long and gets 12 tiles.
                    float len = p.dst(last)*8;
                    int num = Math.round(len/2);
                    float rot = (float)Math.atan2(p.y-last.y,p.x-last.x);
                    for(int i = 0; i < num; i++) {
                        float x = last.x*8+(float)Math.cos(rot)*(2*i+1);
                        float y = last.y*8+(float)Math.sin(rot)*(2*i+1);
                        DrawUtils.draw(sb,rail,x,y,rot);
                    }
                }
                last = p;
            }

            for(int i = 0; i < d.keyPoints.length; i++) {
                // Corner sprites are shifted by 1 pixel down and left from each key point.
                DrawUtils.draw(sb, corner, d.keyPoints[i].x * 8 - 1, d.keyPoints[i].y * 8 - 1);
            }

            Vector2 pp = getPixelPositionTMP(d.position, 0, 0, false); // center is in px!
            rnp.draw(sb, pp.x - d.size.x / 2 * 8, pp.y - d.size.y / 2 * 8, d.size.x * 8, d.size.y * 8);

            // Debug overlay of the path as red lines, drawn only while the movingPlatforms flag is
            // active.
            if(DFM.isActive("movingPlatforms"))
            {
                ShapeDrawer.begin(c.getCombinedMatrix(),sb, ShapeRenderer.ShapeType.Line, Color.RED);
                last = null;
                for(Vector2 p : d.keyPoints)
                {
                    if(last != null) {
                        ShapeDrawer.line(last.x*8, last.y*8, p.x*8, p.y*8);
                    }
                    last = p;
                }
                ShapeDrawer.end(sb);
            }
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
        }
    }

    /**
     * curTarget indexes keyPoints, forward is the direction of travel through that list, and
     * stopTimer times the pause at each end.
     */
    private int curTarget = 0;
    private boolean forward = true;
    private final Timer stopTimer = new Timer(0.5f);

    public MovingPlatform(MovingPlatformData d) {
        super(d, null);

        d.setTriggerable(this);
        stopTimer.setToZero();

        setRepresentation(new MovingPlatformRepresentation());

        // The fixture is a box of the data size centred on the body, in the Enemy category, with
        // Hero, Wisp, Enemy and Chunk listed as the categories it collides with.
        Box2DUtils.createPolygonFixture(body, d.size,new Vector2(),80f,1f, FC.Enemy,new FC[] {FC.Hero,FC.Wisp, FC.Enemy,FC.Chunk},false, this);
    }

    @Override
    public void move_(float dx, float dy) {
        super.move_(dx, dy);

        // The path is shifted with the body so the key points stay in the same place relative to
        // the platform.
        for(Vector2 p : d.keyPoints) {
            p.add(dx,dy);
        }
    }

    @Override
    protected Body createBody(Vector2 position) {
        return Box2DUtils.createBody(position, BodyDef.BodyType.KinematicBody,0,true);
    }

    @Override
    public boolean isDead() {
        return false;
    }

    public RailManager.RailCandidate createRC() {
        List<Vector2> l = new LinkedList<>();
        // The rail segment is the platform's top edge, built from its centre and size at the time
        // of the call.
        l.add(new Vector2(d.position.x - d.size.x/2, d.position.y + d.size.y/2));
        l.add(new Vector2(d.position.x + d.size.x/2, d.position.y + d.size.y/2));
        return SL.get(RailManager.class).new RailCandidate(l, body, d.position,true,true,null,null);
    }

    @Override
    public void update(float dTime) {
        super.update(dTime);

        if(d.active) {
            if (stopTimer.isFinished()) {
                Vector2 position = body.getPosition();
                Vector2 cur = d.keyPoints[curTarget];
                // A target counts as reached within 0.01 units. The index then moves one step in
                // the current direction. At either end of the list the direction flips and the
                // pause timer restarts, and no velocity is set on that frame.
                if (cur.epsilonEquals(position, 0.01f)) {
                    if (forward) {
                        if (curTarget + 1 == d.keyPoints.length) {
                            curTarget--;
                            forward = false;
                            stopTimer.reset();
                        } else {
                            curTarget++;
                        }
                    } else {
                        if (curTarget == 0) {
                            curTarget++;
                            forward = true;
                            stopTimer.reset();
                        } else {
                            curTarget--;
                        }
                    }
                } else {
                    float dir = (float) Math.atan2(cur.y - position.y, cur.x - position.x);
                    float dist = (float) Math.sqrt(Math.pow(cur.x - position.x, 2) + Math.pow(cur.y - position.y, 2));
                    // Speed is capped at the distance to the target divided by the frame time, so
                    // the last step lands on the point. For example, 0.02 units left at dTime 1/60
                    // gives 1.2, which is under SPEED, so the platform arrives in one frame.
                    float speed = Math.min(SPEED, dist / dTime);
                    body.setLinearVelocity(speed * (float) Math.cos(dir), speed * (float) Math.sin(dir));
                }
            } else {
                // During the pause, and whenever the platform is inactive, velocity is forced to
                // zero so the kinematic body does not keep drifting.
                stopTimer.update(dTime);
                body.setLinearVelocity(0,0);
            }
        } else {
            body.setLinearVelocity(0,0);
        }
    }

    @Override
    public void trigger(ITrigger.TriggerState ts) {
        // On and Off set the flag directly; any other trigger state toggles it.
        if(ts == ITrigger.TriggerState.On) d.active = true;
        else if(ts == ITrigger.TriggerState.Off) d.active = false;
        else d.active = !d.active;
    }
}
