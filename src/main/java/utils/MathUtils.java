/*
 * Static helpers for random values, bit tricks, easing, movement toward a target, and 2D geometry
 * on libGDX Vector2. The polygon path runs from makePolygonCCW (orientation by isPolygonCCW) into
 * convexifyPolygon, which splits at reflex vertices using hitRay and cleans each convex piece with
 * simplify. pointInPolygon counts crossings with lineIntersect, and the segment helpers project a
 * point onto a segment. There is no state; methods such as move, makePolygonCCW and
 * convexifyPolygon mutate the vectors or arrays passed in.
 */
package utils;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Vector;

public class MathUtils {

	/**
	 * Rounding a scaled random value can land on either end, and the outer max/min keeps the
	 * result inside [a, b] even when b is less than a.
	 */
	public static int randomInteger(int a, int b) {
		return Math.max(a, Math.min(b, (int)Math.round(a+Math.random()*(b-a))));
	}

	public static int randomInteger(int b) {
		return Math.min(b, (int) Math.round(Math.random()*b));
	}

	public static float randomFloat() {
		return (float) Math.random();
	}

	public static float randomFloat(float max) {
		return (float) Math.random() * max;
	}
	
	public static float randomFloat(float min, float max) {
		assert(max>min);
		return min + (float)Math.random()*(max-min);
	}

	/**
	 * Smears the highest set bit of n-1 into every lower bit and adds one. For 5: 4 (100) becomes
	 * 7 (111), then 8; an exact power such as 8 returns itself, and 0 returns 0.
	 */
	public static int nextPow2(int n) {
		--n;
	    n |= n >> 1;
	    n |= n >> 2;
	    n |= n >> 4;
	    n |= n >> 8;
	    n |= n >> 16;
	    ++n;
	    return n;
	}

	/**
	 * Eases from 0 to 1 with zero slope at both edges, e.g. x halfway between the edges gives
	 * 0.5*0.5*(3-1) = 0.5.
	 */
	public static float smoothstep(float edge0, float edge1, float x) {
		// Scale, bias and saturate x to 0..1 range
		x = clamp((x - edge0)/(edge1 - edge0)); 
		// Evaluate polynomial
		return x*x*(3.0f - 2*x);
	}

	public static Vector2 offsetVector2(Vector2 p, float dx, float dy) {
		return new Vector2(p.x+dx, p.y+dy);
	}

	/**
	 * Move a point from p to the target position, at speed.
	 * Parameters are modified.
	 * Returns true if the target is reached.
	 */
	public static boolean move(Vector2 p, Vector2 target, float speed) {
		// Comparing squared lengths avoids a square root. Snapping to the target when one step
		// would reach it keeps p from overshooting.
		float speed2 = speed*speed;
		float dist2 = p.dst2(target);

		if(speed2 >= dist2) {
			p.set(target);
			return true;
		}

		// The step has length speed along the angle from p to target.
		float dir = (float)Math.atan2((target.y-p.y), (target.x-p.x));
		p.add(speed*(float)Math.cos(dir), speed*(float)Math.sin(dir));

		return false;
	}

	public static <E> E randomElement(List<E> c) {
		// The index runs from 0 to size-1; an empty list gives index -1, so get throws.
		int i = randomInteger(c.size()-1);
		return c.get(i);
	}
	public static <E> E randomElement(Vector<E> c) {
		int i = randomInteger(c.size()-1);
		return c.get(i);
	}

	public static int nextPow2(float n) {
		return nextPow2((int) Math.ceil(n));
	}

	public static long randomLong() {
		return new Random().nextLong();
	}
	
	public static boolean randomBool() {
		if(Math.random() > 0.5) return true;
		else return false;
	}
	
	/**
	 * Get a random index based on an array of frequencies.
	 */
	public static int randomIndex(Float[] probabilities) {
		float sum = 0;
		int num = probabilities.length;
		for(int i = 0; i < num; i++) {
			sum += probabilities[i];
		}

		// p is drawn from [0, sum) and the first index whose running total exceeds p is chosen.
		// For {1, 3}, p = 2.5 passes index 0 (running 1) and stops at index 1 (running 4).
		float p = randomFloat(sum);

		float running = 0;
		for(int i = 0; i<num; i++) {
			running += probabilities[i];
			if(p < running) return i;
		}
		// Returned when no running total exceeds p, for example after float rounding.
		return num-1;
	}

