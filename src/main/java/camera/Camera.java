/*
 * Moves an orthographic libGDX camera toward a target on each update and exposes its matrices and
 * screen/world conversions. The target comes from a scripted position if one is set, otherwise
 * from the current ICenterOfAttention. The target's CameraStyle picks extra steps: Platformer adds
 * look-ahead, attractors, pushers and a dead zone, and VelocityBased adds a decaying velocity
 * lead. Zoom eases toward a scripted or target-supplied factor. A shake shared by all instances
 * jitters the result before optional clamping to the region given by setRegion. World coordinates
 * are multiplied by 8 to get camera coordinates, and script objects reach the camera through
 * actOn.
 */
package camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import camera.ICenterOfAttention.CameraStyle;

import persistence.sectors.CameraContainer;

import script.IScriptable;
import script.ScriptObject;
import script.objects.CameraFreezeSO;
import script.objects.CameraPositionSO;
import script.objects.CameraShakeSO;
import script.objects.CameraZoomSO;

import utils.DrawUtils;
import utils.MathUtils;
import utils.ShapeDrawer;
import utils.Timer;

public class Camera implements IScriptable {
	/**
	 * How getMouseLocationInWorldCoords snaps each axis: not at all, to whole world units, or to
	 * half units.
	 */
	public enum ConstraintSettings {None, ToGrid, ToHalfGrid}

	/**
	 * Shake state is static, so shakeCamera and calmCamera affect every Camera instance; a null
	 * timer means no shake is running.
	 */
	private static Timer shakeTimer = null;
	private static float shakeRisePercentage = 0;
	private static float shakeIntensity = 0;
	/**
	 * Timer progress after which the shake intensity fades linearly toward zero.
	 */
	private static float shakeFallPercentage = 1;
	/**
	 * Region corners in world units; clamp reads topLeft.y as the upper bound and bottomRight.y as
	 * the lower one.
	 */
	private final Vector2 bottomRight = new Vector2();
	/**
	 * Replaced in resize, so a position vector or matrix obtained through the getters before a
	 * resize no longer tracks the live camera.
	 */
	private OrthographicCamera camera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
	private OrthographicCamera defaultCamera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
	/**
	 * Copy of the combined matrix scaled by 8, refreshed at the end of update, so geometry given
	 * in world units lands in camera coordinates.
	 */
	private final Matrix4 physicsCombinedMatrix = new Matrix4();
	private final Vector2 topLeft = new Vector2();
	/**
	 * Current zoom, eased toward the desired value in update; camera.zoom is set to its
	 * reciprocal.
	 */
	private float zoomfactor = 1f;
	/**
	 * Integer zoom derived from the screen width in resize; the desired zoom in update is computed
	 * from it.
	 */
	private int baseZoomfactor = 1;
	/**
	 * Visible area in world units, computed in resize from the current zoomfactor.
	 */
	private final Vector2 sizeSI = new Vector2();
	private ICenterOfAttention coa = null;
	/**
	 * Accumulated look-ahead for the Platformer style, clamped per axis and reset to zero whenever
	 * another style is active.
	 */
	private final Vector2 platformVel = new Vector2();
	/**
	 * Velocity lead for the VelocityBased style, shrunk a little on every update.
	 */
	private final Vector2 vbVel = new Vector2();
	private ScriptedPosition scriptedPosition = null;
	private ScriptedZoom scriptedZoom = null;
	private Set<Attractor> attractors = new HashSet<>();
	private Set<Pusher> pushers = new HashSet<>();

	/**
	 * Outlines each attractor's near and far circles, scaling world units into camera coordinates.
	 */
	public void drawAttractors(SpriteBatch sb) {
		ShapeDrawer.begin(this.getCombinedMatrix(), sb, ShapeType.Line, Color.GRAY);
		for (Attractor attractor : attractors) {
			ShapeDrawer.circle(attractor.position.x * 8, attractor.position.y * 8, attractor.far * 8);
			ShapeDrawer.circle(attractor.position.x * 8, attractor.position.y * 8, attractor.near * 8);
		}
		ShapeDrawer.end(sb);
	}

