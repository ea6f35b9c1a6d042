/*
 * Models a pipe as a polyline of vertices that carries the hero along its path and shows animated
 * bubbles inside it. PipeData works out, from the vertices, the outward directions at both ends
 * and, for each interior vertex, a corner with its rotation index and two points 1.8 units before
 * and after the bend. PipeRepresentation turns the segments and corners into bubble lines, spawns
 * bubbles on them by timer and draws the pipe sprites over the bubbles. A sensor on the static
 * body hands the pipe to a touching Hero, and goWithTheFlow then moves a body along the nearest
 * segment until it reaches the last vertex.
 */
package entities;

import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.sin;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.hero.Hero;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementArray;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import rail.RailManager;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DFM;
import utils.Direction4;
import utils.Direction4Utils;
import utils.DrawUtils;
import utils.FC;
import utils.MathUtils;
import utils.ShapeDrawer;
import utils.TextureLoader;
import utils.Timer;
import utils.VisualArea;

public class Pipe extends Entity<Pipe.PipeData> {

	/**
	 * Serialized data for a pipe; every derived field is computed once in the constructor from the
	 * vertices.
	 */
	public static class PipeData extends EntityData {
		/**
		 * Geometry of one bend, built for the middle vertex of each three consecutive vertices.
		 */
		public static class CornerData {
			public final Direction4 startDir, endDir;
			public final Vector2 position, startPosition, endPosition;
			/**
			 * Quarter-turn count used to rotate the corner sprite, from 0 to 3.
			 */
			public final int trIndex;

			public CornerData(Vector2 position, Vector2 startPosition, Vector2 endPosition, Direction4 startDir,
					Direction4 endDir, int trIndex) {
				this.startDir = startDir;
				this.endDir = endDir;
				// Keeps a reference to the vertex instead of a copy, so shifting the vertices in
				// place also moves this point.
				this.position = position;
				this.trIndex = trIndex;
				// These two are copies and must be shifted separately when the pipe moves.
				this.startPosition = new Vector2(startPosition);
				this.endPosition = new Vector2(endPosition);
			}
		}

		public PipeData(@Element(name = "position") Vector2 position, @Attribute(name = "sid") long sid,
				@ElementArray(name = "vertices") Vector2[] vertices) {
			super(position, sid);
			// Needs at least two vertices; with exactly two, the corner array is empty.
			assert (vertices.length >= 2);
			this.vertices = vertices;

			// One corner per interior vertex, so n vertices give n - 2 corners.
			int num = vertices.length - 2;
			corners = new CornerData[num];
			for (int i = 0; i < num; i++) {
				Direction4 ad = Direction4Utils.discretizeDirection((float) atan2(vertices[i + 1].y - vertices[i].y,
						vertices[i + 1].x - vertices[i].x));
				Direction4 bd = Direction4Utils.discretizeDirection((float) atan2(
						vertices[i + 2].y - vertices[i + 1].y, vertices[i + 2].x - vertices[i + 1].x));

				// Picks the corner sprite rotation from the incoming and outgoing directions; for
				// example Up then Right gives 0, and Up then Left gives 3, which is a 3π/2
				// rotation.
				int trIndex = 0;
				switch (ad) {
				case Up:
					trIndex = (bd == Direction4.Left ? 3 : 0);
					break;
				case Right:
					trIndex = (bd == Direction4.Down ? 3 : 2);
					break;
				case Down:
					trIndex = (bd == Direction4.Left ? 2 : 1);
					break;
				case Left:
					trIndex = (bd == Direction4.Down ? 0 : 1);
					break;
				}

				// The start point lies 1.8 units back along the incoming direction, and the end
				// point lies 1.8 units forward along the outgoing direction.
				Vector2 startPosition = new Vector2(vertices[i + 1]);
				float d = Direction4Utils.getRotationFromDirection(ad);
				startPosition.add((float) cos(d) * -1.8f, (float) sin(d) * -1.8f);
				Vector2 endPosition = new Vector2(vertices[i + 1]);
				d = Direction4Utils.getRotationFromDirection(bd);
				endPosition.add((float) cos(d) * 1.8f, (float) sin(d) * 1.8f);

				corners[i] = new CornerData(vertices[i + 1], startPosition, endPosition, ad, bd, trIndex);
			}

			// Points from vertex 1 toward vertex 0, which is outward from the pipe's first end.
			float sd = (float) atan2(vertices[0].y - vertices[1].y, vertices[0].x - vertices[1].x);
			startDir = Direction4Utils.discretizeDirection(sd);

			// Points along the last segment, which is outward from the pipe's far end.
			float ed = (float) atan2(vertices[vertices.length - 1].y - vertices[vertices.length - 2].y,
					vertices[vertices.length - 1].x - vertices[vertices.length - 2].x);
			endDir = Direction4Utils.discretizeDirection(ed);
		}

