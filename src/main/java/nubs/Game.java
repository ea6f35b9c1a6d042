/*
 * Drives the application lifecycle: create loads textures, audio and the world, picks a spawn
 * sector and starts a loading screen; render runs one screen per frame. The active Screen returns
 * its successor from input and update. When the successor differs, the old screen is cleaned up
 * and the new one set up before it ever draws. A null successor ends the application. Resume
 * reloads audio and pause and resize pass through to the active screen.
 */
package nubs;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import ingame.IngameScreen;

import java.util.List;

import map.Block;

import mapeditor.Mapeditor;

import music.MusicManager;

import persistence.player.SaveManager;

import screens.LoadingScreen;

import utils.ActionResolver;
import utils.Animator;
import utils.DFM;
import utils.Debug;
import utils.FontLoader;
import utils.Screen;
import utils.TextureLoader;

import world.World;
import world.WorldUtils;

public class Game implements ApplicationListener {
	
	private final ActionResolver ar;

	public Game(final ActionResolver ar) {
		this.ar = ar;
	}

	private SpriteBatch sb;//TODO: generate only if used, dispose,...
	private Screen screen;
	
	@Override
	public void create() {

		// The batch holds up to 500 sprites per flush.
		sb = new SpriteBatch(500);
		
		Gdx.input.setCatchBackKey(true);
		Gdx.input.setCatchMenuKey(true);
		Gdx.graphics.setVSync(true);
		
		TextureLoader.loadAtlases(ar);
		MusicManager.load(ar.getAudioExtension());
		
		DFM.add(Keys.R, "rails");
		DFM.add(Keys.B, "boundingBoxes");
		DFM.add(Keys.A, "attractors");
		DFM.add(Keys.P, "pushers");
		DFM.add(Keys.M, "movingPlatforms");
		DFM.add(Keys.I, "pipe");
		
		World.generate(ar);
		if(Debug.REMOVE_EMPTY_SECTORS) World.removeEmptySectors();
		
		// Reports each sector cell whose front or back block file is absent; this only prints and
		// lets startup continue.
		if(!Debug.SAVE_AND_RECREATE_BLOCKS) {
			List<World.SectorData> l = World.getSectorList();
			for(World.SectorData sd : l) {
				for(int x=0; x<sd.w; x++) {
					for(int y=0; y<sd.h; y++) {
						if(!Block.blockExistsAsFile(sd.x+x, sd.y+y, "front")) System.out.println("Block " + (sd.x+x) + "-" + (sd.y+y) + "-front missing!!!!");
						if(!Block.blockExistsAsFile(sd.x+x, sd.y+y, "back"))  System.out.println("Block " + (sd.x+x) + "-" + (sd.y+y) + "-back missing!!!!");
					}
				}
			}
		}
		
		SaveManager.setup(0, ar);

		int sx = 0;
		int sy = 0;
		if(Debug.MANUAL_SPAWN) {
			sx = Debug.SPAWN_BX;
			sy = Debug.SPAWN_BY;
			// A newly created sector is only seen by getSectorData after the world is generated
			// again.
			if (!World.sectorExists(sx, sy) && Debug.AUTO_CREATE_SECTORS) {
				WorldUtils.createEmptySector(sx, sy, ar);
				World.generate(ar); 
			}
		}
		else if(SaveManager.hasSpawnpoint()) {
			sx = SaveManager.getSpawnSX();
			sy = SaveManager.getSpawnSY();
		}
		else {
			// Fallback spawn sector when no manual spawn and no save point exist.
			sx = 190;
			sy = 200;
		}
		final World.SectorData sd = World.getSectorData(sx, sy);
		// The callback builds the first real screen; it picks the map editor, a fixed debug
		// position, the saved respawn or the default spawn, in that order.
		screen = new LoadingScreen(new LoadingScreen.LoadCallback() {			
			@Override
			public Screen load(SpriteBatch sb) {
				if(Debug.MANUAL_SPAWN) {
					if(Debug.START_WITH_MAPEDITOR) return new Mapeditor(sd, new Vector2(sd.w*Block.SIZE/2, sd.h*Block.SIZE/2), ar, sb);
					return new IngameScreen(ar, sd, new IngameScreen.PositionSpawnData(new Vector2(Debug.SPAWN_X, Debug.SPAWN_Y), IngameScreen.SpawnData.As.Hero), sb, true, false);
				}
				if(SaveManager.hasSpawnpoint()) return new IngameScreen(ar, sd, new IngameScreen.RespawnData(SaveManager.getSpawnpoint()), sb, true, false);
				
				return new IngameScreen(ar, sd, new IngameScreen.DefaultSpawnData(), sb, true, false);
			}
		}, ar);
		
		screen.setup();
		ar.setupScreen();
		ar.lightsOut();
	}
	
	@Override
	public void dispose() {
		// The screen is cleaned up before the batch and loaders it may use are released.
		if(screen != null) screen.cleanup();
		sb.dispose();
		TextureLoader.unload();
		MusicManager.unload();
		TextureLoader.unloadAtlases();
		FontLoader.unload();
	}

	@Override
	public void pause() {
		if(screen != null) screen.onPause();
	}

	@Override
	public void render() {
		if(screen != null) {
			float dTime = Gdx.graphics.getDeltaTime();
			// Caps the frame step at 0.03 s, so a 0.1 s hitch advances the game by only 0.03 s.
			dTime = Math.min(dTime, 0.03f);
			
			Screen tmp = screen.input();
			if(tmp != screen) {
				screen.cleanup();
				// On a screen change with texture reloading enabled, atlases are reloaded and
				// loaded textures and animations dropped, so the new screen picks up changed
				// files.
				if(Debug.RELOAD_TEXTURES) {
					TextureLoader.reloadAtlases(ar);
					TextureLoader.unload();
					Animator.clear();
				}
				screen = tmp;
				if(screen == null) {
					Gdx.app.exit();
					return;
				}
				screen.setup();
				// Returning here skips update and draw, so the new screen does its first update
				// after setup, on the next frame.
				return;
			}
			tmp = screen.update(dTime);
			if(tmp != screen) {
				screen.cleanup();
				screen = tmp;
				if(screen == null) {
					Gdx.app.exit();
					return;
				}
				screen.setup();
				return;
			}
						
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);	
			
			sb.begin();
			screen.draw(sb, dTime);
			sb.end();
		}
	}

	@Override
	public void resize(int width, int height) {
		if(screen != null) screen.resize(width, height);
	}

	@Override
	public void resume() {
		if(screen != null) screen.onResume();
		ar.lightsOut();
		// Audio is reloaded on resume; sounds still cached are not read again.
		MusicManager.load(ar.getAudioExtension());
	}
}
