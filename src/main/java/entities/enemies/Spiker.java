/*
 * A walking enemy that rides a rail back and forth in a pulsing gait, stops and arms itself while
 * a hero or worm is within a circular sensor, and hurts heroes that touch its body. The
 * constructor builds the body fixtures and registers contact handlers with the simulator's contact
 * listener; those handlers only set state (enemyNear, the side-probe contacts) that update reads
 * each step. update runs the stop and resume cycle with armedTimer, advances the speed wave and
 * heading, and eases rot toward the slope angle. moveXOnRail turns speed and facing into rail
 * velocity, and the representation reads isMoving and rot to pick and tilt the animation.
 */
package entities.enemies;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;
import entities.IHitCB;
import entities.Worm;
import entities.advancedWalker.AdvancedWalker;
import entities.chunks.CircularChunk;
import entities.factories.EntityAssembler;
import entities.hero.Hero;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import physics.BeginEndContactHandler;
import physics.FixtureFixtureContactHandler;
import physics.FixtureGroundContactHandler;
import physics.Simulator;

import rail.RailCart;

import servicelocator.SL;

import utils.Animator;
import utils.Box2DUtils;
import utils.FC;
import utils.Timer;
import utils.VisualArea;

public class Spiker extends AdvancedWalker<Spiker.SpikerData> {
    /**
     * facingRight is read at spawn and then overwritten by update as the spiker turns, so the data
     * object holds the current heading.
     */
    public static class SpikerData extends AdvancedWalker.AdvancedWalkerData {
        @Attribute private boolean facingRight;

        public SpikerData(@Element(name = "position") Vector2 position,
                          @Attribute(name = "facingRight") boolean facingRight,
                          @Attribute(name = "sid") long sid) {
            super(position, sid);
            this.facingRight = facingRight;
        }
    }

    private class SpikerRepresentation extends Entity.Representation {
        private final Animator animator = new Animator();

        {
            // The callbacks read the live position rather than a copy, so the 1 by 1 visual area
            // follows the spiker as it walks.
            visualArea = new VisualArea(new VisualArea.IPositionCallback() {
                @Override
                public float getY() {
                    return d.position.y;
                }

                @Override
                public float getX() {
                    return d.position.x;
                }
            }, 1, 1);
        }

        @Override
        public void draw(SpriteBatch sb, Camera c) {
            super.draw(sb, c);
            // The 8,8 offsets and the outer rot make the sprite turn with the slope tilt computed
            // in update.
            Vector2 pp = getPixelPositionTMP(d.position, 8, 8, false);
            animator.draw(sb, pp.x, pp.y, rot);
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
            // isMoving is false from the moment an enemy enters the sensor until armedTimer
            // finishes after it leaves.
            if (isMoving) {
                animator.set("spikerMoving");
            } else {
                animator.set("spikerArmed");
            }
        }
    }

    /**
     * Set only in update; every contact handler's removeMe returns it, so all of them detach from
     * the listener once it turns true.
     */
    private boolean dead = false;

    /**
     * leftCH and rightCH report ground touching the small side probes; heroCH and wormCH share one
     * circular sensor and together decide enemyNear.
     */
    private final BeginEndContactHandler leftCH, rightCH, heroCH, wormCH;

    /**
     * speed is a factor in [0, 1]; accumulator is the time fed into its sine wave and restarts at
     * 0 each time the spiker stops.
     */
    private float speed = 0;
    private float accumulator = 0;

    private float rot = 0;
    private final Fixture main;

    private boolean isLaunched;
    private boolean isMoving = true;

    /**
     * enemyNear stays true while any hero or worm is inside the sensor; armedTimer counts the time
     * since it went false.
     */
    private boolean enemyNear = false;
    private final Timer armedTimer = new Timer(1);

