/*
 * A static strip of spikes along a straight line between two points, hurting a hero that falls
 * onto it. SpikesData orders the endpoints left to right and derives the midpoint position and
 * slope angle. The constructor places a chain fixture along that line whose contact handler
 * applies damage. The representation picks a sprite for each spike slot once and draws them
 * stepped along the slope, and move_ shifts the endpoints together with the body.
 */
package entities.enemies;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;
import entities.IHitCB;
import entities.hero.Hero;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MathUtils;
import utils.TextureLoader;
import utils.VisualArea;

public class Spikes extends Entity<Spikes.SpikesData> {

    /**
     * Start and end need different x, checked only by an assert; they are reordered so start is
     * the left point, e.g. (4,2) and (0,0) give start (0,0), end (4,2), position (2,1), length ≈
     * 4.47 and rot = atan2(2, 4) ≈ 0.46.
     */
    public static class SpikesData extends EntityData {
        @Element private final Vector2 start, end;
        private final float length;
        private final float rot;

        public SpikesData(@Element(name = "start") Vector2 start, @Element(name = "end") Vector2 end,
                          @Attribute(name = "sid") long sid,
                          @Element(name = "position") Vector2 defunctPosition) {
            super(new Vector2((start.x + end.x) / 2, (start.y + end.y) / 2), sid);
            assert start.x != end.x;
            this.start = start.x < end.x ? start: end;
            this.end = start.x > end.x ? start: end;
            length = start.dst(end);
            // Since start is left of end, rot lies in (-π/2, π/2).
            rot = (float) Math.atan2(this.end.y - this.start.y, this.end.x - this.start.x);
        }
    }

    private class SpikesRepresentation extends Entity.Representation {
        public SpikesRepresentation() {
            // Bounding box of the endpoints, extended 1.5 upward to cover the spike sprites.
            visualArea = new VisualArea(Math.min(d.start.x, d.end.x), Math.max(d.start.x, d.end.x),
                    Math.min(d.start.y, d.end.y), Math.max(d.start.y, d.end.y) + 1.5f);
            // Two spikes per unit of horizontal span, truncated: a span of 4 gives 8, a span of
            // 0.4 gives 0.
            num = (int)((Math.abs(d.start.x - d.end.x)) * 8 / 4);
            indices = new int[num];
            for (int i = 0; i < num; ++i) {
                // Each slot picks one of the five regions once, so the pattern stays the same
                // every frame; the weight array has one entry per region.
                indices[i] = MathUtils.randomIndex(new Float[]{5f, 1f, 1f, 1f, 1f});
            }
        }

        @Override
        public void draw(SpriteBatch sb, Camera c) {
            super.draw(sb, c);
            // Spikes are centred on position: with num 8, i - num/2 runs from -4 to 3, 4 pixels
            // apart in x, while y follows sin(rot) to match the slope; offsetY lifts the row 2
            // pixels on rising lines.
            for(int i = 0; i < num; ++i) {
                float offsetY = d.end.y > d.start.y ? 2 : 0;
                Vector2 pp = getPixelPositionTMP(d.position, 4 * (i - num/2) - 1,
                        (float)Math.sin(d.rot) * 6 * (i - num/2) - 4 + offsetY, true);
                DrawUtils.draw(sb, spikes[indices[i]], pp.x, pp.y);
            }
        }

        @Override
        public void drawFront(SpriteBatch sb, Camera c) {
            super.drawFront(sb, c);
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
        }

        /**
         * Five 6 by 12 slices of the spike texture lying side by side.
         */
        private final TextureRegion[] spikes = {
                new TextureRegion(TextureLoader.loadPacked("entities", "spike"), 0, 0, 6, 12),
                new TextureRegion(TextureLoader.loadPacked("entities", "spike"), 6, 0, 6, 12),
                new TextureRegion(TextureLoader.loadPacked("entities", "spike"), 12, 0, 6, 12),
                new TextureRegion(TextureLoader.loadPacked("entities", "spike"), 18, 0, 6, 12),
                new TextureRegion(TextureLoader.loadPacked("entities", "spike"), 24, 0, 6, 12),
        };

        private final int indices[];
        private final int num;
    }

    public Spikes(SpikesData d) {
        super(d, null);
        setRepresentation(new SpikesRepresentation());

        // Chain points are relative to the body and sit 0.5 above the line; the fixture meets only
        // FC.Hero.
        Fixture main = Box2DUtils.createChainFixture(body, new Vector2[] {
                new Vector2(d.start.x - d.position.x, d.start.y - d.position.y + 0.5f),
                new Vector2(d.end.x - d.position.x, d.end.y - d.position.y + 0.5f)
        }, 0, 0, FC.Enemy, new FC[] {FC.Hero}, true, this);

        // Never detaches, matching isDead always being false.
        SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<IHitCB>(main, IHitCB.class) {
                @Override
                public boolean removeMe() {
                    return false;
                }

                @Override
                public void onBegin(Contact c, Fixture fixtureA, Fixture fixtureB, IHitCB e) {
                    super.onBegin(c, fixtureA, fixtureB, e);
                    // The cast assumes the touching entity is a Hero, which the Hero-only fixture
                    // filter gives; damage 5 lands only while the hero is falling and not reported
                    // on ground, with the hit origin 1 unit above the hero.
                    Hero h = (Hero)e.getEntity();
                    if (h.getVelocity().y < 0 && !h.isOnGround()) {
                        e.hit(new Vector2(h.getPosition().x, h.getPosition().y + 1), 5);
                    }
                }
            }
        );
    }

    @Override
    public void update(float dTime) {
        super.update(dTime);
    }

    @Override
    protected Body createBody(Vector2 position) {
        return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
    }

    @Override
    public void move_(float dx, float dy) {
        super.move_(dx, dy);

        // start and end are absolute coordinates, so they are shifted with the body to stay
        // consistent with position.
        d.start.add(dx, dy);
        d.end.add(dx, dy);
    }

    @Override
    public boolean isDead() {
        return false;
    }

    @Override
    public int getZ() {
        return 999;
    }
}
