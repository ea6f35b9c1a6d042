/*
 * Collects rail polylines as candidates, then harden() turns them into Rail objects once. During
 * hardening, each candidate is oriented left to right, candidates whose ends meet are merged, open
 * ends get a short lead-in vertex, every point is lifted slightly, and the chain fixtures are
 * built. After hardening, addLateCandidate builds rails directly, with no merging or lead-ins.
 * update() drops rails whose remove callback fired, and reset() returns the manager to the
 * collecting state. The manager also draws rails for debugging and hands out new RailCart
 * instances.
 */
package rail;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import utils.Box2DUtils;
import utils.ShapeDrawer;

public class RailManager
{

    /**
     * Polled by Rail.update on every manager update; returning true destroys that rail's fixture.
     */
    public interface IRemoveCallback
    {
        boolean shouldBeRemoved();
    }

    /**
     * Consulted by Rail.isActive. Inactive rails cannot be entered, and they detach carts during
     * RailCart.cleanup.
     */
    public interface IActiveCallback
    {
        boolean isActive();
    }

    /**
     * An inner, non-static class, so the short constructors can reach the manager's shared default
     * body. Instances are therefore created through a manager instance, as manager.new
     * RailCandidate(...).
     */
    public class RailCandidate
    {
        public RailCandidate(List<Vector2> l, Body body, Vector2 bodyPosition, boolean openStart, boolean openEnd, IRemoveCallback rrc, IActiveCallback acb)
        {
            assert l != null;
            assert l.size() > 1;
            assert body != null;

            this.openStart = openStart;
            this.openEnd = openEnd;
            // The list is kept by reference. Hardening reverses, merges and extends it and shifts
            // its points in y, so the caller's Vector2 objects are changed.
            this.l = l;
            this.body = body;
            this.bodyPosition = bodyPosition;
            this.rrc = rrc;
            this.acb = acb;
        }

        public RailCandidate(List<Vector2> l, boolean openStart, boolean openEnd)
        {
            // Default candidates share one static body at the origin with a zero body position.
            // This lets them satisfy the same-body test when merging.
            this(l, getDefaultBody(), new Vector2(), openStart, openEnd, null, null);
        }

        public RailCandidate(List<Vector2> l, boolean openStart, boolean openEnd, IRemoveCallback rrc)
        {
            this(l, getDefaultBody(), new Vector2(), openStart, openEnd, rrc, null);
        }

        public RailCandidate(List<Vector2> l, boolean openStart, boolean openEnd, IActiveCallback acb)
        {
            this(l, getDefaultBody(), new Vector2(), openStart, openEnd, null, acb);
        }

        public final List<Vector2> l;
        public final Body body;
        /**
         * Used only to compare candidates during merging; Rail itself reads the body's live
         * position.
         */
        public final Vector2 bodyPosition;
        public final boolean openStart;
        public final boolean openEnd;
        public final IRemoveCallback rrc;
        private final IActiveCallback acb;
    }

    private List<RailCandidate> candidates = new LinkedList<>();
    private List<Rail> rails = new LinkedList<>();

    /**
     * Lazily creates a single static body at the origin and reuses it for every default candidate.
     */
    private Body getDefaultBody()
    {
        if (_staticBody == null)
        {
            _staticBody = Box2DUtils.createBody(new Vector2(), BodyDef.BodyType.StaticBody, 0.0f, true);
        }

        return _staticBody;
    }

    private Body _staticBody = null;
    private boolean hardened = false;

    public void addCandidate(RailCandidate rc)
    {
        assert !hardened;
        assert rc != null;

        candidates.add(rc);
    }

    /**
     * Only valid after harden(). The points are oriented and lifted like hardened rails but never
     * merged or given lead-in vertices.
     */
    public void addLateCandidate(RailCandidate rc)
    {
        assert hardened;
        assert rc != null;

        orientRC(rc);

        for (Vector2 v : rc.l)
        {
            v.y += 0.03f;
        }

        rails.add(new Rail(rc.body, rc.l, rc.rrc, rc.acb));
    }