	public static <E> E randomElement(List<E> list, Float[] probabilities) {
		assert(list.size() == probabilities.length);

		int index = randomIndex(probabilities);
		return list.get(index);
	}
	
	/**
	 * Tests whether segment (x1,y1)-(x2,y2) meets segment (x3,y3)-(x4,y4), endpoints included.
	 */
	public static boolean lineIntersect(float x1, float y1, float x2, float y2, float x3, float y3, float x4,
			float y4) {
		float denom  = ((y4-y3) * (x2-x1)) - ((x4-x3) * (y2-y1));
		float numera = ((x4-x3) * (y1-y3)) - ((y4-y3) * (x1-x3));
		float numerb = ((x2-x1) * (y1-y3)) - ((y2-y1) * (x1-x3));

		/* Are these lines coincident? */
		if (denom == 0)
			return false;

		// ua and ub are the fractions along each segment where the infinite lines cross; both must
		// lie in [0, 1] for the crossing to fall on both segments.
		float ua = numera / denom;
		float ub = numerb / denom;

		if (ua >= 0 && ua <= 1 && ub >= 0 && ub <= 1)
			return true;

		return false;
	}

	/**
	 * A very tricky algorithm to determine if a point is inside a polygon.
	 */
	public static boolean pointInPolygon(float xp, float yp, List<Vector2> poly) {
		assert(poly.size()>2);

		// Casts a segment from the point to a fixed far point and counts polygon edges it crosses.
		// An odd count means inside, which holds only if that far point lies outside the polygon.
		float tx = 1000000, ty = 2000000;
		int count = 0;
		for(int i = 0; i < poly.size(); i++) {
			// The first edge wraps from the last vertex back to vertex 0.
			Vector2 last = i == 0 ? poly.get(poly.size()-1) : poly.get(i-1);
			Vector2 cur = poly.get(i);

			if(lineIntersect(xp, yp, tx, ty, last.x, last.y, cur.x, cur.y)) {
				count++;
			}
		}

		if(count%2 == 1) return true;
		return false;
	}

	/**
	 * A very tricky algorithm to determine if a point is inside a polygon.
	 */
	public static boolean pointInPolygon(float xp, float yp, Vector2[] poly) {
		return pointInPolygon(xp, yp, Arrays.asList(poly));
	}

	/**
	 * Reverses the array in place, swapping from both ends toward the middle.
	 */
	private static void revert(Vector2[] v) {
		for(int i = 0; i < v.length/2; i++) {
			Vector2 temp = v[i];
			v[i] = v[v.length-i-1];
			v[v.length-i-1] = temp;
		}
	}

	public static void makePolygonCCW(Vector2[] vertices) {
		if(!isPolygonCCW(vertices)) {
			revert(vertices);
		}

		assert(isPolygonCCW(vertices));
	}

	public static boolean isPolygonCCW(Vector2[] vertices) {
		float sum = 0;
		int max = vertices.length-1;
		for(int i = 0; i < vertices.length; i++) {
			Vector2 point1 = vertices[i];
			Vector2 point2 = vertices[i == max ? 0 : i+1];

			// Shoelace sum, twice the signed area; a positive total means counter-clockwise with y
			// pointing up.
			sum += (point1.x * point2.y) - (point2.x * point1.y);
		}

		if(sum > 0) return true;
		else return false;
	}

	/**
	 * Returns null if it doesn't hit.
	 */
	private static Vector2 hitRay(Pair<Vector2, Vector2> ray, Pair<Vector2, Vector2> segment) {
		Vector2 segmentDelta = new Vector2(segment.second.x-segment.first.x, segment.second.y-segment.first.y);
		Vector2 rayDelta = new Vector2(ray.second.x-ray.first.x, ray.second.y-ray.first.y);
		Vector2 b = new Vector2(ray.first.x-segment.first.x, ray.first.y-segment.first.y);

		// Solves ray.first + t*rayDelta = segment.first + s*segmentDelta with 2D cross products; a
		// zero denominator means the two are parallel.
		float ray_numerator = segmentDelta.crs(b);
		float segement_numerator = rayDelta.crs(b);
		float denominator = rayDelta.crs(segmentDelta);

		if(denominator == 0) {
			return null;
		}

		float ray_pos = ray_numerator / denominator;
		float segement_pos = segement_numerator / denominator;

		if(segement_pos < 0 || segement_pos > 1) {
			return null;
		}

		// A hit at or behind ray.first is rejected; the returned point is t times rayDelta from
		// ray.first.
		if(ray_pos <= 0) return null;
		return new Vector2(ray.first.x + rayDelta.x*ray_pos, ray.first.y + rayDelta.y*ray_pos);
	}

