/*
 * Adjusts every emitter of a libGDX ParticleEffect in place, either shifting its emission angle or
 * replacing its tint.
 */
package utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;

public class ParticleUtils {
	/**
	 * Rotate a particle effect by rot, in radians.
	 */
	public static void rotate(ParticleEffect pe, float rot) {
		for(ParticleEmitter pem : pe.getEmitters()) {
			// Converts radians to degrees and adds them to the existing high range, so repeated
			// calls accumulate.
			pem.getAngle().setHigh(pem.getAngle().getHighMin() + (rot/(float)Math.PI)*180, pem.getAngle().getHighMax() + (rot/(float)Math.PI)*180);
		}
	}

	/**
	 * Change the color of the particle effect.
	 */
	public static void color(ParticleEffect pe, Color color) {
		for(ParticleEmitter pem : pe.getEmitters()) {
			float[] colors = pem.getTint().getColors();
			// The tint timeline stores one RGB triplet per point; every point gets the same color,
			// which removes any gradient, and alpha is left alone.
			for(int i = 0; i < colors.length/3; i++) {
				colors[i*3] = color.r;
				colors[i*3+1] = color.g;
				colors[i*3+2] = color.b;
			}
			pem.getTint().setColors(colors);
		}
	}
}
