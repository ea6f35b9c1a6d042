/*
 * Gives a host body a small fixture that tracks which rail chain edges it touches, lets the body
 * attach to one edge, and computes velocities that carry it along the chain. A contact handler
 * registered with the simulator records begin contacts at once in touchingRails. End contacts are
 * queued in toRemoveRails and applied only by cleanup(). Asserts require tryToEnterRail to be
 * called only while detached, and calculateVelocities, leaveRail and getGroundType only while
 * attached. Results are read back through the velocity, edge and ground-type getters.
 */
package rail;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.ChainShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.FC;
import utils.Pair;

public class RailCart
{

    private final Fixture f;

    /**
     * DropOff leaves the rail when motion runs past the first or last vertex; Stop clamps the
     * position at that end instead.
     */
    public enum EndBehaviour
    {
        DropOff,
        Stop
    }
    /**
     * Set from the slope of the current edge in calculateVelocities; None is never assigned in
     * this class.
     */
    public enum GroundType{
        Even,

        LeftSlope,
        RightSlope,

        None
    }

    public RailCart(Body mainBody, Vector2 offsetPos, EndBehaviour eb)
    {
        this.eb = eb;
        this.mainBody = mainBody;
        this.offsetPos.set(offsetPos);
        // The fixture sits on mainBody at the offset raised by 0.1 in y, and uses the FC.Rail
        // category and mask, so its contacts with Rail fixtures drive the handler below.
        this.f = Box2DUtils.createPolygonFixture(mainBody, new Vector2(1.1920929e-07f, 0.3f), new Vector2(offsetPos.x, offsetPos.y + 0.1f), 0.0f, 0.0f, FC.Rail, new FC[]{FC.Rail}, true, null);

        // The handler stays registered with the contact listener until removeMe reports true,
        // which happens only after dispose() is called.
        SL.get(Simulator.class).getContactListener().addHandler(
                new FixtureFixtureContactHandler<Rail>(this.f, Rail.class)
                {
                    @Override
                    public boolean removeMe() {

                        return dispose;
                    }

                    @Override
                    public void onBegin(Contact c, Fixture a, Fixture b, Rail e)
                    {
                        // Box2D reports a chain contact's child index as the edge index, where
                        // edge i runs from vertex i to i+1. The index stays -1 if neither fixture
                        // is a chain.
                        int index = -1;

                        if (a.getShape() instanceof ChainShape)
                        {
                            index = c.getChildIndexA();
                        }
                        else if (b.getShape() instanceof ChainShape)
                        {
                            index = c.getChildIndexB();
                        }

                        if (!touchingRails.containsKey(e))
                        {
                            touchingRails.put(e, new HashSet<Integer>());
                        }

                        touchingRails.get(e).add(index);
                    }

                    @Override
                    public void onEnd(Contact c, Fixture a, Fixture b, Rail e)
                    {
                        int index = -1;

                        if (a.getShape() instanceof ChainShape)
                        {
                            index = c.getChildIndexA();
                        }
                        else if (b.getShape() instanceof ChainShape)
                        {
                            index = c.getChildIndexB();
                        }

                        // Removal is deferred to cleanup(). So an edge that begins and ends
                        // contact within one step still counts as touched until then.
                        toRemoveRails.add(new Pair<Rail, Integer>(e, index));
                    }
                }
        );
    }

    private Rail attachedTo = null;
    private boolean dispose = false;
    /**
     * Index of the start vertex of the current edge on attachedTo; anchor2Index is kept at
     * anchor1Index + 1.
     */
    private int anchor1Index = -1;
    private int anchor2Index = -1;
    private GroundType gt = GroundType.Even;

    private final Body mainBody;
    private final Vector2 offsetPos = new Vector2();
    private final Vector2 relativeVel = new Vector2();
    private final Vector2 absoluteVel = new Vector2();
    /**
     * Maps each touched rail to the set of its edge indices currently in contact; rails with no
     * edges left are dropped in cleanup().
     */
    private final HashMap<Rail, Set<Integer>> touchingRails = new HashMap<>();
    private final List<Pair<Rail, Integer>> toRemoveRails = new LinkedList<>();

    private final EndBehaviour eb;
    /**
     * Reset on every calculateVelocities call, and set when motion reaches the first or last
     * vertex.
     */
    private boolean isAtEdge;