		@ElementArray
		private final Vector2[] vertices;
		private final Direction4 startDir, endDir;
		private final CornerData[] corners;
	}

	private class PipeRepresentation extends Representation {

		/**
		 * A single bubble moving in a straight line from start to end at a constant random speed.
		 */
		private class StraightBubble {
			public StraightBubble(Vector2 start, Vector2 end, float startDiffusionDir, float endDiffusionDir) {
				dir = (float) Math.atan2(end.y - start.y, end.x - start.x);
				// One random offset of up to one unit is applied along both diffusion directions,
				// which spreads bubbles across the pipe's width.
				float offset = MathUtils.randomFloat(-1.0f, 1.0f);

				float dx = (float) Math.cos(startDiffusionDir) * offset;
				float dy = (float) Math.sin(startDiffusionDir) * offset;
				// Changes the vectors it is given, so callers pass copies to keep the bubble lines
				// unchanged.
				start.add(dx, dy);

				dx = (float) Math.cos(endDiffusionDir) * offset;
				dy = (float) Math.sin(endDiffusionDir) * offset;
				end.add(dx, dy);

				this.start.set(start);

				// Measured after the offset, so the bubble travels the length between the shifted
				// points.
				dist = end.dst(start);
				curDist = 0;

				maxSize = MathUtils.randomFloat(1.0f, 2.5f);
				size = maxSize;

				speed = MathUtils.randomFloat(3.0f, 4.5f);
			}

			/**
			 * Returns true once the bubble has passed its end; the caller removes it then.
			 */
			public boolean update(float dTime) {
				if (size < maxSize) {
					size += dTime;
				}

				curDist += dTime * speed;
				if (curDist > dist) {
					return true;
				}

				return false;
			}

			public void draw(SpriteBatch sb) {
				// The current position is found from the start point along dir, rather than
				// stored.
				float x = start.x + (float) Math.cos(dir) * curDist;
				float y = start.y + (float) Math.sin(dir) * curDist;
				// Multiplying by 8 turns world units into pixels, the same scale the debug lines
				// use.
				DrawUtils.drawStretched(sb, tr, x * 8.0f, y * 8.0f - 1.5f, size, size);
			}

			private final Vector2 start = new Vector2();
			private final float dist;
			private float curDist;
			private final float maxSize;
			private float size;
			private final float dir;
			private final TextureRegion tr = TextureLoader.loadPacked("entities", "bubbleParticle2");

			private final float speed;

		}

		private class BubbleLineData {
			public BubbleLineData(Vector2 startPosition, Vector2 endPosition, float startDiffusionDir,
					float endDiffusionDir) {
				this.startPosition.set(startPosition);
				this.endPosition.set(endPosition);
				this.startDiffusionDir = startDiffusionDir;
				this.endDiffusionDir = endDiffusionDir;
			}

			public final Vector2 startPosition = new Vector2();
			public final Vector2 endPosition = new Vector2();
			public final float startDiffusionDir;
			public final float endDiffusionDir;
		}

		private final List<BubbleLineData> bubbleLines = new LinkedList<>();
		/**
		 * One timer per bubble line, in the same order as bubbleLines.
		 */
		private final List<Timer> bubbleTimers = new LinkedList<>();

		private final List<StraightBubble> bubbles = new LinkedList<>();

		/**
		 * Builds a visual area that covers every vertex with 2 units of padding, then one bubble
		 * line per segment followed by one per corner.
		 */
		public PipeRepresentation() {
			float minX = Float.MAX_VALUE;
			float maxX = -Float.MAX_VALUE;
			float minY = Float.MAX_VALUE;
			float maxY = -Float.MAX_VALUE;
			for (Vector2 kp : d.vertices) {
				minX = Math.min(minX, kp.x - 2);
				maxX = Math.max(maxX, kp.x + 2);

				minY = Math.min(minY, kp.y - 2);
				maxY = Math.max(maxY, kp.y + 2);
			}
			visualArea = new VisualArea(minX, maxX, minY, maxY);

			for (int i = 0; i < d.vertices.length - 1; i++) {
				Vector2 start = new Vector2(d.vertices[i]);
				Vector2 end = new Vector2(d.vertices[i + 1]);
				float dir = (float) Math.atan2(end.y - start.y, end.x - start.x);

				// Segments after the first start 1.8 units past their starting vertex, leaving the
				// bend to the corner line.
				if (i != 0) {
					start.add(1.8f * (float) Math.cos(dir), 1.8f * (float) Math.sin(dir));
				}

				// Segments before the last stop 1.9 units short of the bend, and the last segment
				// stops 0.3 units short of the final vertex.
				if (i + 1 < d.vertices.length - 1) {
					end.add(-1.9f * (float) Math.cos(dir), -1.9f * (float) Math.sin(dir));
				} else {
					end.add(-0.3f * (float) Math.cos(dir), -0.3f * (float) Math.sin(dir));
				}

				// The diffusion direction is perpendicular to the segment, so the random offset
				// moves bubbles sideways.
				bubbleLines.add(new BubbleLineData(start, end, dir + (float) Math.PI / 2, dir + (float) Math.PI / 2));
				bubbleTimers.add(new Timer(MathUtils.randomFloat(0.0f, 0.5f)));
			}

			for (int i = 0; i < d.corners.length; i++) {
				PipeData.CornerData cd = d.corners[i];
				// On a corner line, the start offset is perpendicular to the incoming direction
				// and the end offset is perpendicular to the outgoing one.
				bubbleLines.add(new BubbleLineData(cd.startPosition, cd.endPosition,
						Direction4Utils.getRotationFromDirection(cd.startDir) + (float) Math.PI / 2,
						Direction4Utils.getRotationFromDirection(cd.endDir) + (float) Math.PI / 2));
				bubbleTimers.add(new Timer(MathUtils.randomFloat(0.0f, 0.5f)));
			}

			// pre-simulate so the pipe is already filled with bubbles when first shown
			for (int i = 0; i < 1000; i++) {
				// 1000 steps of 0.1 seconds simulate 100 seconds of flow.
				update(0.1f);
			}
		}