	/**
	 * Outlines each pusher's near and far zones around its segment.
	 */
	public void drawPushers(SpriteBatch sb) {
		ShapeDrawer.begin(this.getCombinedMatrix(), sb, ShapeType.Line, Color.GRAY);
		for (Pusher pusher : pushers) {
			DrawUtils.drawPillForm(pusher.start, pusher.end, pusher.near);
			DrawUtils.drawPillForm(pusher.start, pusher.end, pusher.far);
		}
		ShapeDrawer.end(sb);
	}

	/**
	 * Keeps the view inside the region with a one-unit margin, where dx and dy are half the
	 * visible size in camera coordinates. If the region is narrower than the view, the outer
	 * Math.min wins and the camera sits against the right or top limit. Example: a width of 800 at
	 * zoom 2 gives dx 200, so x stays between topLeft.x*8+201 and bottomRight.x*8-201.
	 */
	private void clamp() {
		float dx = Gdx.graphics.getWidth() / 2 / zoomfactor;
		float dy = Gdx.graphics.getHeight() / 2 / zoomfactor;
		camera.position.x = Math.min(bottomRight.x * 8 - dx - 1, Math.max(camera.position.x, topLeft.x * 8 + dx + 1));
		camera.position.y = Math.min(topLeft.y * 8 - dy - 1, Math.max(camera.position.y, bottomRight.y * 8 + dy + 1));
	}

	public Matrix4 getCombinedMatrix() {
		return camera.combined;
	}

	public Matrix4 getDefaultProjectionMatrix() {
		return defaultCamera.projection;
	}

	public Matrix4 getPhysicsCombinedMatrix() {
		return physicsCombinedMatrix;
	}

	public Vector3 getPosition() {
		return camera.position;
	}

	public float getZoomfactor() {
		return zoomfactor;
	}

	public int getBaseZoomfactor() {
		return baseZoomfactor;
	}

	/**
	 * Retargets to a fixed point offset by (dx, dy) from the current target's centre, or from the
	 * origin when there is none, and settles there at once.
	 */
	public void move_(float dx, float dy) {
		float x = 0;
		float y = 0;
		if (coa != null) {
			x = coa.getCenterPosition().x;
			y = coa.getCenterPosition().y;
		}
		x += dx;
		y += dy;
		this.setCenter(new Vector2(x, y), true);
	}

	public void resize(int width, int height) {
		// Integer base zoom that rises with the screen width: 1920 gives floor(2004/480 + 1.4) =
		// floor(5.575) = 5, and 800 gives floor(3.24) = 3.
		baseZoomfactor = (int) Math.floor((Gdx.graphics.getWidth() + 84) / 480f + 1.4f);

		// The camera is rebuilt for the new screen size, so the old position is carried over and
		// clamped again.
		float oldX = this.getPosition().x;
		float oldY = this.getPosition().y;
		camera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		camera.zoom = 1f / baseZoomfactor;
		camera.position.x = oldX;
		camera.position.y = oldY;
		clamp();
		camera.update();
		defaultCamera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		// Uses the current zoomfactor, not the new base zoom.
		sizeSI.set(Gdx.graphics.getWidth() / 8f / zoomfactor, Gdx.graphics.getHeight() / 8f / zoomfactor);
	}

	public void registerAttractor(Attractor a) {
		attractors.add(a);
	}

	public void registerPusher(Pusher p) {
		pushers.add(p);
	}

	/**
	 * With instantly set, runs 100 clamped updates of 0.1 each so the camera settles on the target
	 * rather than easing there over later frames. These updates also advance any shake timer by
	 * 10.
	 */
	public void setCenter(ICenterOfAttention coa, boolean instantly) {
		this.coa = coa;
		if (instantly) {
			for (int i = 0; i < 100; ++i) {
				this.update(0.1f, 0.1f, true);
			}
		}
	}

