package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import entities.trigger.Connection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import utils.VisualArea;

/**
 * This class will manage all the entities of the current game state (i.e. of the current stage the player is currently
 * playing).
 * <p>
 * One tick process in a gamestate:
 * <li> tick() adds all deferred entities
 * <li> update() updates all entities and removes the dead ones
 */
public class EntityManager {
    /**
     * The entity is held back until the next tick(), so get(sid) and the draw/update loops do not
     * see it yet. This call never touches the live list, so it can be made while that list is
     * being iterated.
     */
    public void addDeferred(Entity<?> e) {
        deferred.add(e);
    }

    /**
     * Only marks the entity. It is destroyed non-silently at the next update(), and only if it is
     * in the live list by then.
     */
    public void destroy_(Entity<?> e) {
        toDestroy.add(e);
    }

    /**
     * Removes the entity from the list by shifting later elements, so a caller looping by index
     * must step back one.
     */
    private void destroy(Entity<?> e, boolean silent) {
        e.destroy(silent);
        entities.remove(e);
        IDMap.remove(e.getSID());
    }

    /**
     * will delete the entity nearest to the given SI coordinates (if it is closer than 1)
     */
    public void destroyAt_(Vector2 SICoords) {
        // Only entities closer than 1 unit count, the same radius getAt_ uses. Removal is
        // immediate and silent, not deferred.
        Iterator<Entity<?>> it = entities.iterator();
        Entity<?> best = null;

        float dist = 99999f;

        while (it.hasNext()) {
            Entity<?> e = it.next();

            if (best == null && SICoords.dst(e.getPosition().x, e.getPosition().y) < 1) {
                best = e;
                dist = SICoords.dst(e.getPosition().x, e.getPosition().y);
            } else if (SICoords.dst(e.getPosition().x, e.getPosition().y) < dist) {
                best = e;
                dist = SICoords.dst(e.getPosition().x, e.getPosition().y);
            }
        }

        if (best != null && dist < 1) {
            destroy(best, true);
        }
    }

    /**
     * Centre-based box overlap test. Camera position is in pixels at 8 per unit; entity and camera
     * sizes are in units. Example: cp.x = 80 puts the camera centre at x = 10. Touching edges
     * count as overlapping.
     */
    private boolean intersect(float x, float y, float sx, float sy, Vector3 cp, Vector2 cs) {
        if (x - sx / 2 > cp.x / 8 + cs.x / 2) {
            return false;
        }
        if (x + sx / 2 < cp.x / 8 - cs.x / 2) {
            return false;
        }

        if (y - sy / 2 > cp.y / 8 + cs.y / 2) {
            return false;
        }
        if (y + sy / 2 < cp.y / 8 - cs.y / 2) {
            return false;
        }
        return true;
    }

