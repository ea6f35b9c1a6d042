/*
 * Drives a kinematic platform along a straight track between two end points and draws its rope,
 * base and knob. Callers request a direction each tick with moveForward, moveBackward or hold.
 * update turns that request into a body velocity and then clears it, so a request lasts exactly
 * one update. With no request, a vertical elevator sinks back toward its lower end and a
 * horizontal one stops. A small sensor is paired with a SimpleActionTokenContactHandler that
 * carries a HandElevatorActionToken. The handler is updated every tick, and its highlight state
 * fades in the glow drawn over the base.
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
import com.badlogic.gdx.physics.box2d.Fixture;

import java.util.LinkedList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import physics.SimpleActionTokenContactHandler;
import physics.Simulator;

import rail.RailManager;

import servicelocator.SL;

import utils.Animator;
import utils.Box2DUtils;
import utils.DFM;
import utils.DrawUtils;
import utils.FC;
import utils.RepeatedNinePatch;
import utils.ShapeDrawer;
import utils.TextureLoader;
import utils.VisualArea;

public class HandElevator extends Entity<HandElevator.HandElevatorData>  {
    /**
     * Token handed out through the sensor's contact handler; source lets whoever receives it reach
     * back to this elevator and call its movement methods.
     */
    public class HandElevatorActionToken implements IActor.IActionToken {
        public HandElevatorActionToken(HandElevator source) {
            this.source = source;
        }
        @Override
        public boolean canBeActedOn() {
            return true;
        }
        public final HandElevator source;
    }

    /**
     * Forward, Backward and Hold are one-tick requests; None means nothing was requested since the
     * last update.
     */
    private enum Movement {
        Forward,
        Backward,
        None,
        Hold
    }

    /**
     * Reset to None at the end of every update, so a caller must repeat its request each tick to
     * keep the platform going.
     */
    private Movement movement = Movement.None;
    /**
     * Speed applied in the last update; the representation also scales the rope animation by it.
     */
    private float speed;

    public void moveForward() {
        movement = Movement.Forward;
    }
    public void moveBackward() {
        movement = Movement.Backward;
    }
    public void hold() { movement = Movement.Hold; }

    @Override
    protected Body createBody(Vector2 position) {
        // Kinematic, so the platform is moved only by the velocity set in update, not by forces or
        // gravity.
        return Box2DUtils.createBody(position, BodyDef.BodyType.KinematicBody, 0, true);
    }

    @Override
    public boolean isDead() {
        // Never reports dead, so EntityManager.update never removes it on its own.
        return false;
    }

    public RailManager.RailCandidate createRC() {
        List<Vector2> l = new LinkedList<>();
        // Two points spanning the full width of the top edge, at the current position's height,
        // since position is the top middle of the platform.
        l.add(new Vector2(d.position.x - d.width / 2, d.position.y));
        l.add(new Vector2(d.position.x + d.width / 2, d.position.y));

        return SL.get(RailManager.class).new RailCandidate(l, body, d.position, true, true, null, null);
    }

    @Override
    public void update(float dTime) {
        super.update(dTime);
        atch.update(dTime);

        if (movement == Movement.Forward || movement == Movement.Backward) {
            // fixed speed
            Vector2 target = movement == Movement.Forward ? d.end : d.start;

            // Angle and distance from the current position to the target end.
            float dir = (float) Math.atan2(target.y - d.position.y, target.x - d.position.x);
            float dist = (float) Math.sqrt(Math.pow(target.x - d.position.x, 2) + Math.pow(target.y - d.position.y, 2));
            // Capping at dist / dTime makes one step of dTime cover at most the remaining
            // distance, so the platform stops on the target instead of overshooting. For example,
            // with dist 0.05 and dTime 0.02 the cap is 2.5, below 3, so the platform lands exactly
            // on the end; at the end itself dist is 0 and speed becomes 0.
            speed = Math.min(MOVEMENT_SPEED, dist / dTime);
            body.setLinearVelocity(speed * (float) Math.cos(dir), speed * (float) Math.sin(dir));
        } else if (movement == Movement.Hold) {
            body.setLinearVelocity(0, 0);
            speed = 0;
        } else {
            // No request this tick. A vertical platform falls back toward start, which the
            // constructor made the lower end, capped the same way at FALL_SPEED; a horizontal one
            // simply stops.
            if (d.horizontal == false) {
                float dir = (float) Math.atan2(d.start.y - d.position.y, d.start.x - d.position.x);
                float dist = (float) Math.sqrt(Math.pow(d.start.x - d.position.x, 2) + Math.pow(d.start.y - d.position.y, 2));
                speed = Math.min(FALL_SPEED, dist / dTime);
                body.setLinearVelocity(speed * (float) Math.cos(dir), speed * (float) Math.sin(dir));
            } else {
                body.setLinearVelocity(0, 0);
                speed = 0;
            }
        }

        // Clears the request so the elevator stops or falls back unless it is asked again before
        // the next update.
        movement = Movement.None;
    }

    @Override
    public void move_(float dx, float dy) {
        // Shifting the entity also shifts both track ends, so the path keeps its place relative to
        // the platform.
        super.move_(dx, dy);
        d.start.add(dx, dy);
        d.end.add(dx, dy);
    }

    public Vector2 getVelocity() {
        return body.getLinearVelocity();
    }

    public HandElevator(HandElevatorData d) {
        // The representation is set after the base constructor has run, because it reads d for its
        // bounds.
        super(d, null);
        setRepresentation(new HandElevatorRepresentation());

        // movable part of elevator
        Box2DUtils.createPolygonFixture(body, d.width, HEIGHT, new Vector2(0, -HEIGHT / 2), 80, 1,
                FC.Enemy, new FC[]{ FC.Enemy }, false, this);

        // Small sensor circle half a unit above the body origin, set up against FC.Hero; it is the
        // fixture the action-token handler watches.
        Fixture sensor = Box2DUtils.
                createCircleFixture(body, 0.1f, new Vector2(0, 0.5f), 0, 0, FC.Enemy, new FC[]{ FC.Hero }, true, this);

        // The returned handler is kept in atch, which update advances every tick and draw queries
        // for the highlight.
        atch = SL.get(Simulator.class).getContactListener().
                    addHandler(new SimpleActionTokenContactHandler(sensor, IActor.class, new HandElevatorActionToken(this)));
    }

    /**
     * the raw data structure of a HandElevator entity
     */
    public static class HandElevatorData extends Entity.EntityData {
        // the position is the currently top-mid position of the elevator!
        @Attribute
        private final float width;
        /**
         * Lower or left end of the track once the constructor has ordered the points; Backward and
         * the idle fall head here.
         */
        @Element
        private final Vector2 start = new Vector2();
        @Element
        private final Vector2 end = new Vector2();

        /**
         * horizontal is TRUE if the path of the elevator goes horizontally (set by the constructor upon comparison of
         * the y values of start and end)
         */
        private final boolean horizontal;

        /**
         * horizontal is not serialized; it is recomputed here from an exact float comparison of
         * the y values. The two points are then ordered so that start has the smaller x
         * (horizontal) or the smaller y (vertical). For example, start (5,2) and end (3,2) give a
         * horizontal track with start (3,2) and end (5,2).
         */
        public HandElevatorData(@Element(name = "position") Vector2 position,
                                @Attribute(name = "width") float width,
                                @Element(name = "start") Vector2 start, @Element(name = "end")  Vector2 end,
                                @Attribute(name = "sid") long sid) {
            super(position, sid);
            this.horizontal = Float.compare(start.y, end.y) == 0;

            if (horizontal) {
                // horizontal
                this.start.set((start.x < end.x) ? start : end);
                this.end.set((start.x > end.x) ? start : end);
            } else {
                // vertical
                this.start.set((start.y < end.y) ? start : end);
                this.end.set((start.y > end.y) ? start : end);
            }
            this.width = width;

            // Raises the platform to at least the lower end, so it never starts below the track; a
            // position y of 1 with start y 3 becomes 3.
            this.position.y = Math.max(this.position.y, this.start.y);
        }
    }

    /**
     * Draws the turn pieces, the rope, the base, the optional glow and the knob, and runs the rope
     * animation.
     */
    private class HandElevatorRepresentation extends Entity.Representation {
        public HandElevatorRepresentation() {
            // The extremes are replaced by the first min/max, so the box is the platform's
            // footprint at both track ends. For start (0,0), end (0,4) and width 2, this gives x
            // from -1 to 1 and y from -0.1 to 4.1, with 1.5 added to the upper value.
            float minX = Float.MAX_VALUE;
            float maxX = -Float.MAX_VALUE;
            float minY = Float.MAX_VALUE;
            float maxY = -Float.MAX_VALUE;

            minX = Math.min(minX, d.start.x - d.width / 2);
            maxX = Math.max(maxX, d.start.x + d.width / 2);
            minY = Math.min(minY, d.start.y - HEIGHT / 2);
            maxY = Math.max(maxY, d.start.y + HEIGHT / 2);
            minX = Math.min(minX, d.end.x - d.width / 2);
            maxX = Math.max(maxX, d.end.x + d.width / 2);
            minY = Math.min(minY, d.end.y - HEIGHT / 2);
            maxY = Math.max(maxY, d.end.y + HEIGHT / 2);

            visualArea = new VisualArea(minX, maxX, minY, maxY+BOTTOM_ROPE_PADDING);
        }

        @Override
        public void draw(SpriteBatch sb, Camera c) {
            super.draw(sb, c);

            // Vertical track: a turn piece at each end and rope tiles stacked every 4 pixels from
            // just above start. The tile count is ((end.y - start.y) * 8 + 12) / 4, so a span of 3
            // units gives 36 / 4 = 9 tiles.
            if (d.horizontal == false) {
                Vector2 pp = getPixelPositionTMP(d.start, 0, 0, false);
                DrawUtils.draw(sb, turn, pp.x, pp.y, (float)Math.PI);

                pp = getPixelPositionTMP(d.end, 0, VERTICAL_TOP_PADDING, false);
                DrawUtils.draw(sb, turn, pp.x, pp.y, 0);

                pp = getPixelPositionTMP(d.start, 0, 1, false);
                int n = (int)(((d.end.y - d.start.y) * 8 + VERTICAL_TOP_PADDING) / 4);
                for (int i = 0; i < n; i++) {
                    rope.draw(sb, pp.x, pp.y + i * 4);
                }
            } else {
                // A horizontal track draws a single turn piece at start, rotated a quarter turn.
                Vector2 pp = getPixelPositionTMP(d.start, 0, 0, false);
                DrawUtils.draw(sb, turn, pp.x, pp.y, (float)Math.PI / 2);
            }

            // Base nine-patch, d.width * 8 pixels wide and centred on the platform's top middle.
            Vector2 pp = getPixelPositionTMP(d.position, 0, -1, false);
            base.draw(sb, pp.x - d.width / 2 * 8, pp.y - 1.6f, d.width * 8, BASE_HEIGHT);
            // Glow alpha follows the handler's highlight fade; the colour is reset to white
            // afterwards so later sprites are not tinted.
            if (atch.isHighlighted()) {
                sb.setColor(1, 1, 1, atch.getHighlightPercentage());
                pp = getPixelPositionTMP(d.position, -BASE_GLOW_OFFSET_X / 2, -5, false);
                glow.draw(sb, pp.x - d.width / 2 * 8, pp.y - 1.6f, d.width * 8 + BASE_GLOW_OFFSET_X, 11);
                sb.setColor(Color.WHITE);
            }

            pp = getPixelPositionTMP(d.position, 0, 0, false);
            DrawUtils.draw(sb, knob, pp.x - BASE_KNOB_WIDTH / 2, pp.y);

            // Debug view draws the track as a red line; the batch is ended before shape drawing
            // starts.
            if (DFM.isActive("movingPlatforms")) {
                sb.end();
                ShapeDrawer.begin(c.getCombinedMatrix(), sb, ShapeRenderer.ShapeType.Line, Color.RED);
                ShapeDrawer.line(d.start.x * 8, d.start.y * 8, d.end.x * 8, d.end.y * 8);
                ShapeDrawer.end(sb);
            }
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);

            // Backward and idle show the rope running down, and Forward shows it running up; Hold
            // keeps whichever animation was set last.
            if (movement == Movement.Backward || movement == Movement.None) {
                // pull rope down
                rope.set("handElevatorRopeDown");
            } else if (movement == Movement.Forward) {
                // pull rope up
                rope.set("handElevatorRopeUp");
            }
            // Advancing by dTime * speed freezes the rope when the platform is still and speeds it
            // up as the platform moves faster.
            rope.update(dTime * speed);
        }

        private final Animator rope = new Animator();
        private final RepeatedNinePatch base = new RepeatedNinePatch(TextureLoader.loadPacked("entities", "handElevatorBase"),
                4, 4, 0, 0);
        private final RepeatedNinePatch glow = new RepeatedNinePatch(TextureLoader.loadPacked("entities", "handElevatorGlow"),
                BASE_GLOW_SIZE, BASE_GLOW_SIZE, BASE_GLOW_MIDDLE, BASE_GLOW_MIDDLE);
        private final TextureRegion knob = TextureLoader.loadPacked("entities", "handElevatorKnob");
        private final TextureRegion turn = TextureLoader.loadPacked("entities", "handElevatorTurn");
    }

    /**
     * Contact handler for the sensor; it supplies the highlight state used in draw.
     */
    private final SimpleActionTokenContactHandler atch;

    ///////////////////////////////////////////////////////////////////////////////////////////
    // entity specific config section ////////////////////////////////////////////////////////////////////
    private static final float VERTICAL_TOP_PADDING = 12f;
    /**
     * World units added to the top bound of the visual area; VERTICAL_TOP_PADDING above is in
     * pixels.
     */
    private static final float BOTTOM_ROPE_PADDING = 1.5f;

    /**
     * Top speeds in world units per second for requested movement and for the idle fall.
     */
    private static final float MOVEMENT_SPEED = 3.0f;
    private static final float FALL_SPEED = 1.0f;

    /**
     * Thickness in world units of the platform fixture, also used for the visual bounds.
     */
    private static final float HEIGHT = 0.2f;

    /**
     * Sizes and offsets in pixels for drawing the base, glow and knob.
     */
    private static final float BASE_HEIGHT = 3;
    private static final float BASE_GLOW_OFFSET_X = 8;
    private static final int BASE_GLOW_SIZE = 8;
    private static final int BASE_GLOW_MIDDLE = BASE_GLOW_SIZE / 2;
    private static final float BASE_KNOB_WIDTH = 5;
}