		@Override
		public void draw(SpriteBatch sb, Camera c) {
			super.draw(sb, c);
		}

		@Override
		public void drawFront(SpriteBatch sb, Camera c) {
			super.drawFront(sb, c);

			// Bubbles are drawn first, so the pipe sprites drawn after them cover them.
			for (StraightBubble b : bubbles) {
				b.draw(sb);
			}

			// Adding π to the outward direction points the end piece back into the pipe.
			float rot = Direction4Utils.getRotationFromDirection(d.startDir) + (float) Math.PI;
			Vector2 pp = getPixelPositionTMP(d.vertices[0], 0.0f, 0.0f, true);
			boolean flipV = (d.startDir == Direction4.Right || d.startDir == Direction4.Up);
			// Subtracting the cosine and sine of rot moves the sprite 4 pixels outward past the
			// end vertex.
			DrawUtils.draw(sb, startPiece, pp.x - (float) Math.cos(rot) * 4, pp.y - (float) Math.sin(rot) * 4, rot,
					false, flipV);

			rot = Direction4Utils.getRotationFromDirection(d.endDir) + (float) Math.PI;
			pp = getPixelPositionTMP(d.vertices[d.vertices.length - 1], 0.0f, 0.0f, true);
			flipV = (d.endDir == Direction4.Right || d.endDir == Direction4.Up);
			DrawUtils.draw(sb, endPiece, pp.x - (float) Math.cos(rot) * 4, pp.y - (float) Math.sin(rot) * 4, rot, false,
					flipV);

			Vector2 last = null;
			for (Vector2 p : d.vertices) {
				if (last != null) {
					float diff = p.dst(last);
					rot = (float) Math.atan2(p.y - last.y, p.x - last.x);
					Direction4 dir = Direction4Utils.discretizeDirection(rot);
					flipV = (dir == Direction4.Left || dir == Direction4.Down);

					pp = getPixelPositionTMP((p.x + last.x) / 2.0f, (p.y + last.y) / 2.0f, 0.0f, 0.0f, true);
					// Each segment sprite sits at the segment midpoint and is 26 pixels shorter
					// than the segment; for example, a segment 10 units long gives 80 - 26 = 54
					// pixels.
					DrawUtils.drawStretched(sb, piece, pp.x, pp.y, diff * 8 - 26, piece.getRegionHeight(), rot, false,
							flipV);
				}

				last = p;
			}

			for (PipeData.CornerData cd : d.corners) {
				pp = getPixelPositionTMP(cd.position, 0.0f, 0.0f, true);

				// Rotates the corner by quarter turns, so a trIndex of 2 gives a π rotation.
				rot = cd.trIndex * (float) Math.PI / 2.0f;

				DrawUtils.draw(sb, corner, pp.x, pp.y, rot);
			}

			// Draws the raw polyline in red when the "pipe" debug flag is set.
			if (DFM.isActive("pipe")) {
				ShapeDrawer.begin(c.getCombinedMatrix(), sb, ShapeRenderer.ShapeType.Line, Color.RED);
				last = null;
				for (Vector2 p : d.vertices) {
					if (last != null) {
						ShapeDrawer.line(last.x * 8, last.y * 8, p.x * 8, p.y * 8);
					}
					last = p;
				}
				ShapeDrawer.end(sb);
			}
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);

