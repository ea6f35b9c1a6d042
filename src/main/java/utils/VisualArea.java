/*
 * Holds a width and height together with a position that getX and getY read through a callback on
 * every call, so the area can follow a moving object.
 */
package utils;

public class VisualArea {

	private float	w;
	private float	h;

	private final IPositionCallback	positionCallback;

	public VisualArea(float minX, float maxX, float minY, float maxY) {
		assert (minX < maxX);
		assert (minY < maxY);

		// The fixed bounds become a callback that returns their midpoint: minX 0 and maxX 10 give
		// x 5 and width 10.
		final float px = (minX + maxX) / 2.0f;
		final float py = (minY + maxY) / 2.0f;
		this.w = maxX - minX;
		this.h = maxY - minY;
		this.positionCallback = new IPositionCallback() {

			@Override
			public float getY() {
				return py;
			}

			@Override
			public float getX() {
				return px;
			}
		};
	}

	public VisualArea(IPositionCallback positionCallback, float w, float h) {
		this.w = w;
		this.h = h;
		this.positionCallback = positionCallback;
	}

	public float getX() {
		return positionCallback.getX();
	}

	public float getY() {
		return positionCallback.getY();
	}

	public float getW() {
		return w;
	}

	public float getH() {
		return h;
	}

	public void setSize(float w, float h) {
		this.w = w;
		this.h = h;
	}

	public interface IPositionCallback {
		public float getX();

		public float getY();
	}
}
