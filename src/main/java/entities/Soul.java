/*
 * A small kinematic entity flies toward an ISoulTarget each frame. Once it is within 0.2 units, it
 * waits on a timer, calls the target's changeTo with the hero and itself, and then reports itself
 * dead. When the target is the hero, its speed depends on distance; otherwise it flies at a
 * constant SPEED. Unless it was created with death, it drags a powder particle effect that is
 * removed as soon as it stops being Alive. Control input is ignored, and the camera follows it by
 * velocity, zooming in by one step when the target is a WormHole.
 */
package entities;

import camera.Camera;
import camera.ICenterOfAttention;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import control.IControllable;

import entities.hero.Hero;

import particles.ParticleManager;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.FC;
import utils.SpriteSheet;
import utils.Timer;
import utils.VisualArea;

/**
 * Flies towards a target and hands over to it on arrival
 */
public class Soul extends Entity<Soul.SoulData> implements IControllable, ICenterOfAttention {

    //////////////////////////////////////////////////////////////////
    // Inner Classes
    //////////////////////////////////////////////////////////////////

    private class SoulRepresentation extends Entity.Representation{

        public SoulRepresentation() {
            this.visualArea = new VisualArea(new VisualArea.IPositionCallback() {
                @Override
                public float getY() {
                    return d.position.y;
                }

                @Override
                public float getX() {
                    return d.position.x;
                }
            }, 0.1f, 0.1f);
        }

        @Override
        public void drawFront(SpriteBatch sb, Camera c) {
            super.drawFront(sb, c);
            getPixelPositionTMP(d.position, 0, 0, false);
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
            // Advances the sprite sheet's animation timing.
            main.update(dTime);
        }

        private final SpriteSheet main = new SpriteSheet("entities", "soul", 1, new int[]{1}, new float[]{1}, new boolean[]{true}, 1, 1);
    }

    /**
     * Alive means still flying, Vanishing means waiting out the timer at the target, and Vanished
     * makes isDead return true.
     */
    private enum State{
        Alive,
        Vanishing,
        Vanished
    }

    public static class SoulData extends EntityData {

        /**
         * When false, the constructor attaches the powder particle trail.
         */
        private boolean withDeath = false;

        public SoulData(Vector2 position, boolean withDeath, long sid) {
            super(position, sid);
            this.withDeath = withDeath;
        }
    }

    /**
     * getPosition is read every frame, so the target may move. changeTo is called exactly once,
     * when the vanish timer finishes.
     */
    public interface ISoulTarget{
        Vector2 getPosition();
        void changeTo(Hero h, Soul s);
    }

    //////////////////////////////////////////////////////////////////
    // Members
    //////////////////////////////////////////////////////////////////

    private State state = State.Alive;
    private final Hero h;
    private final ParticleEffect powder;
    /**
     * True when the soul is returning to the hero; this switches on the distance-based speed and
     * the shorter vanish time.
     */
    private boolean ret;
    private final ISoulTarget target;

    private final Timer vanishTimer;

    private static final float SPEED = 10;

    //////////////////////////////////////////////////////////////////
    // Methods
    //////////////////////////////////////////////////////////////////

    public Soul(SoulData d, Hero h, ISoulTarget target){
        super(d, null);
        this.setRepresentation(new SoulRepresentation());
        this.target = target;
        this.h = h;
        ret = target instanceof Hero ? true : false;
        // The soul waits 1 after arriving when returning to the hero, and 2 for other targets.
        vanishTimer = new Timer(ret ? 1 : 2);

        // A tiny circle of radius 0.1, matching the visual area size.
        Box2DUtils.createCircleFixture(body, 0.1f, 0, 0, FC.Enemy, new FC[]{}, true, this);

        if(!d.withDeath)
            powder = SL.get(ParticleManager.class).add("soulPowder1", d.position.x, d.position.y, new ParticleManager.RemoveChecker() {
                @Override
                public boolean shouldRemove() {
                    // The effect is removed as soon as the soul starts vanishing.
                    if(state != State.Alive)
                        return true;
                    return false;
                }}, new ParticleManager.PauseChecker() {
                @Override
                public boolean isPaused() {
                    return false;
                }
            });
        else
            powder = null;
    }

    @Override
    protected Body createBody(Vector2 position) {
        // Kinematic, because update places it directly with setTransform.
        return Box2DUtils.createBody(position, BodyDef.BodyType.KinematicBody, 0, true);
    }

    @Override
    public boolean isDead() {
        if(state == State.Vanished)
            return true;
        return false;
    }

    @Override
    public Vector2 getCenterPosition() {
        return d.position;
    }

    @Override
    public void update(float dTime) {
        super.update(dTime);

        // The position is multiplied by 8 to put the particle effect in its pixel coordinates.
        if(powder != null)
            powder.setPosition(d.position.x * 8, d.position.y * 8);

        Vector2 targetPos = target.getPosition();
        // The state check makes the switch to Vanishing happen once. If the target later moves
        // more than 0.2 away, the else branch resumes moving the soul.
        if(d.position.dst(targetPos) < 0.2f && state == State.Alive){
            state = State.Vanishing;
            if(target instanceof WormHole){
                Camera.shakeCamera(3, 3, 0.66f, 0.66f);
            }
        }else{
            float dir = (float) Math.atan2(targetPos.y - d.position.y, targetPos.x - d.position.x);
            float speed = SPEED;
            if(ret){
                float dist = (float) Math.sqrt(Math.pow(targetPos.y - d.position.y, 2) + Math.pow(targetPos.x - d.position.x, 2));
                // Speed is SPEED*dist/3, kept between 20 and 60. For example, a distance of 9
                // gives 30, a distance of 1 gives 3.3 raised to 20, and a distance of 30 gives 100
                // capped to 60.
                speed = SPEED * (dist/3);
                speed = Math.min(SPEED * 6, speed);
                speed = Math.max(SPEED * 2, speed);
            }
            // Steps speed*dTime along the angle toward the target.
            Vector2 position = new Vector2(d.position).add((float) Math.cos(dir) * speed * dTime, (float) Math.sin(dir) * speed * dTime);
            body.setTransform(position, 0);
        }

        if(state == State.Vanishing){
            vanishTimer.update(dTime);
            if(vanishTimer.isFinished()){
                // The handover happens after the timer and before the state becomes Vanished, so
                // the target acts while the soul is still alive.
                target.changeTo(h, this);
                state = State.Vanished;
            }
        }
    }

    @Override
    public void left(boolean on) { }

    @Override
    public void right(boolean on) { }

    @Override
    public void actionA(boolean on) { }

    @Override
    public void actionB(boolean b) { }

    @Override
    public void onControlStart() { }

    @Override
    public void onControlEnd() { }

    @Override
    public Vector2 getVelocity() {
        return body.getLinearVelocity();
    }

    @Override
    public CameraStyle getCameraStyle() {
        return CameraStyle.VelocityBased;
    }

    public boolean withDeath(){
        return d.withDeath;
    }

    @Override
    public float getZoomOffset() {
        // Zooms in one step when the soul flies into a WormHole.
        return target instanceof WormHole ? -1 : 0;
    }

    @Override
    public float getZoomMultiplicator() {
        return 1;
    }
}