	/**
	 * Wraps the point in a Simple-style target with zero velocity and neutral zoom. The vector
	 * itself is returned rather than copied, so later changes to it move the target. The settling
	 * updates here run without clamping.
	 */
	public void setCenter(final Vector2 position, boolean instantly) {
		coa = new ICenterOfAttention() {
			@Override
			public Vector2 getCenterPosition() {
				return position;
			}

			@Override
			public Vector2 getVelocity() {
				return new Vector2();
			}

			@Override
			public CameraStyle getCameraStyle() {
				return CameraStyle.Simple;
			}

			@Override
			public float getZoomOffset() {
				return 0;
			}

			@Override
			public float getZoomMultiplicator() {
				return 1;
			}

			@Override
			public boolean isDead() {
				return false;
			}
		};
		if (instantly) {
			for (int i = 0; i < 100; ++i) {
				this.update(0.1f, 0.1f, false);
			}
		}
	}

	/**
	 * Copies the corners; clamp applies them only on updates called with clamp true.
	 */
	public void setRegion(Vector2 topLeft, Vector2 bottomRight) {
		this.topLeft.set(topLeft);
		this.bottomRight.set(bottomRight);
	}

	public Vector2 getSizeSI() {
		return sizeSI;
	}

	public Collection<Attractor> getAttractors_() {
		return attractors;
	}

