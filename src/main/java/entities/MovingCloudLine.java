/*
 * Builds a line of cloud platforms that drift across the map in one of four directions and wrap
 * around at the far edge. The constructor lays clouds along the movement axis at fixed spacing
 * through the configured position, each with its own kinematic body moving at the configured speed
 * and its own particle effect. Each update teleports any cloud that has left the map back behind
 * the opposite edge and moves its particle effect to follow it. createRCs turns each cloud's top
 * edge into a rail candidate, and the inner representation draws one texture per cloud.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import map.Map;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import physics.Simulator;

import rail.RailManager;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.Direction4;
import utils.Direction4Utils;
import utils.DrawUtils;
import utils.FC;
import utils.MathUtils;
import utils.TextureLoader;
import utils.VisualArea;

public class MovingCloudLine extends Entity<MovingCloudLine.MovingCloudLineData> {

    /**
     * Serialized settings: direction picks the movement axis and sign, speed is the velocity given
     * to every cloud body, and spacing is the distance between neighbouring clouds along that
     * axis.
     */
    public static class MovingCloudLineData extends EntityData {
        @Attribute
        private final Direction4 direction;
        @Attribute
        private final float speed;
        @Attribute
        private final float spacing;

        public MovingCloudLineData(
                @Element(name = "position") Vector2 position,
                @Attribute(name = "sid") long sid,
                @Attribute(name = "direction") Direction4 direction,
                @Attribute(name = "speed") float speed,
                @Attribute(name = "spacing") float spacing
        ) {
            super(position, sid);
            this.direction = direction;
            this.speed = speed;
            this.spacing = spacing;
        }
    }

    /**
     * Cloud footprint in world units; the wrap checks in update and the rail segments in createRCs
     * use half of each value.
     */
    public static float WIDTH = 2;
    public static float HEIGHT = 1;

    private final Map map;
    private final List<Cloud> clouds = new ArrayList<>();


    public MovingCloudLine(MovingCloudLineData d, Map map) {
        super(d, null);
        this.map = map;

        // The returned value goes straight into Math.cos and Math.sin, so it is used as an angle
        // in radians.
        float dir = Direction4Utils.getRotationFromDirection(d.direction);
        Vector2[] mapPoly = new Vector2[] {
                new Vector2(0,0),
                new Vector2(0,map.getHeight()),
                new Vector2(map.getWidth(),map.getHeight()),
                new Vector2(map.getWidth(),0)
        };

        Vector2 cur = new Vector2(d.position);
        // Walks forward from the start point, one cloud per step of spacing, until a step leaves
        // the map rectangle; if the start point is already outside the map, this loop places
        // nothing.
        while(MathUtils.pointInPolygon(cur.x, cur.y, mapPoly)) {
            Cloud cloud = createCloud(cur);
            clouds.add(cloud);
            cur.x += Math.cos(dir) * d.spacing;
            cur.y += Math.sin(dir) * d.spacing;
        }
        cur = new Vector2(d.position);
        // The backward walk is a do-while, so at least one cloud is always placed behind the
        // start, and its final cloud is the first one outside the map, which leaves a spare cloud
        // waiting beyond the trailing edge.
        do  {
            cur.x -= Math.cos(dir) * d.spacing;
            cur.y -= Math.sin(dir) * d.spacing;
            Cloud cloud = createCloud(cur);
            clouds.add(cloud);
        } while(MathUtils.pointInPolygon(cur.x, cur.y, mapPoly));

        setRepresentation(new MovingCloudLineRepresentation());

        // The line's own body gets one circle fixture in the Chunk category with an empty FC list;
        // the moving clouds themselves get no fixture here.
        Box2DUtils.createCircleFixture(body, 1,0,0, FC.Chunk, new FC[]{}, true, this);
    }

    private Cloud createCloud(Vector2 position) {
        // A kinematic body keeps its set velocity and is not pushed by forces, so each cloud moves
        // at a constant speed with no per-frame steering.
        Body b = Box2DUtils.createBody(position, BodyDef.BodyType.KinematicBody,0,true);

        Vector2 vel = new Vector2();
        switch(d.direction) {
            case Up: vel.y = d.speed; break;
            case Right: vel.x = d.speed; break;
            case Down: vel.y = -d.speed; break;
            case Left: vel.x = -d.speed; break;
        }
        b.setLinearVelocity(vel);

        // Every cloud gets its own effect at its spawn point; update moves it after that.
        ParticleEffect pe = SL.get(ParticleManager.class).add("movingCloud1", position.x, position.y);

        return new Cloud(b, pe);
    }

    @Override
    public void destroy(boolean silent) {
        // Each cloud has its own body outside the entity's main body, so each one is destroyed
        // here with the same silent flag.
        super.destroy(silent);

        for(Cloud cloud : clouds) {
            SL.get(Simulator.class).destroyBody(cloud.body, silent);
        }
    }

    @Override
    protected Body createBody(Vector2 position) {
        return Box2DUtils.createBody(position, BodyDef.BodyType.KinematicBody,0,true);
    }

    @Override
    public void update(float dTime) {
        super.update(dTime);

        // A cloud is wrapped once its centre passes half a cloud beyond the leading edge. It is
        // then placed at that edge minus the smallest multiple of spacing longer than the map plus
        // one cloud. For example, with a map height of 20, HEIGHT 1 and spacing 4, (21 / 4 + 1)
        // truncates to 6, the offset is 24, and a cloud above 20.5 is moved to -3.5. Only the
        // position is reset, so the body keeps its velocity.
        switch(d.direction) {
            case Up: {
                for (Cloud cloud : clouds) {
                    if (cloud.body.getPosition().y > map.getHeight() + HEIGHT / 2) {
                        float offset = (int)((map.getHeight() + HEIGHT) / d.spacing + 1) * d.spacing;
                        cloud.body.setTransform(cloud.body.getPosition().x, map.getHeight() + HEIGHT / 2 - offset, 0);
                    }
                }
            } break;
            case Right: {
                for (Cloud cloud : clouds) {
                    if (cloud.body.getPosition().x > map.getWidth() + WIDTH / 2) {
                        float offset = (int)((map.getWidth() + WIDTH) / d.spacing + 1) * d.spacing;
                        cloud.body.setTransform(map.getWidth() + WIDTH / 2 - offset, cloud.body.getPosition().y, 0);
                    }
                }
            } break;
            case Down: {
                for (Cloud cloud : clouds) {
                    if (cloud.body.getPosition().y < -HEIGHT / 2) {
                        float offset = (int)((map.getHeight() + HEIGHT) / d.spacing + 1) * d.spacing;
                        cloud.body.setTransform(cloud.body.getPosition().x, -HEIGHT / 2 + offset, 0);
                    }
                }
            } break;
            case Left: {
                for (Cloud cloud : clouds) {
                    if (cloud.body.getPosition().x < -WIDTH / 2) {
                        float offset = (int)((map.getWidth() + WIDTH) / d.spacing + 1) * d.spacing;
                        cloud.body.setTransform(-WIDTH / 2 + offset, cloud.body.getPosition().y, 0);
                    }
                }
            } break;
        }

        // The effect goes to the cloud's top edge, scaled by 8 into pixel coordinates and lowered
        // by 3 pixels.
        for(Cloud cloud : clouds) {
            Vector2 position = cloud.body.getPosition();
            cloud.pe.setPosition(position.x * 8, (position.y + HEIGHT / 2) * 8 - 3);
        }
    }

    @Override
    public boolean isDead() {
        // The line is never reported dead, so it is removed only through destroy.
        return false;
    }

    @Override
    public int getZ() {
        return 10;
    }

    /**
     * Each candidate is the cloud's top edge as a two-point segment, tied to that cloud's body and
     * current position.
     */
    public List<RailManager.RailCandidate> createRCs() {
        List<RailManager.RailCandidate> candidates = new ArrayList<>();

        for(Cloud cloud : clouds) {
            List<Vector2> points = new LinkedList<>();
            points.add(new Vector2(cloud.body.getPosition().x - WIDTH / 2, cloud.body.getPosition().y + HEIGHT / 2));
            points.add(new Vector2(cloud.body.getPosition().x + WIDTH / 2, cloud.body.getPosition().y + HEIGHT / 2));
            candidates.add(SL.get(RailManager.class).new RailCandidate(points, cloud.body, cloud.body.getPosition(), true, true, null, null));
        }

        return candidates;
    }

    private class Cloud {
        public final Body body;
        public final ParticleEffect pe;

        public Cloud(Body body, ParticleEffect pe) {
            this.body = body;
            this.pe = pe;
        }
    }

    private class MovingCloudLineRepresentation extends Representation {

        /**
         * The visible area is a strip 3 units wide across the movement axis and effectively
         * unbounded along it, so culling never drops clouds that have drifted far from the anchor
         * position.
         */
        public MovingCloudLineRepresentation() {
            // the line spans the whole map along its direction of movement
            visualArea = new VisualArea(new VisualArea.IPositionCallback() {
                @Override
                public float getY() {
                    return d.position.y;
                }

                @Override
                public float getX() {
                    return d.position.x;
                }
            }, d.direction == Direction4.Down || d.direction == Direction4.Up ? 3 : 99999,
                    d.direction == Direction4.Down || d.direction == Direction4.Up ? 99999 : 3);
        }

        @Override
        public void draw(SpriteBatch sb, Camera c) {
            super.draw(sb, c);
        }

        @Override
        public void drawFront(SpriteBatch sb, Camera c) {
            super.drawFront(sb, c);

            for(Cloud cloud : clouds) {
                // The offset of -11, -6 places the texture relative to the body's pixel position.
                Vector2 pp = getPixelPositionTMP(cloud.body.getPosition(), -11, -6, false);
                DrawUtils.draw(sb, main, pp.x, pp.y);
            }
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
        }

        private final TextureRegion main = TextureLoader.loadPacked("entities","movingCloud");

    }
}