	public static Vector2[] simplify(Vector2[] vertices) {
		List<Vector2> simple = new LinkedList<Vector2>();

		int max = vertices.length-1;

		int pcount = 0;

		for(int i = 0; i < vertices.length; i++) {
			Vector2 last = i == 0 ? vertices[max] : vertices[i-1];
			Vector2 point = vertices[i];
			Vector2 next = i == max ? vertices[0] : vertices[i+1];

			// Gradients are dx/dy of the edge before and after each vertex; equal values mean the
			// vertex is collinear with its neighbours and is dropped, as is a vertex within 0.0001
			// of the previous one.
			float gradient1 = (last.x-point.x) / (last.y-point.y);
			float gradient2 = (point.x-next.x) / (point.y-next.y);

			if(gradient1 != gradient2 && !point.epsilonEquals(last, 0.0001f)) {
				pcount++;
				simple.add(new Vector2(point.x, point.y));
			}
		}
		// Fewer than three kept vertices yields null, which convexifyPolygon treats as a
		// degenerate piece and discards.
		return pcount > 2 ? simple.toArray(new Vector2[0]) : null;
	}

	/**
	 * Works through a queue of polygons: one with a reflex vertex is split into two pieces that
	 * are queued again, and each convex one is simplified, made counter-clockwise and returned.
	 * The input array is reordered in place to counter-clockwise.
	 */
	public static List<Vector2[]> convexifyPolygon(Vector2[] vertices) {
		List<Vector2[]> result = new ArrayList<Vector2[]>();

		ArrayDeque<Vector2[]> queue = new ArrayDeque<Vector2[]>();

		queue.clear();

		makePolygonCCW(vertices);
		queue.add(vertices);

		while(queue.size() > 0) {
			Vector2[] vectors = queue.remove();

			int last_vertex = vectors.length-1;

			boolean is_convex = true;

			for(int current_idx = 0; current_idx < vectors.length; current_idx++) {
				int last_idx = current_idx == 0 ? last_vertex : current_idx-1;
				int next_idx = current_idx == last_vertex ? 0 : current_idx + 1;

				Vector2 last = vectors[last_idx];
				Vector2 current = vectors[current_idx];
				Vector2 next = vectors[next_idx];

				Vector2 a = new Vector2(current.x-last.x, current.y-last.y);
				Vector2 b = new Vector2(next.x-current.x, next.y-current.y);

				// After makePolygonCCW, a negative cross product of the incoming and outgoing
				// edges marks a reflex vertex.
				if(a.crs(b) < 0) {
					is_convex = false;

					// The ray extends the incoming edge last->current past current; the split runs
					// from current to where it first strikes another edge.
					Pair<Vector2, Vector2> ray = new Pair<Vector2, Vector2>(last, current);

					int split_idx = current_idx;
					float min_distance = Float.MAX_VALUE;
					int hit_start = -1;
					int hit_end = -1;
					Vector2 hit_point = null;

					for(int start_idx = 0; start_idx < vectors.length; start_idx++) {
						int end_idx = start_idx == last_vertex ? 0 : start_idx + 1;

						// Skips the two edges that touch current (current->next and
						// last->current), which the ray would otherwise hit at current itself.
						if(start_idx == split_idx || start_idx == last_idx) continue;

						Pair<Vector2, Vector2> segment = new Pair<Vector2, Vector2>(vectors[start_idx], vectors[end_idx]);
						Vector2 res = hitRay(ray, segment);
						if(res != null) {
							// The nearest hit is measured from current, so the cut stops at the
							// first wall.
							float distance = res.dst2(ray.second);
							if(distance < min_distance) {
								hit_point = res;
								min_distance = distance;
								hit_start = start_idx;
								hit_end = end_idx;
							}
						}
					}

					if(hit_start != -1) {
						Vector<Vector2> part_a = new Vector<Vector2>();
						Vector<Vector2> part_b = new Vector<Vector2>();

						// The hit point is added only when it is not already within 0.001 of the
						// edge end that starts the piece, to avoid a duplicate vertex.
						if(!vectors[hit_end].epsilonEquals(hit_point, 0.001f)) part_a.add(hit_point);
						if(!vectors[hit_start].epsilonEquals(hit_point, 0.001f)) part_b.add(hit_point);

						// part_a runs from hit_end around to the vertex before current; current
						// lies on the line from last to the hit point, so leaving it out keeps the
						// same shape.
						for(int j = hit_end; j != split_idx; j = j == last_vertex ? 0 : j+1) {
							part_a.add(vectors[j]);
						}

						// part_b runs from current around to hit_start, closing back through the
						// hit point.
						for(int j = split_idx; j != hit_end; j = j == last_vertex ? 0 : j+1) {
							part_b.add(vectors[j]);
						}

						queue.add(part_a.toArray(new Vector2[0]));
						queue.add(part_b.toArray(new Vector2[0]));
						// Stops scanning this polygon; is_convex is false, so only its two pieces
						// continue.
						break;
					}
					// Reached when a reflex vertex's ray meets no edge.
					throw new Error("Invalid polygon - polygons must not overlap!");
				}
			}

			if(is_convex) {
				Vector2[] tmp = simplify(vectors);
				if(tmp == null) continue;
				makePolygonCCW(tmp);
				result.add(tmp);
			}
		}

		return result;
	}