	/**
	 * Per-frame step: drops a dead target, advances the shake and eases the zoom. Then, only when
	 * a target position exists, it computes the goal point, moves the camera part way toward it,
	 * adds shake, optionally clamps, and rebuilds the matrices. With no target, the position and
	 * matrices stay as they were, although zoomfactor still changes.
	 */
	public void update(float realDTime, float ingameDTime, boolean clamp) {
		if (coa != null && coa.isDead())
			coa = null;

		if (shakeTimer != null) {
			shakeTimer.update(ingameDTime);
			if (shakeTimer.isFinished())
				shakeTimer = null;
		}

		float zoomMultiplicator = 1;
		float zoomOffset = 0;
		boolean instantZoomChange = false;
		float zoomSpeed = 1;
		// A scripted zoom overrides the target's zoom settings, and only a scripted zoom can make
		// the change instant or alter its speed.
		if (scriptedZoom != null) {
			zoomMultiplicator = scriptedZoom.multiplicator;
			zoomOffset = scriptedZoom.offset;
			instantZoomChange = scriptedZoom.instant;
			zoomSpeed = scriptedZoom.speed;
		} else if (coa != null) {
			zoomMultiplicator = coa.getZoomMultiplicator();
			zoomOffset = coa.getZoomOffset();
		}
		// Example: base 3, multiplier 0.5 and offset 0 give 1.5; on an 800-wide screen 800 > 756,
		// so the base of 3 is used instead.
		float desiredZoomfactor = baseZoomfactor * zoomMultiplicator + zoomOffset;
		if (Gdx.graphics.getWidth() > 504 * desiredZoomfactor) {
			// the desired zoom would show too wide an area; fall back to the base zoom
			desiredZoomfactor = baseZoomfactor;
		}

		if (zoomfactor != desiredZoomfactor) {
			float diff = desiredZoomfactor - zoomfactor;
			// Steps by 5 times zoomSpeed per unit of time and snaps once within 0.1: going from 3
			// toward 5 with dt 0.1, each update adds 0.5.
			if (Math.abs(diff) <= 0.1f || instantZoomChange) {
				zoomfactor = desiredZoomfactor;
			} else {
				zoomfactor += Math.signum(diff) * 5 * zoomSpeed * ingameDTime;
			}
		}

		Vector2 coaPos = null;
		CameraStyle cs = CameraStyle.Simple;
		// A scripted position wins and leaves the style at Simple, so Platformer and VelocityBased
		// are chosen only from a non-null coa, which the later getVelocity calls rely on.
		if (scriptedPosition != null) {
			coaPos = scriptedPosition.position;
		} else {
			coaPos = (coa == null ? null : coa.getCenterPosition());
			if (coa != null) {
				cs = coa.getCameraStyle();
			}
		}
		if (coaPos != null) {
			float finalPosX = coaPos.x;
			float finalPosY = coaPos.y;

			if (cs == CameraStyle.Platformer) {
				// Look-ahead grows by velocity times dt and is clamped to ±5 in x and ±4 in y, so
				// a steady run shifts the goal at most that far ahead.
				platformVel.add(coa.getVelocity().x * ingameDTime, coa.getVelocity().y * ingameDTime);
				platformVel.x = Math.copySign(Math.min(5, Math.abs(platformVel.x)), platformVel.x);
				platformVel.y = Math.copySign(Math.min(4, Math.abs(platformVel.y)), platformVel.y);
				finalPosX += platformVel.x;
				finalPosY += platformVel.y;

				// Attractors apply in set order, each to the already adjusted point. Inside near,
				// the goal snaps to the centre; between near and far, it blends linearly. Example:
				// near 2, far 6 and distance 4 give a ratio of 0.5, the midpoint between goal and
				// centre.
				for (Attractor attractor : attractors) {
					float dst = (float) Math.sqrt((Math.pow(finalPosX - attractor.position.x, 2) + Math.pow(finalPosY - attractor.position.y, 2)));
					if (dst < attractor.far) {
						if (dst < attractor.near) {
							finalPosX = attractor.position.x;
							finalPosY = attractor.position.y;
						} else {
							float ratio = (dst - attractor.near) / (attractor.far - attractor.near);
							finalPosX = finalPosX * ratio + attractor.position.x * (1 - ratio);
							finalPosY = finalPosY * ratio + attractor.position.y * (1 - ratio);
						}
					}
				}

				for (Pusher pusher : pushers) {
					// Each pusher adds a shift along direction (in radians, as Math.cos takes) at
					// full strength within near, fading linearly to zero at far. Example: near 1,
					// far 3 and distance 2 push by half the strength.
					float dst = MathUtils.getDistanceToSegment(pusher.start, pusher.end, finalPosX, finalPosY);
					if (dst < pusher.far) {
						float ratio = 0;
						if (dst > pusher.near)
							ratio = (dst - pusher.near) / (pusher.far - pusher.near);

						finalPosX += (float)Math.cos(pusher.direction) * pusher.strength * (1 - ratio);
						finalPosY += (float)Math.sin(pusher.direction) * pusher.strength * (1 - ratio);
					}
				}
			} else {
				platformVel.set(0, 0);
			}

			if (cs == CameraStyle.VelocityBased) {
				Vector2 coaVel = coa.getVelocity();
				// The lead grows by 2.8 times velocity times dt, is capped at length 10 and loses
				// 2% on each update, so it fades once the target stops. The len check avoids
				// dividing by zero.
				vbVel.add(coaVel.x * ingameDTime * 2.8f, coaVel.y * ingameDTime * 2.8f);
				float len = vbVel.len();
				if (len > 0) {
					vbVel.div(len);
					len = Math.min(10, len);
					vbVel.scl(len);
					vbVel.scl(0.98f);
					finalPosX += vbVel.x;
					finalPosY += vbVel.y;
				}
			}

			// Converts the goal from world units to camera coordinates.
			finalPosX *= 8;
			finalPosY *= 8;

			// Platformer leaves a dead zone of 20 by 40 around the camera, and dx and dy keep only
			// the signed part of the offset beyond it: a goal 100 ahead in x gives dx 80.
			float windowX = cs == CameraStyle.Platformer ? 20 : 0;
			float windowY = cs == CameraStyle.Platformer ? 40 : 0;
			float dx = (Math.copySign(Math.max(0, Math.abs(finalPosX - camera.position.x) - windowX), finalPosX - camera.position.x));
			float dy = (Math.copySign(Math.max(0, Math.abs(finalPosY - camera.position.y) - windowY), finalPosY - camera.position.y));

			// Offsets of one unit or less are ignored. Platformer divides by 10 at slow speeds and
			// by 100/speed above 10, never by less than 1: speed 50 moves half the remainder, and
			// speed 100 or more moves all of it. Other styles move a twentieth per update.
			if (Math.abs(dx) > 1) {
				if (cs == CameraStyle.Platformer) {
					float len = Math.abs(coa.getVelocity().x);
					float ratio = 10;
					if (len > 10)
						ratio = 100 / len;
					ratio = Math.max(1, ratio);
					dx /= ratio;
				} else {
					dx /= 20;
				}
				camera.position.x += dx;
			}
			if (Math.abs(dy) > 1) {
				if (cs == CameraStyle.Platformer) {
					float len = Math.abs(coa.getVelocity().y);
					float ratio = 10;
					if (len > 10)
						ratio = 100 / len;
					ratio = Math.max(1, ratio);
					dy /= ratio;
				} else {
					dy /= 20;
				}
				camera.position.y += dy;
			}
			// An instant scripted position overrides the smoothed step and jumps straight to the
			// point.
			if (scriptedPosition != null && scriptedPosition.instant) {
				camera.position.x = scriptedPosition.position.x * 8;
				camera.position.y = scriptedPosition.position.y * 8;
			}
			if (shakeTimer != null) {
				// Intensity ramps up linearly until risePercentage of the timer and down after
				// fallPercentage. The rise division only runs when the progress is below
				// risePercentage, so a rise of 0 never divides.
				float intensity = shakeIntensity;
				if (shakeTimer.percentageFinished() < shakeRisePercentage) {
					intensity *= shakeTimer.percentageFinished() / shakeRisePercentage;
				} else if (shakeTimer.percentageFinished() > shakeFallPercentage) {
					intensity *= 1 - (shakeTimer.percentageFinished() - shakeFallPercentage) / (1 - shakeFallPercentage);
				}
				camera.position.x += MathUtils.randomFloat(-intensity, intensity);
				camera.position.y += MathUtils.randomFloat(-intensity, intensity);
			}
			if (clamp)
				clamp();
			// Rounds the position to hundredths before the matrices are rebuilt.
			camera.position.x = Math.round(camera.position.x * 100) / 100f;
			camera.position.y = Math.round(camera.position.y * 100) / 100f;

			camera.zoom = 1 / zoomfactor;
			camera.update();
			physicsCombinedMatrix.set(camera.combined);
			physicsCombinedMatrix.scale(8, 8, 1);
		}
	}

