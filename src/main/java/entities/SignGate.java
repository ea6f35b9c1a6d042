/*
 * A gate that blocks the hero and can be opened once the sign it requires has been collected. A
 * three-state machine drives it. "closed" offers an action token through a thin sensor near the
 * gate's lower edge. "opening" runs for OPEN_TIME with smoke, camera shake and dust while the
 * kinematic body sinks. "open" snaps the body to its lowered position. The saved opened flag picks
 * the starting state, and the representation draws the moving gate and sign from the data position
 * and the fixed base from startPosition.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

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

public class SignGate extends Entity<SignGate.SignGateData>
{
    public static class SignGateData extends EntityData
    {
        /**
         * Checked against the save data before the gate can be acted on; the textures use it plus
         * one, so 0 selects "sign1" and "signGlow1".
         */
        @Attribute
        public final int requiredSign;

        public SignGateData(@Element(name="position") Vector2 position, @Attribute(name="sid") long sid, @Attribute(name="requiredSign") int requiredSign)
        {
            super(position, sid);
            this.requiredSign = requiredSign;
        }
    }

    private class SignGateRepresentation extends Representation
    {
        public SignGateRepresentation()
        {
            visualArea = new VisualArea(new VisualArea.IPositionCallback(){
                @Override public float getY(){ return d.position.y; }
                @Override public float getX(){ return d.position.x; }
            }, 3, 6);

            sign = TextureLoader.loadPacked("entities", "sign" + (d.requiredSign+1));
            signGlow = TextureLoader.loadPacked("entities", "signGlow" + (d.requiredSign+1));
        }

        @Override
        public void draw(SpriteBatch sb, Camera c)
        {
            super.draw(sb, c);

            // While opening, the gate sprite jitters by a random horizontal offset each frame.
            float shakeDX = sm.isActive("opening") ? MathUtils.randomFloat(-1, 1) : 0;

            Vector2 pp = getPixelPositionTMP(d.position, -11 + shakeDX, -31, false);
            DrawUtils.draw(sb, gate, pp.x, pp.y);

            DrawUtils.draw(sb, sign, pp.x-1, pp.y + 22);

            // The glow fades with the action handler's highlight only while closed; in the opening
            // and open states it is drawn at full alpha.
            float highlight = sm.isActive("closed") ? atch.getHighlightPercentage() : 1f;

            if (highlight > 0)
            {
                sb.setColor(1, 1, 1, highlight);
                DrawUtils.draw(sb, signGlow, pp.x - 1, pp.y + 22);
                // Resetting the batch color keeps later draws from inheriting the glow alpha.
                sb.setColor(Color.WHITE);
            }
        }
        @Override
        public void drawFront(SpriteBatch sb, Camera c)
        {
            super.drawFront(sb, c);
            // The base is anchored to startPosition rather than the moving data position, so it
            // stays in place and in front while the gate sinks.
            Vector2 pp = getPixelPositionTMP(startPosition, -11, -34, false);
            DrawUtils.draw(sb, base, pp.x, pp.y);
        }
        @Override
        public void update(float dTime)
        {
            super.update(dTime);
        }
        private final TextureRegion gate = TextureLoader.loadPacked("entities", "stoneGate");
        private final TextureRegion base = TextureLoader.loadPacked("entities", "stoneGateBase");
        private final TextureRegion sign;
        private final TextureRegion signGlow;
    }
    public class SignGateActionToken implements IActor.IActionToken
    {
        public SignGateActionToken(SignGate source)
        {
            this.source = source;
        }

        @Override
        public boolean canBeActedOn()
        {
            // Acting is allowed only while closed and once the save data records the required
            // sign, so an opening or open gate cannot be triggered again.
            if (sm.isActive("closed") && SaveManager.isSignCollected(d.requiredSign))
                return true;
            else
                return false;
        }

        public final SignGate source;
    }

    public SignGate(SignGateData d)
    {
        super(d, null);
        startPosition.set(d.position);
        // endPosition lies HEIGHT (7 units) straight below the start; the sinking velocity and
        // moveToOpenPosition both aim for it.
        endPosition.set(d.position.x, d.position.y - HEIGHT);
        setRepresentation(new SignGateRepresentation());
        // Solid block that collides with the hero.
        Box2DUtils.createPolygonFixture(body, WIDTH, HEIGHT, new Vector2(), 0, 0, FC.Neutral, new FC[]{FC.Hero}, false, this);
        // Sensor slightly wider than the gate and 0.1 tall, three units below the center,
        // detecting the hero near the gate's lower edge for the action-token handler.
        Fixture sensor = Box2DUtils.createPolygonFixture(body, WIDTH+1.3f, 0.1f, new Vector2(0, -3), 0, 0, FC.Neutral, new FC[]{FC.Hero}, true, this);
        atch = SL.get(Simulator.class).getContactListener().addHandler(new SimpleActionTokenContactHandler(sensor, IActor.class, new SignGateActionToken(this)));
        sm.addState("closed", new StateMachine.BaseState());
        // Timed state that switches to "open" once OPEN_TIME has elapsed.
        sm.addState("opening", new StateMachine.TimedState(OPEN_TIME, "open"){
            @Override
            public void onEnter(){
                SL.get(ParticleManager.class).add("stoneGateSmoke1", d.position.x, d.position.y - 3.3f);
                Camera.shakeCamera(5.5f, 1.5f, 0.5f, 0.7f);
            }
            @Override
            public String onUpdate(float dTime)
            {
                float per = percentageFinished();
                // the gate only starts sinking in the second half of the opening time
                if (per > 0.5f)
                    body.setLinearVelocity(0, -(startPosition.y - endPosition.y)/2.5f);
                else
                    body.setLinearVelocity(0, 0);
                // The threshold rises from 0 at halfway to 1 at the end (0.5 at per 0.75), so
                // fewer random draws pass it and dust thins as the gate finishes; before halfway
                // it is negative.
                if (MathUtils.randomFloat() > (per - 0.5f) * 2)
                {
                    boolean right = MathUtils.randomBool();
                    float x = d.position.x + (right ? MathUtils.randomFloat(0, 1) : -MathUtils.randomFloat(0, 1));
                    // Dust starts 3.5 above the current position and is spread downward over the
                    // remaining distance to endPosition.
                    float y = d.position.y + 3.5f - MathUtils.randomFloat() * (d.position.y - endPosition.y);
                    SL.get(ParticleManager.class).add("stoneGate1", x, y, right ? (float) Math.PI : 0);
                }


                return null;
            }
        });
        sm.addState("open", new StateMachine.BaseState(){
            @Override
            public void onEnter()
            {
                // Snapping to endPosition and stopping makes the final position independent of how
                // far the velocity carried the body, and lowers a gate restored as already open.
                moveToOpenPosition();
            }
        });
        // The saved flag is keyed by sid; an opened gate starts in "open" and goes straight to the
        // lowered position without effects.
        if (SaveManager.isSignGateOpened(d.sid))
            sm.setState("open");
        else
            sm.setState("closed");
    }

    @Override
    protected Body createBody(Vector2 position)
    {
        // Kinematic, so it moves only by the velocity and transforms set here and is not pushed by
        // the hero.
        return Box2DUtils.createBody(position, BodyDef.BodyType.KinematicBody);
    }


    @Override
    public void update(float dTime)
    {
        super.update(dTime);
        // The state machine advances only here, so the timed opening needs update to run every
        // frame.
        sm.update(dTime);
        atch.update(dTime);
    }
    @Override
    public void destroy(boolean silent)
    {
        super.destroy(silent);
    }
    @Override
    public boolean isDead()
    {
        return false;
    }
    @Override
    public int getZ()
    {
        return 10;
    }


    /**
     * Silent opening skips the effects and goes straight to the lowered state; otherwise the timed
     * opening runs.
     */
    public void open (boolean silently)
    {
        if (silently)
            sm.setState("open");
        else
            sm.setState("opening");
    }
    private void moveToOpenPosition()
    {
        body.setTransform(endPosition, 0);
        body.setLinearVelocity(0, 0);
    }

    private static final float OPEN_TIME = 5f;
    private final StateMachine sm = new StateMachine();
    private final Vector2 startPosition = new Vector2();
    private final Vector2 endPosition = new Vector2();
    private static final float HEIGHT = 7;
    private static final float WIDTH = 2;
    private final ActionTokenContactHandler atch;
}
