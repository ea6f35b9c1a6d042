/*
 * Builds a chain fixture on a given body from world-space points and reads its vertices back in
 * world space, along with the body's velocity. update() polls the optional remove callback; when
 * it fires, the fixture is destroyed and the rail is flagged removed, and an assert forbids
 * calling update again. isActive reports true unless an active callback is present and returns
 * false.
 */
package rail;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.ChainShape;
import com.badlogic.gdx.physics.box2d.Fixture;

import java.util.List;

import utils.Box2DUtils;
import utils.FC;

public class Rail {

    public Rail(Body body, List<Vector2> r, RailManager.IRemoveCallback rrc , RailManager.IActiveCallback acb)
    {
        this.body = body;

        Vector2[] tmp = new Vector2[r.size()];

        for (int i = 0; i < r.size(); i++)
        {
            // Points become offsets from the body's position at construction time. For example,
            // (5,2) on a body at (3,0) is stored as (2,0).
            tmp[i] = new Vector2(r.get(i).x - body.getPosition().x, r.get(i).y - body.getPosition().y);
        }

        this.f = Box2DUtils.createChainFixture(body, tmp, 0, 0, FC.Rail, new FC[]{FC.Rail}, true, this);
        this.shape = (ChainShape) this.f.getShape();

        this.rrc = rrc;
        this.acb = acb;
    }

    private final ChainShape shape;
    private final Body body;
    private final Fixture f;
    private final RailManager.IRemoveCallback rrc;
    private final RailManager.IActiveCallback acb;
    private boolean isRemoved = false;

    public boolean update()
    {
        assert !isRemoved;

        if (rrc != null && rrc.shouldBeRemoved())
        {
            body.destroyFixture(f);

            isRemoved = true;

            return true;
        }

        return false;
    }

    public int getNumVertices()
    {
        return this.shape.getVertexCount();
    }

    public void getVertex(int index, Vector2 v)
    {
        this.shape.getVertex(index, v);

        // Adding the current body position back makes returned vertices follow the body as it
        // moves.
        v.add(body.getPosition().x, body.getPosition().y);
    }

    public Vector2 getVelocity()
    {
        return body.getLinearVelocity();
    }

    public boolean isRemoved()
    {
        return isRemoved;
    }

    public boolean isActive()
    {
        if (acb != null && !acb.isActive())
        {
            return false;
        }

        return true;
    }
}