	public Vector2 getMouseLocationInWorldCoords(ConstraintSettings csX, ConstraintSettings csY) {
		return getLocationInWorldCoords(Gdx.input.getX(), Gdx.input.getY(), csX, csY);
	}

	/**
	 * Screen y counts down from the top, so it is flipped. The offset from the screen centre is
	 * divided by the zoom, added to the camera position, and scaled down by 8. ToHalfGrid doubles,
	 * rounds and halves, so 3.3 becomes 3.5.
	 */
	private Vector2 getLocationInWorldCoords(float sx, float sy, ConstraintSettings csX, ConstraintSettings csY) {
		float mx = sx;
		float my = Gdx.graphics.getHeight() - sy;
		Vector3 cp = this.getPosition();
		Vector2 position = new Vector2(cp.x + (mx - Gdx.graphics.getWidth() / 2) / zoomfactor,
									   cp.y + (my - Gdx.graphics.getHeight() / 2) / zoomfactor);
		position.x /= 8;
		position.y /= 8;

		if (csX == ConstraintSettings.ToGrid) {
			position.x = Math.round(position.x);
		} else if (csX == ConstraintSettings.ToHalfGrid) {
			position.x = Math.round(position.x * 2) / 2f;
		}
		if (csY == ConstraintSettings.ToGrid) {
			position.y = Math.round(position.y);
		} else if (csY == ConstraintSettings.ToHalfGrid) {
			position.y = Math.round(position.y * 2) / 2f;
		}

		return position;
	}

	public Vector2 getScreenLocationInWorldCoords(float sx, float sy) {
		return getLocationInWorldCoords(sx, sy, ConstraintSettings.None, ConstraintSettings.None);
	}