    public Spiker(SpikerData d) {
        super(d, null , new Vector2(0, -0.555f), RailCart.EndBehaviour.Stop);
        setRepresentation(new SpikerRepresentation());

        main = Box2DUtils.createWalkerFixture(body, 1.6f, 1.1f, 160, 0, FC.Enemy, new FC[]{
                FC.Solid, FC.Hero, FC.Worm
        }, false, this);
        SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<IHitCB>(main, IHitCB.class) {
            @Override
            public boolean removeMe() {
                return dead;
            }

            @Override
            public void onBegin(Contact c, Fixture fixtureA, Fixture fixtureB, IHitCB e) {
                super.onBegin(c, fixtureA, fixtureB, e);
                // Deals 5 with the spiker's position as the hit origin, passed as a new vector so
                // later movement doesn't change it.
                if (e.canBeHit()) {
                    Entity entity = e.getEntity();
                    if (entity instanceof Hero) {
                        e.hit(new Vector2(d.position.x, d.position.y), 5);
                    } else if (entity instanceof Worm) {
                    }
                }
            }
        });
        // Two 0.1 by 0.1 probes at x -0.8 and 0.8, 0.45 up, meeting only Solid; a wall at one side
        // makes update turn toward the other.
        leftCH = SL.get(Simulator.class).getContactListener().addHandler(
                new FixtureGroundContactHandler(Box2DUtils.createPolygonFixture(body, 0.1f, 0.1f, new Vector2(-0.8f, 0.45f), 0, 0, FC.Enemy, new FC[]{
                        FC.Solid
                }, true, null)) {
                    @Override
                    public boolean removeMe() {
                        return dead;
                    }
               }
        );
        rightCH = SL.get(Simulator.class).getContactListener().addHandler(
                new FixtureGroundContactHandler(Box2DUtils.createPolygonFixture(body, 0.1f, 0.1f, new Vector2(0.8f, 0.45f), 0, 0, FC.Enemy, new FC[]{
                        FC.Solid
                }, true, null)) {
                    @Override
                    public boolean removeMe() {
                        return dead;
                    }
               }
        );

