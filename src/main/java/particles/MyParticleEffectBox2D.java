/*
 * Copies a particle effect so that each emitter becomes a MyParticleEmitterBox2D tied to a Box2D
 * world and a collision callback. The copied emitters are written into the superclass's private
 * emitters field by reflection. If that fails, the stack trace is printed and the effect keeps
 * whatever list the superclass constructor made.
 */
package particles;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;

import java.lang.reflect.Field;

public class MyParticleEffectBox2D extends ParticleEffect {
	
	private final World world;
	private final CollideWithCallback cwc;
	
	public MyParticleEffectBox2D(World world, CollideWithCallback cwc) {
		super();
		this.world = world;
		this.cwc = cwc;
	}

	public MyParticleEffectBox2D(World world, CollideWithCallback cwc, ParticleEffect effect) {
		this.world = world;
		this.cwc = cwc;
		
		// Only the emitters of the given effect are wrapped; the source effect itself is left
		// unchanged.
		Array<ParticleEmitter> emitters = new Array<ParticleEmitter>(true, effect.getEmitters().size);
		for (int i = 0, n = effect.getEmitters().size; i < n; i++) {
			emitters.add(new MyParticleEmitterBox2D(world, effect.getEmitters().get(i), cwc));
		}
		
		try {
			Field privateFieldEmitters = ParticleEffect.class.getDeclaredField("emitters");
			privateFieldEmitters.setAccessible(true);
			privateFieldEmitters.set(this, emitters);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
}
