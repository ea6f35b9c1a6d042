/*
 * A temporary set of three solid triangular plateaus lets the hero step to a new position. They
 * are placed at entries 0, 9 and 18 of a supplied line of points. All plateaus are fixtures on one
 * static body, and each also records a draw position for the representation. A ten-second timer
 * decides isDead. A non-silent destroy spawns a vanish particle at every point of the line.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import java.util.ArrayList;
import java.util.List;

import particles.ParticleManager;

import physics.userdata.GroundUserData;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.Pair;
import utils.TextureLoader;
import utils.Timer;
import utils.VisualArea;

/**
 * A group of (vanishing) steps to allow the Hero to reach a new position
 */
public class StoneWorm extends Entity<StoneWorm.StoneWormData> {

    //////////////////////////////////////////////////////////////////
    // Inner Classes
    //////////////////////////////////////////////////////////////////

    private class StoneWormRepresentation extends Entity.Representation{

        public StoneWormRepresentation() {
            this.visualArea = new VisualArea(new VisualArea.IPositionCallback() {
                @Override
                public float getY() {
                    return d.position.y;
                }

                @Override
                public float getX() {
                    return d.position.x;
                }
            }, 30, 30);
        }

        @Override
        public void drawFront(SpriteBatch sb, Camera c) {
            super.drawFront(sb, c);
            // Draws one plateau sprite at each of the three recorded positions.
            for(int i = 0; i < 3; i++){
                Vector2 pp = getPixelPositionTMP(plPositions[i], 0, 0, true);
                DrawUtils.draw(sb, wormPlateau, pp.x, pp.y, 0);
            }
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
        }

        private final TextureRegion wormPlateau = new TextureRegion(TextureLoader.loadPacked("entities", "wormPlateau"));
    }

    /**
     * Counts down only in update; when it finishes, isDead reports true.
     */
    private final Timer ttl = new Timer(10);
    private final Vector2[] plPositions = new Vector2[3];

    public static class StoneWormData extends EntityData{

        /**
         * Must hold at least 19 entries, because the constructor reads index 18.
         */
        private final List<Pair<Vector2, Float>> line;
        private final float dir;

        public StoneWormData(Vector2 position, List<Pair<Vector2, Float>> line, float dir){
            super(position, 3);
            this.line = line;
            this.dir = dir;
        }
    }

    //////////////////////////////////////////////////////////////////
    // Methods
    //////////////////////////////////////////////////////////////////

    private void createPlateau(Vector2 pos, int index){
        // Vertices are relative to the body at d.position: a 2-wide top edge at pos.y with the
        // apex 1 below. For example, pos (5,4) with d.position (3,3) gives (1,1), (3,1) and (2,0).
        Vector2[] v = new Vector2[] {new Vector2(pos.x - 1 - d.position.x, pos.y - d.position.y),
                new Vector2(pos.x + 1 - d.position.x, pos.y - d.position.y),
                new Vector2(pos.x - d.position.x, pos.y - 1 - d.position.y)};
        Box2DUtils.createPolygonFixture(body, v, 0, 0, FC.Solid, new FC[]{FC.Hero}, false, new GroundUserData(){});

        ArrayList<Vector2> chain = new ArrayList<Vector2>();
        chain.add(new Vector2(pos.x - 1, pos.y));
        chain.add(new Vector2(pos.x + 1, pos.y));

        // The sprite is anchored half a unit below the top edge, midway down the triangle.
        plPositions[index] = new Vector2(pos.x, pos.y - 0.5f);
    }

    public StoneWorm(StoneWormData d) {
        super(d, null);
        this.setRepresentation(new StoneWormRepresentation());

        // Each point is copied into a new Vector2 before use, leaving the line's own vectors
        // untouched.
        createPlateau(new Vector2(d.line.get(0).first), 0);
        createPlateau(new Vector2(d.line.get(9).first), 1);
        createPlateau(new Vector2(d.line.get(18).first), 2);
    }


    @Override
    public void update(float dTime) {
        super.update(dTime);
        ttl.update(dTime);
    }

    @Override
    protected Body createBody(Vector2 position) {
        return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
    }

    @Override
    public void destroy(boolean silent) {
        super.destroy(silent);
        if(!silent){
            // Skipped for silent destruction; otherwise one particle is spawned for each point of
            // the line, not just for the three plateaus.
            for(Pair<Vector2, Float> p : d.line){
                SL.get(ParticleManager.class).add("stoneWormVanish1", p.first.x, p.first.y);
            }
        }
    }

    @Override
    public boolean isDead() {
        return ttl.isFinished();
    }
}
