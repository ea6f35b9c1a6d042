/*
 * Links a trigger entity to a triggerable one in two clicks and then assembles a connection entity
 * at the second click's position. The pending trigger and triggerable data are shown on screen
 * between the clicks.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.Entity;
import entities.EntityManager;
import entities.factories.EntityAssembler;
import entities.trigger.Connection;
import entities.trigger.ITrigger;
import entities.trigger.ITriggerData;
import entities.trigger.ITriggerable;
import entities.trigger.ITriggerableData;

import java.util.List;

import servicelocator.SL;

import utils.Screen;

public class ConnectionMode extends DefaultPlacingMode {
    public ConnectionMode(int key) {
        super("Connection", key, Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
    }

    @Override
    public Screen handleClick(Camera c) {
        // first click picks the trigger, second click the triggerable and creates the connection
        if (t == null) {
            // Only the first trigger among the entities at the cursor is used. If there is none, t
            // stays null and the next click is again treated as a first click.
            List<Entity<?>> l = SL.get(EntityManager.class).getAt_(curPos);
            for (Entity<?> e : l) {
                if (e instanceof ITrigger) {
                    t = (ITriggerData) e.getData();
                    break;
                }
            }
        } else {
            List<Entity<?>> l = SL.get(EntityManager.class).getAt_(curPos);
            for (Entity<?> e : l) {
                if (e instanceof ITriggerable) {
                    ta = (ITriggerableData) e.getData();
                    break;
                }
            }

            // If no triggerable is under the second click, nothing is created, but the pending
            // trigger is still dropped.
            if (ta != null) create();

            t = null;
            ta = null;
        }
        return null;
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "Trigger", t);
        text(sb, "Triggerable", ta);
    }

    @Override
    protected void create() {
        SL.get(EntityAssembler.class).assemble( new Connection.ConnectionData(curPos, ta, t, 0));
    }

    /**
     * t is non-null only between the first and second clicks; ta is set and cleared within a
     * single click.
     */
    private ITriggerData t;
    private ITriggerableData ta;

}
