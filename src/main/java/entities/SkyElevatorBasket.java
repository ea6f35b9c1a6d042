/*
 * A basket on a strap that serves as both a spawn point and a sector exit leading distToMain
 * sectors vertically. Its kinematic body moves by a small state enum. Up rises at SPEED. Down
 * descends from the map top until it reaches its placed height and then waits. Waiting, Opening
 * and Closing set no velocity and only affect the grate drawing and isAtBottom. The public methods
 * moveUp, moveDown, open, close and wait_ set the state. A sensor at the map top links a touching
 * hero to this basket, and a ring sensor around the basket offers an action token.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.hero.Hero;
import entities.spawn.ISectorLeaver;
import entities.spawn.ISpawnpoint;
import entities.spawn.SpawnInfo;

import map.Map;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import physics.FixtureFixtureContactHandler;
import physics.SimpleActionTokenContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Animator;
import utils.Box2DUtils;
import utils.Direction4;
import utils.DrawUtils;
import utils.FC;
import utils.TextureLoader;
import utils.VisualArea;

public class SkyElevatorBasket extends Entity<SkyElevatorBasket.SkyElevatorBasketData> implements ISpawnpoint, ISectorLeaver
{
    public static class SkyElevatorBasketData extends EntityData
    {
        /**
         * Returned as the vertical sector offset when the hero leaves through this basket.
         */
        @Attribute
        public final int distToMain;

        public SkyElevatorBasketData(@Element(name="position")Vector2 position, @Attribute(name="sid")long sid, @Attribute(name="distToMain") int distToMain)
        {
            super(position, sid);
            this.distToMain = distToMain;
        }

    }

    private class SkyElevatorRepresentation extends Representation
    {
        public SkyElevatorRepresentation()
        {
            visualArea = new VisualArea(new VisualArea.IPositionCallback(){
                @Override
                public float getY()
                {
                    return d.position.y;
                }

                @Override
                public float getX()
                {
                    return d.position.x;
                }
            }, 3, 3);
        }

        @Override
        public void drawFront(SpriteBatch sb, Camera c)
        {
            super.drawFront(sb, c);
        }

        private void drawBasket(SpriteBatch sb)
        {
            Vector2 pp;

            // The glow is drawn only while the action handler reports a highlight, with alpha
            // following its fade percentage.
            if (atch.isHighlighted())
            {
                sb.setColor(1, 1, 1, atch.getHighlightPercentage());
                pp = getPixelPositionTMP(d.position, -12.5f, -13, true, false);
                DrawUtils.draw(sb, glow, pp.x, pp.y);
                sb.setColor(Color.WHITE);
            }

            pp = getPixelPositionTMP(d.position, -8.5f, -8, true, false);
            DrawUtils.draw(sb, basket, pp.x, pp.y);
            // The grate shows only while waiting or opening at the bottom; Closing, Up and Down
            // draw the basket without it.
            if (state == State.Waiting || state == State.Opening) grate.draw(sb, pp.x + 7, pp.y + 11);
            float oy = 18f;
            // The strap length in pixels is dist*8 + 8, e.g. 88 with the basket 10 units below
            // topY, and it shrinks as update recomputes dist while the basket rises.
            pp = getPixelPositionTMP(d.position, -1, oy, true, false);
            // strap reaches from the basket up to the top of the map
            DrawUtils.drawStretched(sb, strap, pp.x, pp.y, 1, dist*8 + 8);
        }
        @Override
        public void draw(SpriteBatch sb, Camera c)
        {
            super.draw(sb, c);
            drawBasket(sb);
        }
        @Override
        public void update(float dTime)
        {
            super.update(dTime);
            // The animation is reselected every frame, playing the opening clip only in Opening
            // and the closed clip otherwise.
            grate.set(state == State.Opening ? "skyElevatorGrateOpening" : "skyElevatorGrateClosed");
            grate.update(dTime);
        }
        private final TextureRegion glow = TextureLoader.loadPacked("entities", "skyElevatorBasketGlow");
        private final TextureRegion basket = TextureLoader.loadPacked("entities", "skyElevatorBasket");
        private final TextureRegion strap = TextureLoader.loadPacked("entities", "skyElevatorStrap");
        private final Animator grate = new Animator();
    }

    public class SkyElevatorBasketActionToken implements IActor.IActionToken
    {
        public SkyElevatorBasketActionToken(SkyElevatorBasket source) { this.source = source; }
        /**
         * The basket can always be acted on, whatever its state.
         */
        @Override
        public boolean canBeActedOn() { return true; }
        public final SkyElevatorBasket source;
    }

    private enum State
    {
        Down,
        Up,
        Waiting,
        Opening,
        Closing
    }

    public SkyElevatorBasket(SkyElevatorBasketData d, Map map)
    {
        super(d, null);
        // topY lies two units above the map height; bottomY is the placed position, the floor the
        // basket returns to.
        topY = map.getHeight() + 2;
        bottomY = d.position.y;
        // dist starts as the full travel height and is refreshed in update.
        dist = topY - d.position.y;
        setRepresentation(new SkyElevatorRepresentation());
        // The top sensor sits at offset dist from the body, which is at topY while the basket is
        // at its placed position.
        Fixture topSensor = Box2DUtils.createCircleFixture(body, 0.1f, new Vector2(0, dist), 0, 0, FC.Neutral, new FC[]{FC.Hero}, true, null);
        SL.get(Simulator.class).getContactListener().
                addHandler(new FixtureFixtureContactHandler<Hero>(topSensor, Hero.class)
                {
                    @Override
                    public boolean removeMe()
                    {
                        // Never removed, so every later hero contact with the top sensor reassigns
                        // the basket.
                        return false;
                    }

                    @Override
                    public void onBegin(Contact c, Fixture a, Fixture b, Hero e)
                    {
                        super.onBegin(c, a, b, e);
                        e.setSkyElevatorBasket(SkyElevatorBasket.this);
                    }
                });

        // Action sensor of radius 1.5 around the basket center.
        Fixture sensor = Box2DUtils.createCircleFixture(body, 1.5f, new Vector2(), 0, 0, FC.Neutral, new FC[]{FC.Hero}, true, this);
        atch = SL.get(Simulator.class).getContactListener().addHandler(new SimpleActionTokenContactHandler(sensor, IActor.class, new SkyElevatorBasketActionToken(this)));
    }

    @Override
    public void update(float dTime)
    {
        super.update(dTime);
        atch.update(dTime);

        // Only Up and Down set a velocity; the other states keep whatever velocity the body
        // already has.
        switch (state)
        {
            case Up:
                body.setLinearVelocity(0, SPEED);
                break;
            case Down:
                body.setLinearVelocity(0, -SPEED);
                // Reaching or passing bottomY snaps the body back to it and stops it, removing
                // overshoot from a step of descent at 6 units per second (0.1 units at a 1/60 s
                // step).
                if (d.position.y <= bottomY)
                {
                    state = State.Waiting;
                    body.setLinearVelocity(0, 0);
                    body.setTransform(d.position.x, bottomY, 0);
                }
                break;
        }

        // Recomputed every frame so the strap drawn from the basket still reaches topY as the
        // basket moves.
        dist = topY - d.position.y;
    }

    @Override
    protected Body createBody(Vector2 position)
    {
        return Box2DUtils.createBody(position, BodyDef.BodyType.KinematicBody, 0, false);
    }

    @Override
    public boolean isDead()
    {
        return false;
    }

    @Override
    public SpawnInfo getSpawnInfo()
    {
        // The hero spawns at the basket's x but at topY, above the map, appearing instantly.
        return new SpawnInfo(new Vector2(d.position.x, topY), Hero.AppearType.Instantly, true);
    }

    public float getVelocityY() { return body.getLinearVelocity().y; }
    /**
     * Descent always restarts from topY: the body is teleported there before Down carries it back
     * to bottomY; with topY 22 and bottomY 5 the trip takes 17 / 6 ≈ 2.8 seconds.
     */
    public void moveDown() { body.setTransform(d.position.x, topY, 0); state = State.Down; }
    public void moveUp() { state = State.Up; }

    public void open() { state = State.Opening; }
    public void close() { state = State.Closing; }
    public void wait_() { state = State.Waiting; }

    public float getBasketPositionY() { return d.position.y; }
    /**
     * Waiting, Opening and Closing count as at the bottom; Up and Down do not.
     */
    public boolean isAtBottom() { if (state == State.Waiting || state == State.Closing || state == State.Opening) return true; return false; }
    public float getTopY() { return topY; }

    @Override
    public LeaveType getLeaveType()
    {
        return LeaveType.Instantly;
    }

    @Override
    public int getSectorDX()
    {
        return 0;
    }

    @Override
    public int getSectorDY()
    {
        // The vertical sector offset comes from the data; the horizontal offset is always 0.
        return d.distToMain;
    }

    @Override
    public Vector2 getLeavePosition()
    {
        // Returns the data's own position vector, not a copy.
        return d.position;
    }

    @Override
    public Direction4 getLeaveDirection()
    {
        return Direction4.Up;
    }
    @Override
    public boolean requiresHeroOnGround()
    {
        return false;
    }

    private static final float SPEED = 6;
    private float dist = 0;
    private final float topY;
    private final float bottomY;
    private State state = State.Waiting;
    private final SimpleActionTokenContactHandler atch;
}