    public void harden()
    {
        assert !hardened;

        // Orienting first means a merge only needs to test end-to-start and start-to-end joins.
        for (RailCandidate c : candidates)
        {
            orientRC(c);
        }

        // Merge candidates whose ends touch, restarting the scan after each merge
        for (int i = 0; i < candidates.size(); i++)
        {
            RailCandidate c1 = candidates.get(i);

            for (int j = i + 1; j < candidates.size(); j++)
            {
                RailCandidate c2 = candidates.get(j);

                if (i == j)
                {
                    continue;
                }

                // Ends must match within 0.01 in both x and y, the bodies must be the same object,
                // body positions must match within 0.0001, and neither candidate may carry a
                // callback. Rails with callbacks therefore always stay separate.
                if ( (c1.l.get(c1.l.size() - 1).epsilonEquals(c2.l.get(0), 0.01f) || c1.l.get(0).epsilonEquals(c2.l.get(c2.l.size() - 1), 0.01f)) &&
                        c1.body == c2.body && c1.bodyPosition.epsilonEquals(c2.bodyPosition, 0.0001f) && c1.rrc == null && c2.rrc == null && c1.acb == null && c2.acb == null)
                {
                    candidates.remove(i);
                    // Because j > i, removing index i first shifts c2 down to j - 1.
                    candidates.remove(j - 1);

                    if (c1.l.get(c1.l.size() - 1).epsilonEquals(c2.l.get(0), 0.01f))
                    {
                        // The duplicate joint point is dropped once. For example, [A,B] joined
                        // with [B',C] becomes [A,B',C].
                        c1.l.remove(c1.l.size() - 1);

                        List<Vector2> l3 = new LinkedList<>();

                        l3.addAll(c1.l);
                        l3.addAll(c2.l);

                        // The merged candidate is appended at the end. It takes openStart from the
                        // list that comes first and openEnd from the one that comes second.
                        candidates.add(new RailCandidate(l3, c1.body, c1.bodyPosition, c1.openStart, c2.openEnd, null, null));
                    }
                    else
                    {
                        // Here c1's start meets c2's end, so c2's points come first.
                        c2.l.remove(c2.l.size() - 1);

                        List<Vector2> l3 = new LinkedList<>();

                        l3.addAll(c2.l);
                        l3.addAll(c1.l);

                        candidates.add(new RailCandidate(l3, c1.body, c1.bodyPosition, c2.openStart, c1.openEnd, null, null));
                    }

                    // With i set to -1, the loop increment restarts the scan at index 0 over the
                    // changed list.
                    i = -1;
                    j = 0;
                    break;
                }
            }
        }

        // Open ends get an extra vertex 0.4 further out in x.
        final float halfWidthRailCart = 0.4f;

        for (RailCandidate c : candidates)
        {
            assert c.l.size() >= 2;

            if (c.openStart)
            {
                Vector2 first = c.l.get(0);
                Vector2 second = c.l.get(1);

                // If the first point is higher than the second, or level with it, the new start is
                // level with it. If the rail rises from it, the new start also drops 0.4, making a
                // 1:1 lead-in: first (2,1), second (3,2) gives (1.6,0.6).
                if (first.y > second.y)
                {
                    c.l.add(0, new Vector2(first.x - halfWidthRailCart, first.y));
                }
                else if (first.y < second.y)
                {
                    c.l.add(0, new Vector2(first.x - halfWidthRailCart, first.y - halfWidthRailCart ));
                }
                else
                {
                    c.l.add(0, new Vector2(first.x - halfWidthRailCart, first.y));
                }
            }

            if (c.openEnd)
            {
                Vector2 last = c.l.get(c.l.size() - 1);
                Vector2 secondLast = c.l.get(c.l.size() - 2);

                // Mirrors the start: a falling end gets a point 0.4 right and 0.4 lower. For
                // example, last (5,1) after (4,2) gives (5.4,0.6).
                if (last.y > secondLast.y)
                {
                    c.l.add(new Vector2(last.x + halfWidthRailCart, last.y));
                }
                else if (last.y < secondLast.y)
                {
                    c.l.add(new Vector2(last.x + halfWidthRailCart, last.y - halfWidthRailCart));
                }
                else
                {
                    c.l.add(new Vector2(last.x + halfWidthRailCart, last.y));
                }
            }

        }

        // Runs after merging and extension so that the added lead-in points are lifted by 0.03 as
        // well.
        for (RailCandidate c : candidates)
        {
            for (Vector2 v : c.l)
            {
                v.y += 0.03f;
            }
        }

        for (RailCandidate c : candidates)
        {
            rails.add(new Rail(c.body, c.l, c.rrc, c.acb));
        }

        hardened = true;
    }