	public float getLocationInScreenCoordsX(float worldX) {
		// Inverse of getLocationInWorldCoords for x: scales to camera coordinates, applies the
		// zoom and recentres on the screen.
		float sx = (worldX * 8 - this.getPosition().x) * zoomfactor + Gdx.graphics.getWidth() / 2;
		return sx;
	}

	public float getLocationInScreenCoordsY(float worldY) {
		// Returns y measured from the top of the screen, matching the input coordinates that
		// getLocationInWorldCoords flips.
		float sy = (Gdx.graphics.getHeight() / 2) - (worldY * 8 - this.getPosition().y) * zoomfactor;
		return sy;
	}

	/**
	 * Adds to the current sets without clearing them, so earlier entries remain after another
	 * load.
	 */
	public void load(CameraContainer container) {
		attractors.addAll(container.getAttractors());
		pushers.addAll(container.getPushers());
	}

	/**
	 * Removes at most one attractor whose centre lies within 1 unit. Breaking right after the
	 * removal keeps the loop from advancing the set's iterator after the set has changed.
	 */
	public void removeAttractorAt_(Vector2 pos) {
		for (Attractor attractor : attractors) {
			if (pos.dst(attractor.position) < 1) {
				attractors.remove(attractor);
				break;
			}
		}
	}

	@Override
	public void actOn(ScriptObject scriptObject) {
		if (scriptObject instanceof CameraPositionSO) {
			CameraPositionSO coaSO = (CameraPositionSO) scriptObject;
			if (coaSO.position != null) {
				scriptedPosition = new ScriptedPosition(coaSO.position, coaSO.instant);
			} else {
				scriptedPosition = null;
			}
		} else if (scriptObject instanceof CameraZoomSO) {
			CameraZoomSO czso = (CameraZoomSO) scriptObject;
			if (czso.multiplicator == 0) {
				scriptedZoom = null;
			} else {
				scriptedZoom = new ScriptedZoom(czso.offset, czso.multiplicator, czso.instant, czso.speed);
			}
		} else if (scriptObject instanceof CameraFreezeSO) {
			CameraFreezeSO cfso = (CameraFreezeSO) scriptObject;
			if (cfso.enable) {
				Vector2 cp = new Vector2(camera.position.x / 8f, camera.position.y / 8f);
				scriptedPosition = new ScriptedPosition(cp, false);
			} else {
				scriptedPosition = null;
			}
		} else if (scriptObject instanceof CameraShakeSO) {
			CameraShakeSO csso = (CameraShakeSO) scriptObject;
			shakeCamera(csso.time, csso.intensity, csso.risePercentage, 1);
		}
	}

	/**
	 * Replaces any shake in progress; because the state is static, it shakes every Camera.
	 */
	public static void shakeCamera(float time, float intensity, float risePercentage, float fallPercentage) {
		shakeTimer = new Timer(time);
		shakeIntensity = intensity;
		shakeRisePercentage = risePercentage;
		shakeFallPercentage = fallPercentage;
	}

	public static void calmCamera() {
		shakeTimer = null;
	}

	public Collection<Pusher> getPushers_() {
		return pushers;
	}

	public void removePusherAt_(Vector2 curPos) {
		for (Pusher pusher : pushers) {
			if (MathUtils.getDistanceToSegment(pusher.start, pusher.end, curPos) < 1) {
				pushers.remove(pusher);
				break;
			}
		}
	}

	/**
	 * Keeps its own copy of the point, so later changes to the script object's vector have no
	 * effect.
	 */
	private class ScriptedPosition {
		private final Vector2 position = new Vector2();
		private final boolean instant;

		public ScriptedPosition(Vector2 position, boolean instant) {
			this.position.set(position);
			this.instant = instant;
		}
	}

	private class ScriptedZoom {
		private final float speed;
		private final float offset;
		private final float multiplicator;
		private final boolean instant;

		public ScriptedZoom(float offset, float multiplicator, boolean instant, float speed) {
			this.offset = offset;
			this.multiplicator = multiplicator;
			this.instant = instant;
			this.speed = speed;
		}
	}
}
