/*
 * A horizontal rope of configurable length is centred on its position, and the hero is told about
 * it whenever it starts touching it. A static body carries one thin fixture the length of the
 * rope, and a contact handler passes this rope to the Hero through setTautRope. The end getters
 * give the world x of each end. Drawing places an anchor at both ends and rope segments every 4
 * pixels between them.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.hero.Hero;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.TextureLoader;
import utils.VisualArea;

public class TautRope extends Entity<TautRope.TautRopeData> {

    //////////////////////////////////////////////////////////////////
    // Inner Classes
    //////////////////////////////////////////////////////////////////

    private class TautRopeRepresentation extends Entity.Representation {

        public TautRopeRepresentation() {
            this.visualArea = new VisualArea(new VisualArea.IPositionCallback() {
                @Override
                public float getY() {
                    return d.position.y;
                }

                @Override
                public float getX() {
                    return d.position.x;
                }
            }, d.length, 1);

        }

        @Override
        public void draw(SpriteBatch sb, Camera c) {
            super.draw(sb, c);
        }

        @Override
        public void drawFront(SpriteBatch sb, Camera c) {
            super.drawFront(sb, c);

            // The half-length times 8 converts world units to pixels; the left anchor is rotated
            // PI/2 and the right one -PI/2.
            Vector2 pp = getPixelPositionTMP(d.position, -d.length / 2f * 8, -1.5f, true);
            DrawUtils.draw(sb, anchor, pp.x, pp.y, (float) Math.PI / 2);

            pp = getPixelPositionTMP(d.position, d.length / 2f * 8, 0, true);
            DrawUtils.draw(sb, anchor, pp.x, pp.y, -(float) Math.PI / 2);

            // One segment is drawn for every 4 pixels, truncated. For example, length 3 gives 24
            // px and 6 segments, while length 2.9 gives 23.2 px and 5 segments.
            int num = (int) (d.length * 8/ 4f);

            for (int i = 0; i < num; i++) {
                pp = getPixelPositionTMP(d.position, -d.length / 2f * 8 + i * 4, -1, true);
                DrawUtils.draw(sb, rope, pp.x, pp.y, (float) Math.PI / 2);
            }
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
        }

        private final TextureRegion rope = TextureLoader.loadPacked("entities", "rope");
        private final TextureRegion anchor = TextureLoader.loadPacked("entities", "ropeAnchor");
    }

    public static class TautRopeData extends EntityData {

        /**
         * Read from the "length" attribute and used as the rope's world-unit length.
         */
        @Attribute private final float length;

        public TautRopeData(@Element(name = "position") Vector2 position,
                @Attribute(name = "sid") long sid, @Attribute(name = "length") float length) {
            super(position, sid);
            this.length = length;
        }
    }

    //////////////////////////////////////////////////////////////////
    // Methods
    //////////////////////////////////////////////////////////////////

    public TautRope(TautRopeData d) {
        super(d, null);
        this.setRepresentation(new TautRopeRepresentation());

        // The fixture spans the full length and is 0.1 tall, centred on the body.
        Fixture main = Box2DUtils.createPolygonFixture(body, d.length, 0.1f, new Vector2(), 0, 0,
                FC.Enemy, new FC[] { FC.Hero }, true, this);

        SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<Hero>(main, Hero.class) {
            @Override
            public void onBegin(Contact c, Fixture a, Fixture b, Hero e) {
                super.onBegin(c, a, b, e);
                // Called each time a hero fixture starts touching the rope; only the start of
                // contact is handled in this class.
                e.setTautRope(TautRope.this);
            }

            @Override
            public boolean removeMe() {
                // Never asks to be removed, so the handler stays registered.
                return false;
            }
        });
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
    public boolean isDead() {
        return false;
    }

    /**
     * The ends are half the length from the centre. For example, x 10 with length 4 gives a left
     * end of 8 and a right end of 12.
     */
    public float getRightEnd() {
        return d.position.x + (d.length / 2f);
    }

    public float getLeftEnd() {
        return d.position.x - (d.length / 2f);
    }
}