    public void leaveRail()
    {
        assert isAttached();

        attachedTo = null;
    }

    public void dispose()
    {
        dispose = true;
    }

    /**
     * Attaches to the first active rail in HashMap iteration order, so the choice among several
     * touched rails is unspecified. The start edge is any one edge from that rail's set.
     */
    public boolean tryToEnterRail()
    {
        assert !isAttached();

        if (!touchingRails.isEmpty())
        {
            for (Map.Entry<Rail, Set<Integer>> e : touchingRails.entrySet())
            {
                if (e.getKey().isActive())
                {

                    attachedTo = e.getKey();

                    anchor1Index = e.getValue().iterator().next();
                    anchor2Index = anchor1Index + 1;

                    break;
                }
            }

            // Returns false if every touched rail is inactive.
            return isAttached();
        }

        return false;
    }

    public boolean isAttached()
    {
        if (attachedTo != null)
        {
            return true;
        }

        return false;
    }

    /**
     * amount is a signed speed along the chain and dTime the step length. The body's position is
     * projected to a distance interpol along the current edge, advanced by amount*dTime, and
     * walked across neighbouring edges. From the result a velocity is derived. Returns early,
     * detached, if the rail was removed.
     */
    public void calculateVelocities(float amount, float dTime)
    {
        assert isAttached();

        if (attachedTo.isRemoved())
        {
            leaveRail();

            return;
        }

        Vector2 railVel = attachedTo.getVelocity();

        Vector2 anchor1 = new Vector2();
        attachedTo.getVertex(anchor1Index, anchor1);
        Vector2 anchor2 = new Vector2();
        attachedTo.getVertex(anchor2Index, anchor2);
        int anchorNum = attachedTo.getNumVertices();

        Vector2 pos = new Vector2(mainBody.getPosition().x + offsetPos.x, mainBody.getPosition().y + offsetPos.y);

        float dx = 0.0f;
        float dy = 0.0f;

        // Vertex y values decide the slope: a start vertex higher than the end vertex gives
        // RightSlope, a lower one gives LeftSlope.
        if (anchor1.y > anchor2.y)
        {
            this.gt = GroundType.RightSlope;
        }
        else if (anchor1.y < anchor2.y)
        {
            this.gt = GroundType.LeftSlope;
        }
        else{
            this.gt = GroundType.Even;
        }

        float dist = anchor1.dst(anchor2);
        float interpol = 0.0f;

        // Inside the edge's x-range, the x fraction is scaled to the edge length. For edge
        // (0,0)-(4,3) with pos.x=2: d1=2, d2=2, so interpol = 0.5*5 = 2.5.
        if (pos.x >= anchor1.x && pos.x <= anchor2.x)
        {
            float d1Abs = Math.abs(anchor1.x - pos.x);
            float d2Abs = Math.abs(anchor2.x - pos.x);

            interpol = (d1Abs / (d1Abs + d2Abs)) * dist;
        }
        else if (pos.x < anchor1.x)
        {
            // Left of the edge, interpol is the raw negative x gap, which the backward walk below
            // consumes.
            interpol = pos.x - anchor1.x;
        }
        else if (pos.x > anchor2.x)
        {
            // Right of the edge, this works out to dist plus the x overshoot. For example, dist 5
            // with an overshoot of 1 gives 6.
            interpol = (1.0f + (pos.x - anchor2.x) / dist) * dist;
        }

        this.isAtEdge = false;

        // Continuing the example, amount 2 and dTime 0.5 give interpol = 2.5 + 1 = 3.5.
        interpol += (amount * dTime);

        // Excess length carries into the next edge. For example, interpol 7 on an edge of length 5
        // moves on with 2. On the last edge, DropOff detaches, which ends the loop, while Stop
        // clamps to dist, which also ends it.
        while (interpol > dist && isAttached())
        {
            if (anchor2Index == anchorNum - 1)
            {
                if (eb == EndBehaviour.DropOff)
                {
                    leaveRail();
                }
                else
                {
                    interpol = dist;
                }
                this.isAtEdge = true;
                continue;
            }
            anchor1Index++;
            anchor2Index++;

            attachedTo.getVertex(anchor1Index, anchor1);
            attachedTo.getVertex(anchor2Index, anchor2);

            interpol -= dist;
            dist = anchor1.dst(anchor2);
        }

        // Moving back one edge adds that edge's length, so a negative remainder becomes an offset
        // from the earlier edge's start. On the first edge, DropOff detaches and Stop clamps to 0.
        while (interpol < 0.0f && isAttached())
        {
            if (anchor1Index == 0)
            {
                if (eb == EndBehaviour.DropOff)
                {
                    leaveRail();
                }
                else
                {
                    interpol = 0.0f;
                }
                this.isAtEdge = true;
                continue;
            }
            anchor1Index--;
            anchor2Index--;

            attachedTo.getVertex(anchor1Index, anchor1);
            attachedTo.getVertex(anchor2Index, anchor2);

            float newDist = anchor1.dst(anchor2);

            interpol += newDist;
        }


        // After dropping off past the end, no target point is used. The velocity is amount times
        // the unit direction of the last edge.
        if (interpol > dist && !isAttached())
        {
            Vector2 dir = new Vector2(anchor2.x - anchor1.x, anchor2.y - anchor1.y);

            dir.nor();

            dx = dir.x * amount;
            dy = dir.y * amount;
        }
        else if (interpol < 0.0f && !isAttached())
        {
            // The reversed direction multiplied by -amount gives the same vector as amount along
            // anchor1 to anchor2.
            Vector2 dir = new Vector2(anchor1.x - anchor2.x, anchor1.y - anchor2.y);

            dir.nor();

            dx = dir.x * -amount;
            dy = dir.y * -amount;
        }
        else
        {
            // Still on the rail (or clamped), the target point sits at ratio interpol/length along
            // the edge. For edge (0,0)-(4,3) with interpol 3.5, the ratio is 0.7 and the target is
            // (2.8,2.1). The velocity is the displacement needed to reach it in one dTime.
            float newDist = anchor1.dst(anchor2);
            float anchorRatio = interpol / newDist;

            Vector2 desPos = new Vector2(anchor2.x * anchorRatio + anchor1.x * (1.0f - anchorRatio), anchor2.y * anchorRatio + anchor1.y * (1.0f - anchorRatio));

            dx = (desPos.x - pos.x) / dTime;
            dy = (desPos.y - pos.y) / dTime;
        }

        // Whenever the cart is being driven (|amount| above 0.001), 0.1 is added to the vertical
        // velocity.
        if (Math.abs(amount) > 0.001f)
        {
            dy += 0.1f;
        }

        float absVX, absVY;

        // Adding the rail body's velocity lets carts ride moving rails.
        absVX = dx + railVel.x;
        absVY = dy + railVel.y;

        // Squared limits of 1000 and 2000 correspond to about 31.6 horizontally and 44.7
        // vertically. Exceeding either detaches the cart and leaves both stored velocities at
        // their previous values. A detached cart always stores the new values.
        if (isAttached() && (absVX * absVX > 1000.0f || absVY * absVY > 2000.0f) )
        {
            leaveRail();
        }
        else
        {
            relativeVel.set(dx, dy);

            absoluteVel.set(absVX, absVY);
        }
    }

