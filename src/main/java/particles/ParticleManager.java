/*
 * Loads each particle file once as a master effect and spawns copies of it at world positions,
 * optionally with Box2D collisions against ground fixtures. Spawned effects are kept in a list
 * that draw prunes against the camera each frame before drawing the visible ones. Optional
 * checkers let callers end an effect or pause its drawing. Scripts spawn effects through actOn.
 */
package particles;

import camera.Camera;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Fixture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import physics.Simulator;
import physics.userdata.GroundUserData;

import script.IScriptable;
import script.ScriptObject;
import script.objects.SpawnParticleSO;

import servicelocator.SL;

import utils.FileUtils;
import utils.ParticleUtils;
import utils.TextureLoader;

public class ParticleManager implements IScriptable {
	
	/**
	 * Pairs a live effect with its optional checkers; a null checker means it is never removed
	 * early and never paused.
	 */
	private class ParticleContainer {
		private final ParticleEffect pe;
		private final RemoveChecker rc;
		private final PauseChecker pc;

		public ParticleContainer(ParticleEffect pe, RemoveChecker rc, PauseChecker pc) {
			this.pe = pe;
			this.rc = rc;
			this.pc = pc;
		}
	}
	
	public interface PauseChecker {
		public boolean isPaused();
	}
	
	public interface RemoveChecker {
		public boolean shouldRemove();
	}

	public ParticleManager(boolean particlePhysics) {
		this.particlePhysics = particlePhysics;
	}
	
	public ParticleEffect add(String particleFile, float x, float y, float rot) {
		return add(particleFile, x, y, null, null, false, rot, null);
	}
	
	public ParticleEffect add(String particleFile, float x, float y, RemoveChecker rc, Color color) {
		return add(particleFile, x, y, rc, null, false, 0, color);
	}
	
	public ParticleEffect add(String particleFile, float x, float y, Color color) {
		return add(particleFile, x, y, null, null, false, 0, color);
	}
	
	public ParticleEffect add(String particleFile, float x, float y) {
		return add(particleFile, x, y, null, null, false, 0, null);
	}
	
	public ParticleEffect add(String particleFile, float x, float y, boolean fastForwardBegin) {
		return add(particleFile, x, y, null, null, fastForwardBegin, 0, null);
	}
	
	public ParticleEffect add(String particleFile, float x, float y, RemoveChecker rc, PauseChecker pc) {
		return add(particleFile, x, y, rc, pc, false, 0, null);
	}
	
	/**
	 * The master is cached by file name, so later adds skip the file load and copy the cached
	 * effect.
	 */
	public ParticleEffect add(String particleFile, float x, float y, RemoveChecker rc, PauseChecker pc, boolean fastForwardBegin, float rot, Color color) {
		
		if(!masters.containsKey(particleFile)) {
			final ParticleEffect master = new ParticleEffect();
			FileHandle fh = FileUtils.internal("particles/"+particleFile+".particle");
			master.load(fh, TextureLoader.getEntityAtlas());
			masters.put(particleFile, master);
		}
		
		final ParticleEffect master = masters.get(particleFile);
		
		// Only the first emitter decides: effects not drawn behind collide with ground when
		// particle physics is enabled.
		boolean collideWithGround = !master.getEmitters().get(0).isBehind();
		
		ParticleEffect effect = null;
		if(collideWithGround && particlePhysics) effect = new MyParticleEffectBox2D(SL.get(Simulator.class).getWorld(), cwc, master);
		else effect = new ParticleEffect(master);
		
		// Scales world coordinates by 8 into particle coordinates, so x 2.5 becomes 20.
		effect.setPosition(x*8, y*8);
		if(rot != 0) ParticleUtils.rotate(effect, rot);
		if(color != null) ParticleUtils.color(effect, color);
		effect.start();
		// One short step after start initialises the particles; the fast-forward option then
		// simulates 100 steps of 0.5 to 1 s, 50 to 100 s in total, so the effect appears already
		// running.
		effect.update(0.01f);
		if(fastForwardBegin) for(int i=0; i<100; i++) effect.update(MathUtils.random(0.5f, 1)); //So that you don't see the fade in
		
		entities.add(new ParticleContainer(effect, rc, pc));
		
		return effect;
	}
	
	public void unload() {
		masters.clear();
		entities.clear();
	}
	
	public void draw(SpriteBatch sb, Camera c, float dTime) {
		Vector3 cp = c.getPosition();
		Vector2 cs = c.getSizeSI();
		
		// Pruning uses a 50 unit margin around the camera. Inside it, finished effects are dropped
		// and a removal request only lets the effect finish. Outside it, one-shot effects are
		// dropped and continuous ones kept.
		int l = entities.size();
		for(int i=0; i<l; i++) {
			ParticleContainer e = entities.get(i);
			ParticleEmitter peFirst = e.pe.getEmitters().get(0);
			float x = peFirst.getX();
			float y = peFirst.getY();
			if (pointInAABB(x, y, 50, cp, cs)) {
				if (e.pe.isComplete()) {
					entities.remove(i);
					// Stepping back after removal keeps the shifted next element from being
					// skipped.
					i--;
					l--;
				} else if (e.rc != null) {
					if (e.rc.shouldRemove())
						e.pe.allowCompletion();
				}
			} else {
				if (!peFirst.isContinuous()) {
					entities.remove(i);
					i--;
					l--;
				}
			}			
		}
		
		l = entities.size();
		for(int i=0; i<l; i++) {
			ParticleContainer e = entities.get(i);
			float x = e.pe.getEmitters().get(0).getX();
			float y = e.pe.getEmitters().get(0).getY();
			// Paused effects are neither advanced nor drawn, since draw with a delta also advances
			// the effect. Drawing uses a tighter 30 unit margin.
			if(e.pc == null || !e.pc.isPaused()) {
				if (pointInAABB(x, y, 30, c.getPosition(), c.getSizeSI()))
					e.pe.draw(sb, dTime);
			}
		}
	}
	
	public void update(float dTime, Camera c) {
		
	}
	
	/**
	 * Here the camera size, not the position, is scaled by 8, because the emitter coordinates
	 * share the camera position's scaled units. Example: bs.x 20 gives a half width of 80 around
	 * bp.x.
	 */
	private boolean pointInAABB(float x, float y, float threshold, Vector3 bp, Vector2 bs) {
		if(x - threshold > bp.x + bs.x*8/2) return false;
		if(x + threshold < bp.x - bs.x*8/2) return false;
		if(y - threshold > bp.y + bs.y*8/2) return false;
		if(y + threshold < bp.y - bs.y*8/2) return false;
		return true;
	}
	
	private final List<ParticleContainer> entities = new ArrayList<ParticleContainer>();
	private final Map<String, ParticleEffect> masters = new HashMap<String, ParticleEffect>();

	private final boolean particlePhysics;
	
	/**
	 * Particles collide only with fixtures whose user data is GroundUserData.
	 */
	private final CollideWithCallback cwc = new CollideWithCallback() {		
		@Override
		public boolean collide(Fixture f) {
			if(f.getUserData() instanceof GroundUserData) return true;
			return false;
		}
	};


	@Override
	public void actOn(ScriptObject so) {
		// Script objects of any other type are ignored.
		if(so instanceof SpawnParticleSO) {
			final SpawnParticleSO spso = (SpawnParticleSO) so;
			
			
			add(spso.name, spso.position.x, spso.position.y, spso.fastForwardBegin);
		}
		
	}
}
