/*
 * A stone gate blocks the hero until every Sliver entity in the level is collected, then slides
 * down into the ground. It has a static body carrying a thin trigger fixture and a separate
 * kinematic body carrying the blocking slab. A state machine moves it from "closed" through the
 * timed "opening" to "open", and the save data picks the starting state. Each update recomputes
 * whether all slivers are collected, which the action token reads, then advances the state machine
 * and the contact handler. Drawing shows the sliding gate with one knob per sliver, lit once that
 * sliver is collected, and a fixed base drawn in front.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import persistence.player.SaveManager;

import physics.ActionTokenContactHandler;
import physics.SimpleActionTokenContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MathUtils;
import utils.StateMachine;
import utils.TextureLoader;
import utils.VisualArea;

/**
 * Can be acted on once the Hero has collected all slivers
 */
public class SliverGate extends Entity<SliverGate.SliverGateData>{

    //////////////////////////////////////////////////////////////////
    // Inner Classes
    //////////////////////////////////////////////////////////////////

    public static class SliverGateData extends EntityData{

        /**
         * The Simple XML annotations bind these parameters to the "position" element and the "sid"
         * attribute when the entity is loaded.
         */
        public SliverGateData(@Element(name = "position") Vector2 position, @Attribute(name = "sid") long sid) {
            super(position, sid);
        }
    }

    public class SliverGateActionToken implements IActor.IActionToken{

        public final SliverGate source;

        public SliverGateActionToken(SliverGate source){
            this.source = source;
        }

        @Override
        public boolean canBeActedOn() {
            // Only a closed gate whose slivers are all collected accepts the action, so a gate
            // that is already opening or open cannot be triggered again; the flag reflects the
            // most recent update.
            if(sm.isActive("closed") && allSliversCollected)
                return true;
            return false;
        }
    }

    private class SliverGateRepresentation extends Entity.Representation{

        public SliverGateRepresentation() {
            this.visualArea = new VisualArea(new VisualArea.IPositionCallback() {
                @Override
                public float getY() {
                    return d.position.y;
                }

                @Override
                public float getX() {
                    return d.position.x;
                }
            }, 3f, 6f);
        }

        @Override
        public void draw(SpriteBatch sb, Camera c) {
            super.draw(sb, c);
            // While opening, a fresh random value between -1 and 1 is added to the x offset every
            // frame, which makes the gate jitter.
            float shakeDX = sm.isActive("opening") ? MathUtils.randomFloat(-1, 1) : 0;
            // The gate is drawn from the moving body's position, so it follows the slab as it
            // sinks.
            Vector2 pp = getPixelPositionTMP(movingBody.getPosition(), -11+shakeDX, -31, false);
            DrawUtils.draw(sb, gate, pp.x, pp.y);
            int i = 0;
            for(Sliver s : slivers){
                // Knobs form two columns: sliver i goes to column i%2 and row i/2, with rows 6
                // apart downwards; for example the fifth sliver (i=4) lands in column 0, row 2, at
                // y offset 45-12=33.
                int ix = i%2;
                int iy = i/2;
                DrawUtils.draw(sb, knob, pp.x + 6 + ix*6, pp.y + 45 - iy*6);
                if(s.isCollected())
                    DrawUtils.draw(sb, knobGlow, pp.x + 6 + ix*6 - 3, pp.y + 45 - iy*6 - 3);
                i++;
            }
        }

        @Override
        public void drawFront(SpriteBatch sb, Camera c) {
            super.drawFront(sb, c);
            // The base uses startPosition rather than the body, so it stays put and is drawn in
            // the front layer while the gate sinks.
            Vector2 pp = getPixelPositionTMP(startPosition, -11, -34, false);
            DrawUtils.draw(sb, base, pp.x, pp.y);
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
        }

        private final TextureRegion gate = TextureLoader.loadPacked("entities", "stoneGate");
        private final TextureRegion base = TextureLoader.loadPacked("entities", "stoneGateBase");
        private final TextureRegion knob = TextureLoader.loadPacked("entities", "sliverGateKnob");
        private final TextureRegion knobGlow = TextureLoader.loadPacked("entities", "sliverGateKnobGlow");
    }

    //////////////////////////////////////////////////////////////////
    // Members
    //////////////////////////////////////////////////////////////////

    private final ActionTokenContactHandler atch;
    /**
     * Stays null until the first update fills it, so a null value means the slivers have not been
     * gathered yet.
     */
    private List<Sliver> slivers = null;
    private boolean allSliversCollected = false;

    /**
     * This is a second body, separate from the static entity body; opening moves only this one.
     */
    private final Body movingBody;
    private final StateMachine sm = new StateMachine();
    private final Vector2 startPosition = new Vector2();
    /**
     * Set HEIGHT below the start position, so when fully open the slab's top is at the gate's
     * original centre.
     */
    private final Vector2 endPosition = new Vector2();

    /**
     * The opening lasts OPEN_TIME; the slab moves only during its second half.
     */
    private static final float OPEN_TIME = 5f;
    private static final float HEIGHT = 7f;
    private static final float WIDTH = 2f;

    //////////////////////////////////////////////////////////////////
    // Methods
    //////////////////////////////////////////////////////////////////