    /**
     * draw all entities
     */
    public void draw(SpriteBatch sb, float dTime, Camera c) {
        Vector2 cs = c.getSizeSI();
        Vector3 cp = c.getPosition();

        // Size is read once, so entities must not be added to or removed from the live list while
        // drawing.
        int l = entities.size();
        for (int i = 0; i < l; i++) {
            Entity<?> e = entities.get(i);
            Entity.Representation r = e.getRepresentation();

            if (r == null) {
                continue;
            }

            // get the VisualArea of this entity
            VisualArea va = r.getVisualArea();
            if (va == null) {
                continue;
            }

            // camera intersection check
            if (intersect(va.getX(), va.getY(), va.getW(), va.getH(), cp, cs) == false) {
                continue;
            }

            // A failing representation is printed and skipped so the rest still draw. drawFront
            // has no such guard.
            try {
                r.update(dTime);
                r.draw(sb, c);
            } catch (RuntimeException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * draw all entity's front
     */
    public void drawFront(SpriteBatch sb, Camera c) {
        Vector2 cs = c.getSizeSI();
        Vector3 cp = c.getPosition();

        int l = entities.size();
        for (int i = 0; i < l; i++) {
            Entity<?> e = entities.get(i);
            Entity.Representation r = e.getRepresentation();

            if (r == null) {
                continue;
            }

            // get the VisualArea of this entity
            VisualArea va = r.getVisualArea();
            if (va == null) {
                continue;
            }

            // camera intersection check
            if (intersect(va.getX(), va.getY(), va.getW(), va.getH(), cp, cs) == false) {
                continue;
            }

            r.drawFront(sb, c);
        }
    }

    public void move_(float dx, float dy) {
        for (Entity<?> e : entities) {
            e.move_(dx, dy);
        }
    }

    /**
     * will move all entities dx/dy that are inside a given rect
     */
    public void move_(int dx, int dy, int x, int y, int w, int h) {
        for (Entity<?> e : entities) {
            Vector2 p = e.getPosition();
            // Bounds are inclusive on all sides.
            if (p.x >= x && p.x <= x + w &&
                        p.y >= y && p.y <= y + h) {
                e.move_(dx, dy);
            }
        }
    }

    public void onResume() {
        for (Entity<?> entity : entities) {
            entity.onResume();
        }
    }

    /**
     * will add all (deferred) entities that were added since the last tick to the EntityManager and thereby make sure,
     * that everywhere in the game they are known
     */
    public void tick() {
        // Deferred entities are appended in the order they were added.
        int l = deferred.size();
        for (int i = 0; i < l; i++) {
            Entity<?> toAdd = deferred.get(i);
            entities.add(toAdd);
            IDMap.put(toAdd.getSID(), toAdd);
        }

        // re-sort Entities
        if (l > 0) {
            // Collections.sort is stable, so entities with equal z keep their insertion order. The
            // sort only runs when something was added.
            Collections.sort(entities, comp);
        }

        deferred.clear();
    }

    /**
     * will update all entities with the given time and destroy the dead ones
     */
    public void update(float ingameDTime) {
        // Dead or marked entities are destroyed before they would be updated.
        boolean resortZ = false;

        int l = entities.size();
        for (int i = 0; i < l; i++) {
            Entity<?> e = entities.get(i);
            if (e.isDead() || toDestroy.contains(e)) {
                destroy(e, false);
                // Steps back so the element shifted into slot i is not skipped.
                i--;
                l--;
                continue;
            }
            try {
                e.update(ingameDTime);
            } catch (RuntimeException ex) {
                ex.printStackTrace();
            }
            // One resort at the end covers every entity that asked for it this pass.
            resortZ = resortZ || e.isRequestingResortZ();
        }

        // Marks are cleared once per update, whether or not their entity was found in the list.
        toDestroy.clear();

        if (resortZ) {
            // sort entities after update (if requested by an entity)
            Collections.sort(entities, comp);
        }
    }


    /**
     * Orders by ascending z, so lower z draws first and ends up behind.
     */
    public class EntityComparator implements Comparator<Entity<?>> {
        @Override
        public int compare(Entity<?> e1, Entity<?> e2) {
            int r = e1.getZ() - e2.getZ();
            if (r == 0) {
                return 0;
            }
            return r;
        }
    }

    /**
     * Kept sorted by z; this is the draw order.
     */
    private final List<Entity<?>> entities = new ArrayList<>();
    /**
     * SID to entity. Only holds entities that have gone through tick().
     */
    private final HashMap<Long, Entity<?>> IDMap = new HashMap<>();
    private final List<Entity<?>> deferred = new ArrayList<>();
    private final Set<Entity<?>> toDestroy = new HashSet<>();
    private final EntityComparator comp = new EntityComparator();

    public void unload() {
        for(Iterator<Entity<?>> it = entities.iterator(); it.hasNext()  ; ) {
            Entity<?> e = it.next();
            // Destroyed silently.
            e.destroy(true);
            it.remove();
        }

        IDMap.clear();
    }

    /**
     * this will return a list of Entity.Data object so that it is possible to reconstruct the current state of the
     * game from it
     */
    public List<Entity.EntityData> extractData() {
        List<Entity.EntityData> l = new ArrayList<>();
        List<Connection.ConnectionData> connections = new ArrayList<>();

        // Connection data is collected apart from the rest so it can be appended after all other
        // entity data.
        for (Entity<?> e : entities) {
            if (e instanceof Connection) {
                Connection.ConnectionData cd = (Connection.ConnectionData) e.getData();
                connections.add(cd);
            } else {
                l.add(e.getData());
            }
        }

        // check if a connection is valid (the connection itself and both triggers are added?), if so, keep it,
        // else discard it
        for (Connection.ConnectionData cd : connections) {
            // Matched with equals() against the non-connection data. A connection whose endpoints
            // are not both present is dropped.
            if (l.contains(cd.getTriggerableData()) &&
                        l.contains(cd.getTriggerData())) {
                l.add(cd);
            }
        }

        return l;
    }

    /**
     * will return a list of all entities near the given coordinates
     */
    public List<Entity<?>> getAt_(Vector2 curPos) {
        List<Entity<?>> l = new LinkedList<>();
        for (Entity<?> e : entities) {
            if (curPos.dst(e.getPosition().x, e.getPosition().y) < 1) {
                l.add(e);
            }
        }
        return l;
    }

    public Entity<?> get(long sid) {
        return IDMap.get(sid);
    }

    /**
     * Returns the live list itself, so changes to it change the manager.
     */
    public List<Entity<?>> getAll_() { return entities; }
}
