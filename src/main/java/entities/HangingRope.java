/*
 * A rope hung at a fixed spot that the hero can grab. Its static body carries one sensor fixture
 * narrower and shorter than the drawn rope. A contact handler passes this rope to the Hero on
 * first contact and stays registered. The rope is drawn in the front pass between two anchors, and
 * its visual area follows the entity's position.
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

/**
 * entity: hanging rope without a trigger
 */
public class HangingRope extends Entity<HangingRope.HangingRopeData> {
    /**
     * @see Entity
     */
    public static class HangingRopeData extends Entity.EntityData {
        /**
         * Full length in world units, centred on position; the grab hitbox is 3 units shorter.
         */
        @Attribute
        private final float length;

        public HangingRopeData(@Element(name = "position") Vector2 position,
                               @Attribute(name = "sid") long sid,
                               @Attribute(name = "length") float length) {
            super(position, sid);
            this.length = length;
        }
    }

    private class HangingRopeRepresentation extends Entity.Representation {
        public HangingRopeRepresentation() {
            // The area reads the position through a callback, so it follows the rope if it is
            // moved; it measures 1 by length + 1.
            visualArea = new VisualArea(new VisualArea.IPositionCallback() {
                @Override
                public float getY() {
                    return d.position.y;
                }
                @Override
                public float getX() {
                    return d.position.x;
                }
            }, 1,d.length + 1f);
        }

        @Override
        public void draw(SpriteBatch sb, Camera c) {
            super.draw(sb, c);
        }

        @Override
        public void drawFront(SpriteBatch sb, Camera c) {
            super.drawFront(sb, c);

            // The lower anchor sits 4 pixels below the rope's bottom end and is drawn with the
            // last flag set; the upper anchor at the top end is drawn without it.
            Vector2 pp = getPixelPositionTMP(d.position, -1.5f, -d.length / 2 * 8 - 4, true);
            DrawUtils.draw(sb, anchor, pp.x, pp.y, false, true);

            pp = getPixelPositionTMP(d.position, -1.5f, d.length / 2 * 8, true);
            DrawUtils.draw(sb, anchor, pp.x, pp.y, false, false);

            // One tile per BODY_ROPE_HEIGHT pixels from the bottom end up. Length 5 gives 40 / 4 =
            // 10 tiles, placed from -20 to +16 pixels.
            int num = (int)(d.length * 8 / BODY_ROPE_HEIGHT );
            for(int i = 0;i< num; i++) {
                pp = getPixelPositionTMP(d.position, -0.5f, -d.length / 2 * 8 + i * BODY_ROPE_HEIGHT, true);
                DrawUtils.draw(sb, rope, pp.x, pp.y);
            }
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
        }

        private final TextureRegion rope = TextureLoader.loadPacked("entities", "rope");
        private final TextureRegion anchor = TextureLoader.loadPacked("entities", "ropeAnchor");
    }

    public HangingRope(HangingRopeData d) {
        super(d, null);
        setRepresentation(new HangingRopeRepresentation());

        // main hitbox (hero can grab only here, so a lower width)
        Fixture main = Box2DUtils.createPolygonFixture(body, 0.8f, d.length - 3, new Vector2(), 0, 0, FC.Enemy, new FC[]{ FC.Hero }, true, this);

        // if the hero hits the main hitbox, he can grab the rope
        SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<Hero>(main, Hero.class) {
            @Override
            public void onBegin(Contact c, Fixture a, Fixture b, Hero e) {
                // On first contact the hero is handed this rope; nothing in this handler takes it
                // back when the contact ends.
                super.onBegin(c, a, b, e);

                e.setHangingRope(HangingRope.this);
            }

            @Override
            public boolean removeMe() {
                // Returning false asks the listener to keep this handler for as long as the entity
                // exists.
                return false;
            }
        });
    }

    /**
     * Equals the bottom of the grab hitbox: y - (length - 3) / 2. For example, y 10 and length 6
     * give 8.5.
     */
    public float getLowY() {
        return d.position.y - d.length / 2 + 1.5f;
    }

    @Override
    public void update(float dTime) {
        super.update(dTime);
    }

    @Override
    public boolean isDead() {
        // A rope never dies, so EntityManager keeps it until it is unloaded or destroyed
        // explicitly.
        return false;
    }

    @Override
    protected Body createBody(Vector2 position) {
        return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
    }

    /**
     * Pixel height of one rope tile; it also sets the spacing between tiles.
     */
    private static final float BODY_ROPE_HEIGHT = 4f;
}