    public SliverGate(SliverGateData d) {
        super(d, null);
        startPosition.set(d.position);
        endPosition.set(d.position.x, d.position.y - HEIGHT);
        this.setRepresentation(new SliverGateRepresentation());

        movingBody = Box2DUtils.createBody(d.position, BodyDef.BodyType.KinematicBody);
        // The blocking slab is WIDTH by HEIGHT, centred on the moving body, and reacts to the Hero
        // category.
        Box2DUtils.createPolygonFixture(movingBody, WIDTH, HEIGHT, new Vector2(), 0, 0, FC.Neutral, new FC[]{FC.Hero}, false, this);
        // A 3.3 by 0.1 strip on the static body, 3 units below the centre, serves as the trigger
        // area for the action token.
        Fixture fHero = Box2DUtils.createPolygonFixture(body, 3.3f, 0.1f, new Vector2(0, -3), 0, 0, FC.Neutral, new FC[]{FC.Hero}, true, this);
        // Actors touching the trigger strip are offered a SliverGateActionToken; the handler is
        // kept so update can advance it every frame.
        atch = SL.get(Simulator.class).getContactListener().addHandler(new SimpleActionTokenContactHandler(fHero, IActor.class, new SliverGateActionToken(this)));

        sm.addState("closed", new StateMachine.BaseState() {
            @Override
            public String update(float dTime) {
                super.update(dTime);
                // do nothing
                return null;
            }
        });
        // After OPEN_TIME this timed state switches to "open" by itself.
        sm.addState("opening", new StateMachine.TimedState(OPEN_TIME, "open") {
            @Override
            public void onEnter() {
                SL.get(ParticleManager.class).add("stoneGateSmoke1", d.position.x, d.position.y - 3.3f);
                Camera.shakeCamera(5.5f, 1.5f, 0.5f, 0.7f);
            }

            @Override
            public String onUpdate(float dTime) {
                float per = percentageFinished();
                // For the first half the gate only shakes and smokes. For the second half it
                // descends at (7)/(5/2) = 2.8 units per second, covering HEIGHT in the remaining
                // 2.5.
                if(per > 0.5f)
                    movingBody.setLinearVelocity(0, -(startPosition.y - endPosition.y)/(OPEN_TIME/2f));
                else
                    movingBody.setLinearVelocity(0, 0);

                // The threshold (per-0.5)*2 is negative for the first half, 0.5 at per 0.75 and 1
                // at the end, so dust spawns less often as the gate sinks.
                if(MathUtils.randomFloat() > (per - 0.5f) * 2){
                    boolean right = MathUtils.randomBool();
                    // Dust appears within one unit left or right of centre and is angled PI on the
                    // right side and 0 on the left.
                    float x = d.position.x + (right ? MathUtils.randomFloat(0, 1) : -MathUtils.randomFloat(0, 1));
                    // Because d.position.y - endPosition.y equals HEIGHT, y ranges from 3.5 above
                    // to 3.5 below the centre.
                    float y = d.position.y + 3.5f - MathUtils.randomFloat()*(d.position.y - endPosition.y);
                    SL.get(ParticleManager.class).add("stoneGate1", x, y, right ? (float) Math.PI : 0);
                }
                return null;
            }
        });
        sm.addState("open", new StateMachine.BaseState(){
            @Override
            public void onEnter() {
                // Entering "open" snaps the slab to its end position and stops it, so a finished
                // animation, a silent open and a loaded save all leave it in the same place.
                moveToOpenPosition();
            }
        });

        // A gate recorded as opened starts in "open", which moves the slab down at once.
        if(SaveManager.isSliverGateOpened(d.sid))
            sm.setState("open");
        else
            sm.setState("closed");
    }

    @Override
    public void update(float dTime) {
        super.update(dTime);

        // Every Sliver in the EntityManager is gathered once, on the first update.
        if(slivers == null){
            slivers = new ArrayList<Sliver>();
            List<Entity<?>> entities = SL.get(EntityManager.class).getAll_();
            for(Entity<?> e : entities)
                if(e instanceof Sliver)
                    slivers.add((Sliver)e);
        }

        // The flag starts true and is recomputed each frame; any uncollected sliver clears it, and
        // an empty sliver list leaves it true.
        allSliversCollected = true;
        for(Sliver s : slivers)
            if(!s.isCollected())
                allSliversCollected = false;

        // Runs after the flag is computed, so the state machine and the token see this frame's
        // value.
        sm.update(dTime);
        atch.update(dTime);
    }

    @Override
    protected Body createBody(Vector2 position) {
        return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
    }

    @Override
    public void destroy(boolean silent) {
        super.destroy(silent);
    }

    @Override
    public boolean isDead() {
        return false;
    }

    @Override
    public int getZ() {
        return 10;
    }

    /**
     * The silent path skips the smoke, camera shake and animation and goes straight to the open
     * position.
     */
    public void open(boolean silently){
        if(silently)
            sm.setState("open");
        else
            sm.setState("opening");
    }

    private void moveToOpenPosition(){
        movingBody.setTransform(endPosition, 0);
        movingBody.setLinearVelocity(0, 0);
    }

    public boolean isOpened(){
        return sm.isActive("open");
    }
}