	public static float getDistanceToSegment(Vector2 start, Vector2 end, Vector2 point) {
		Vector2 closestPoint = getClosestPointOnSegment(start, end, point);
		return point.dst(closestPoint);
	}

	public static float getDistanceToSegment(Vector2 start, Vector2 end, float px, float py) {
		Vector2 closestPoint = getClosestPointOnSegment(start, end, px, py);
		return closestPoint.dst(px, py);
	}

	public static Vector2 getClosestPointOnSegment(Vector2 start, Vector2 end, Vector2 point) {
		return getClosestPointOnSegment(start, end, point.x, point.y);
	}

	private static Vector2 getClosestPointOnSegment (Vector2 start, Vector2 end, float px, float py) {
		float xDelta = end.x - start.x;
		float yDelta = end.y - start.y;

		if ((xDelta == 0) && (yDelta == 0)) throw new IllegalArgumentException("Segment start equals segment end");

		// u is the projection of the point onto the segment as a fraction of its length; values
		// outside [0, 1] clamp to an endpoint. For (0,0)-(10,0) and point (4,3), u = 40/100 = 0.4
		// giving (4,0).
		float u = ((px - start.x) * xDelta + (py - start.y) * yDelta) / (xDelta * xDelta + yDelta * yDelta);

		final Vector2 closestPoint;
		if (u < 0) {
			closestPoint = new Vector2(start);
		}
		else if (u > 1) {
			closestPoint = new Vector2(end);
		}
		else {
			closestPoint = new Vector2(start.x + u * xDelta, start.y + u * yDelta);
		}

		return closestPoint;
	}

	/**
	 * v is velocity, x is horizontal displacement
	 * y is vertical displacement.
	 */
	public static float findThrowAngle(float v, float x, float y, float g) {
		// s is the discriminant of the launch-angle formula; when it is negative the target is out
		// of reach at speed v, sqrt returns NaN and so does the angle.
		float s = v*v*v*v - g*(g*(x*x) + 2*y*(v*v));
		
		float ax = g*x;
		// Taking the positive root selects the higher of the two possible arcs.
		float ay = v*v + (float)Math.sqrt(s);
		return (float)Math.atan2(ay, ax);
	}

	/**
	 * Creates an ID.
	 */
	public static long createID() {
		return Math.round(Math.random()*Long.MAX_VALUE);
	}

	public static float clamp(float f) {
		return Math.max(0, Math.min(1,f));
	}

	public static float clamp(float f, float min, float max) {
		return Math.max(min, Math.min(max, f));
	}
	/**
	 * Find the signed angular distance between two angles.
	 */
	public static float getSignedAngleDist (float angle1, float angle2) {
		// Returns angle1 minus angle2 wrapped into [-pi, pi] by at most one turn. For 3 and -3 the
		// raw 6 becomes about -0.283.
		float a = angle1 - angle2;

		if(a > Math.PI) {
			a -= (float) (2 * Math.PI);
		}

		if(a < -Math.PI) {
			a += (float) (2 * Math.PI);
		}

		return a;
	}
}