			// Each finished timer adds a bubble to a randomly chosen line, not necessarily its
			// own, and then restarts with a delay of 0.1 to 0.2 seconds.
			for (Timer bt : bubbleTimers) {
				bt.update(dTime);
				if (bt.isFinished()) {
					BubbleLineData p = MathUtils.randomElement(bubbleLines);
					bubbles.add(new StraightBubble(new Vector2(p.startPosition), new Vector2(p.endPosition),
							p.startDiffusionDir, p.endDiffusionDir));

					bt.reset(MathUtils.randomFloat(0.1f, 0.2f));
				}
			}

			// Removing through the iterator allows entries to be deleted from the list while it is
			// walked.
			Iterator<StraightBubble> it = bubbles.iterator();
			while (it.hasNext()) {
				StraightBubble b = it.next();
				if (b.update(dTime)) {
					it.remove();
				}
			}
		}

		private final TextureRegion startPiece = TextureLoader.loadPacked("entities", "pipeStart");
		private final TextureRegion endPiece = TextureLoader.loadPacked("entities", "pipeEnd");
		private final TextureRegion piece = TextureLoader.loadPacked("entities", "pipePiece");
		private final TextureRegion corner = new TextureRegion(TextureLoader.loadPacked("entities", "pipeCorner"), 0, 0,
				32, 32);

	}

	/**
	 * The representation is built right after super() so that d is available to it.
	 */
	public Pipe(PipeData d) {
		super(d, null);

		setRepresentation(new PipeRepresentation());

		// A small circular fixture on the static body, filtered so that only Hero-category
		// fixtures register contact with it.
		Fixture heroSensor = Box2DUtils.createCircleFixture(body, 0.1f, 0, 0, FC.Neutral, new FC[] { FC.Hero }, true,
				null);
		SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<Hero>(heroSensor,
				Hero.class) {

			@Override
			public boolean removeMe() {
				// Returning false keeps the handler registered for the whole life of the pipe.
				return false;
			}

			@Override
			public void onBegin(Contact c, Fixture a, Fixture b, Hero e) {
				super.onBegin(c, a, b, e);
				// The hero stores this pipe when it touches the sensor.
				e.setPipe(Pipe.this);
			}

		});
	}

	@Override
	public boolean isDead() {
		return false;
	}

	@Override
	public int getZ() {
		// A fixed z value, the same for every pipe.
		return 999;
	}

	public List<RailManager.RailCandidate> createRCs() {
		// Returns a new empty list on each call.
		return new LinkedList<RailManager.RailCandidate>();
	}

	/**
	 * Snaps the body onto the nearest segment and sets its velocity along that segment, returning
	 * true once the body is at the final vertex. For vertices (0,0), (10,0), (10,5) and a body at
	 * (4,1), segment 0 wins at distance 1, the body moves to (4,0) and its velocity becomes
	 * (speed, 0).
	 */
	public boolean goWithTheFlow(Body body, float speed, float dTime) {
		float bestDist = Float.MAX_VALUE;
		int bestID = -1;
		for (int i = 0; i < d.vertices.length - 1; i++) {
			float dist = MathUtils.getDistanceToSegment(d.vertices[i], d.vertices[i + 1], body.getPosition());
			// Uses <= so that on a tie the later segment wins; at the bend (10,0) both distances
			// are 0, which makes the body turn onto the upward segment.
			if (dist <= bestDist) {
				bestDist = dist;
				bestID = i;
			}
		}

		Vector2 flowPosition = MathUtils.getClosestPointOnSegment(d.vertices[bestID], d.vertices[bestID + 1],
				body.getPosition());

		// The closest point on a segment is clamped to its ends, so a body that overshoots the
		// last vertex still maps onto it and ends the flow. In that case the body is left
		// untouched.
		if (flowPosition.epsilonEquals(d.vertices[d.vertices.length - 1], 0.001f)) {
			return true;
		}

		float dir = (float) Math.atan2(d.vertices[bestID + 1].y - d.vertices[bestID].y,
				d.vertices[bestID + 1].x - d.vertices[bestID].x);
		// Sets the position directly, removing any sideways drift, and keeps the rotation at zero.
		body.setTransform(flowPosition, 0.0f);
		body.setLinearVelocity(speed * (float) Math.cos(dir), speed * (float) Math.sin(dir));
		return false;
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
	}

	@Override
	public void move_(float dx, float dy) {
		super.move_(dx, dy);
		// The vertices are moved in place, which also moves each corner's position because it
		// refers to the same vertex.
		for (Vector2 p : d.vertices) {
			p.add(dx, dy);
		}
		for (PipeData.CornerData cd : d.corners) {
			cd.startPosition.add(dx, dy);
			cd.endPosition.add(dx, dy);
		}
		// The visual area and bubble lines were computed from the old coordinates, so the
		// representation is rebuilt.
		setRepresentation(new PipeRepresentation());
	}

	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
	}

}