    /**
     * Reverses the list in place when its first x exceeds its last x, so index 0 is the leftmost
     * endpoint. Only the endpoints are compared.
     */
    private void orientRC(RailCandidate c)
    {
        if (c.l.get(0).x > c.l.get(c.l.size() - 1).x)
        {
            List<Vector2> tmp = new LinkedList<>();

            for (int i = c.l.size() - 1; i >= 0; i--) {
                tmp.add(c.l.get(i));
            }

            c.l.clear();
            c.l.addAll(tmp);
        }
    }

    /**
     * Rails whose update destroyed their fixture are removed from the list and not updated again.
     */
    public void update(float dTime)
    {
        Iterator<Rail> it = rails.iterator();

        while(it.hasNext())
        {
            Rail r = it.next();

            if (r.update())
            {
                it.remove();
            }
        }
    }

    /**
     * Each rail is drawn as line segments between consecutive vertices plus filled circles at both
     * endpoints, with coordinates multiplied by 8. Inactive rails use a lighter red.
     */
    public void drawDebug(SpriteBatch sb, Camera c)
    {
        ShapeDrawer.begin(c.getCombinedMatrix(), sb, ShapeRenderer.ShapeType.Line, Color.RED);

        for (Rail rail1 : rails)
        {
            if (!rail1.isActive())
            {
                ShapeDrawer.setColor(1.0f, 0.5f, 0.5f, 1.0f);
            }
            else
            {
                ShapeDrawer.setColor(1.0f, 0.0f, 0.0f, 1.0f);
            }

            Vector2 last = null;
            int num = rail1.getNumVertices();

            for (int i = 0; i < num; i++)
            {
                Vector2 p = new Vector2();

                rail1.getVertex(i, p);

                if (last != null)
                {
                    ShapeDrawer.line(last.x * 8.0f, last.y * 8.0f, p.x * 8.0f, p.y * 8.0f);
                }

                last = p;
            }
        }

        // Switches the same drawing session from lines to filled shapes for the endpoint circles.
        ShapeDrawer.endBegin(ShapeRenderer.ShapeType.Filled);

        for (Rail rail1 : rails)
        {
            if (!rail1.isActive())
            {
                ShapeDrawer.setColor(1.0f, 0.5f, 0.5f, 1.0f);
            }
            else
            {
                ShapeDrawer.setColor(1.0f, 0.0f, 0.0f, 1.0f);
            }

            Vector2 start = new Vector2();

            rail1.getVertex(0, start);

            ShapeDrawer.circle(start.x * 8.0f, start.y * 8.0f, 1.0f);

            Vector2 end = new Vector2();

            rail1.getVertex(rail1.getNumVertices() - 1, end);

            ShapeDrawer.circle(end.x * 8.0f, end.y * 8.0f, 1.0f);
        }

        ShapeDrawer.end(sb);
    }

    /**
     * Clears the candidates and rails and allows harden() again. The lazily created default body
     * is kept and reused.
     */
    public void reset()
    {
        hardened = false;

        candidates.clear();
        rails.clear();
    }

    /**
     * Each call builds a new cart; the manager keeps no reference to it.
     */
    public RailCart requestCart(Body mainBody, Vector2 offsetPos, RailCart.EndBehaviour eb)
    {
        return new RailCart(mainBody, offsetPos, eb);
    }

    public boolean isHardened()
    {
        return hardened;
    }
}