        // Radius 4 sensor meeting heroes and worms, shared by both handlers below.
        Fixture sensor = Box2DUtils.createCircleFixture(body, 4f, 0, 0, FC.Enemy, new FC[]{FC.Hero, FC.Worm}, true, this);
        heroCH = SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<Hero>(sensor, Hero.class) {
                @Override
                public boolean removeMe() {
                    return dead;
                }

                @Override
                public void onBegin(Contact c, Fixture fixtureA, Fixture fixtureB, Hero e) {
                    super.onBegin(c, fixtureA, fixtureB, e);
                    enemyNear = true;
                }

                @Override
                public void onEnd(Contact c, Fixture fixtureA, Fixture fixtureB, Hero e) {
                    super.onEnd(c, fixtureA, fixtureB, e);
                    // isHitting here is this hero handler's own state, so the flag clears only
                    // when neither heroes nor worms remain in the sensor; wormCH is read only in
                    // callbacks that fire after the constructor has assigned it.
                    if (!isHitting() && !wormCH.isHitting()) {
                        enemyNear = false;
                    }
                }
            }
        );
        wormCH = SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<Worm>(sensor, Worm.class) {
                @Override
                public boolean removeMe() {
                    return dead;
                }

                @Override
                public void onBegin(Contact c, Fixture fixtureA, Fixture fixtureB, Worm e) {
                    super.onBegin(c, fixtureA, fixtureB, e);
                    enemyNear = true;
                }

                @Override
                public void onEnd(Contact c, Fixture fixtureA, Fixture fixtureB, Worm e) {
                    super.onEnd(c, fixtureA, fixtureB, e);
                    // Mirror of the hero handler: one kind leaving while the other stays keeps the
                    // spiker armed.
                    if (!isHitting() && !heroCH.isHitting()) {
                        enemyNear = false;
                    }
                }
            }
        );
    }

    @Override
    public void update(float dTime) {
        super.update(dTime);
        if (isLaunched) {
            SL.get(EntityAssembler.class).assemble(new CircularChunk.CircularChunkData(new Vector2(d.position.x, d.position.y),
                    new Vector2(0, 5), 10, "spikerChunk", 0.6f, new FC[]{FC.WormCollider},
                    rot, true, 1.2f, CircularChunk.MoveZ.ComeToFront));
            isLaunched = false;
            dead = true;
        } else {
            // Stopping happens once per approach: the first step with enemyNear zeroes the gait,
            // emits the stomp effect and restarts armedTimer; later steps while near change
            // nothing.
            if (enemyNear) {
                if (isMoving) {
                    isMoving = false;
                    speed = 0;
                    accumulator = 0;
                    // The effect point lies 0.3 along angle rot - π/2, under the spiker in its
                    // tilted frame; at rot = 0 it is (x, y - 0.3).
                    float px = d.position.x + (float)Math.cos(rot - Math.PI/2) * 0.3f;
                    float py = d.position.y + (float)Math.sin(rot - Math.PI/2) * 0.3f;
                    SL.get(ParticleManager.class).add("spikerStomp1", px, py, rot);
                    armedTimer.reset();
                }
            } else {
                // The timer advances only while no enemy is near and is reset only on stopping, so
                // re-entering the sensor before it finishes keeps the spiker still.
                armedTimer.update(dTime);
                if (armedTimer.isFinished()) {
                    isMoving = true;
                }
            }

            if (isMoving) {
                accumulator += dTime;
                // Maps sine into [0, 1] with period π/2 ≈ 1.57: accumulator 0 gives 0.5, π/8 ≈
                // 0.39 gives 1, 3π/8 gives 0, so the walk surges and pauses.
                speed = (float) ((Math.sin(accumulator * 4) + 1) / 2);

                // Order matters: the left probe wins over the right, and a rail edge flips the
                // heading only when neither probe touches.
                if (leftCH.isHitting()) {
                    d.facingRight = true;
                } else if (rightCH.isHitting()) {
                    d.facingRight = false;
                } else if (rc.isAtEdge()){
                    d.facingRight = !d.facingRight;
                }

                float desRot = 0;

                // Target tilt is ±π/4 on slopes and 0 on flat ground or when off the rail.
                if (rc.isAttached()) {
                    if (rc.getGroundType() == RailCart.GroundType.RightSlope) {
                        desRot = (float) (-Math.PI / 4);
                    } else if (rc.getGroundType() == RailCart.GroundType.LeftSlope) {
                        desRot = (float) (Math.PI / 4);
                    }
                }

                float diff = Math.abs(rot - desRot);

                // The step is proportional to the remaining gap, so rot closes in exponentially;
                // from 0 toward π/4 ≈ 0.785 with dTime 1/60 the first step is 0.785 × 0.1 ≈ 0.079.
                if (rot < desRot) {
                    rot += dTime * diff * 6;
                } else if (rot > desRot) {
                    rot -= dTime * diff * 6;
                }

                while (rot > Math.PI) rot -= Math.PI;
                while (rot < -Math.PI) rot += Math.PI;
            }
        }
    }

    /**
     * Together with canEnterRail returning true, the spiker joins rails and never leaves them; off
     * a rail it keeps its vertical velocity and has no horizontal control.
     */
    @Override
    protected boolean shouldLeaveRail() {
        return false;
    }

    @Override
    protected float moveY(float dTime, float oldVy) {
        return oldVy;
    }

    @Override
    protected float moveXInAir(float dTime, float oldVx) {
        return 0;
    }

    /**
     * Peaks at 2.5 when speed is 1, signed by facingRight, and is 0 while armed.
     */
    @Override
    protected float moveXOnRail() {
        if (isMoving) {
            if (d.facingRight) {
                return 2.5f * speed;
            } else {
                return -2.5f * speed;
            }
        } else {
            return 0;
        }
    }

    @Override
    public boolean isDead() {
        return dead;
    }

    @Override
    protected boolean canEnterRail() {
        return true;
    }
}