    public boolean isAtEdge()
    {
        return this.isAtEdge;
    }

    public GroundType getGroundType()
    {
        assert isAttached();

        return gt;
    }

    /**
     * Returns the internal vector, which the next calculateVelocities call overwrites.
     */
    public Vector2 getRelativeVelocity()
    {
        return relativeVel;
    }

    public Vector2 getAbsoluteVelocity()
    {
        return absoluteVel;
    }

    /**
     * Run once per step after contacts have been processed. It detaches from a rail that turned
     * inactive, applies the queued end contacts, and then drops rails that have been removed.
     */
    public void cleanup()
    {
        if (this.isAttached() && !attachedTo.isActive())
        {
            leaveRail();
        }

        for (Pair<Rail, Integer> e : toRemoveRails)
        {
            if (touchingRails.containsKey(e.first))
            {
                touchingRails.get(e.first).remove(e.second);

                // A rail with no remaining touched edges is removed entirely, so tryToEnterRail
                // never sees empty sets from this path.
                if (touchingRails.get(e.first).isEmpty())
                {
                    touchingRails.remove(e.first);
                }
            }
        }

        toRemoveRails.clear();

        Iterator<Rail> it = touchingRails.keySet().iterator();

        while(it.hasNext())
        {
            Rail r = it.next();

            if (r.isRemoved())
            {
                it.remove();
            }
        }
    }
}
