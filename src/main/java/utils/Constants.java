package utils;

public class Constants {
	/*
	 * constants for Box2D
	 */
	public static final int PIXEL_PER_METER = 8; /* Used to scale coords. between worlds */

	/**
	 * moveByVelocity divides by this to reach a nearby target in one step.
	 */
	public static final float FIXED_TIMESTEP = 0.01f;
	/* 0.01 ~ 1/100 [s] */

	public static final float GRAVITY = 23.f; /*
											 * Gravity / Free Fall Acceleration [m/s^2]
											 */
}
