/*
 * Plays one background music track at a time and a cache of sound effects, both through libGDX
 * audio. Sound names ending in .ogg are rewritten to the extension passed to load, and that
 * rewritten name is the cache key, so load must run before any sound or music call. Positional
 * sounds are scaled by distance from the camera box that update stores each frame. Mute flags stop
 * new playback without unloading anything.
 */
package music;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import java.util.HashMap;
import java.util.Map;

import utils.Debug;
import utils.FileUtils;

public class MusicManager {
	
	private static Music currentMusic = null;
	private static String currentMusicFilename = "";
	private static boolean musicMute;
	/**
	 * Releases the track and every cached sound; later sound calls reload files lazily, one by
	 * one.
	 */
	public static void unload() {
		if(currentMusic != null) currentMusic.dispose();
		currentMusic = null;
		currentMusicFilename = "";
		for(Sound s : sounds.values()) s.dispose();
		sounds.clear();
	}

	public static void muteMusic(boolean mute) {
		// Stops before setting the flag; setting it first would not matter to stopMusic, but
		// playMusic would refuse any new track.
		if(mute) stopMusic();
		musicMute = mute;
	}
	
	public static void setLooping(String sound, long id, boolean loop) {
		Sound s = sounds.get(sound);
		if(s != null) s.setLooping(id, loop);
	}
	
	
	//SOUNDS
	
	private static final Map<String,Sound> sounds = new HashMap<String,Sound>();
	private static boolean soundsMute;
	private static String ext;
	
	public static void muteSounds(boolean mute) {
		soundsMute = mute;
	}
	
	/**
	 * The box position is divided by 8 while the size is not, so the position is kept in units
	 * eight times larger than the point and size. Example: bp.x 80 and bs.x 20 give the x range 0
	 * to 20, widened by threshold on each side.
	 */
	private static boolean pointInAABB(float x, float y, float threshold, Vector3 bp, Vector2 bs) {
		if(x-threshold > bp.x/8+bs.x/2) return false;
		if(x+threshold < bp.x/8-bs.x/2) return false;
		if(y-threshold > bp.y/8+bs.y/2) return false;
		if(y+threshold < bp.y/8-bs.y/2) return false;
		return true;
	}
	
	public static long playSound(String filename, float volume, Vector2 pos) {
		return playSound(filename, volume, pos.x, pos.y);
	}
	
	/**
	 * Full volume inside the camera box, half within 1 unit outside it, quarter within 2, and -1
	 * beyond that with nothing played. Before update is first called the box is a single point at
	 * the origin.
	 */
	public static long playSound(String filename, float volume, float x, float y) {
		if (pointInAABB(x, y, 0, cp, cs)) return playOmnipresentSound(filename, volume);
		if (pointInAABB(x, y, 1, cp, cs)) return playOmnipresentSound(filename, volume/2);
		if (pointInAABB(x, y, 2, cp, cs)) return playOmnipresentSound(filename, volume/4);
		return -1;
	}
	
	public static long playOmnipresentSound(String filename, float volume) {
		return playOmnipresentSound(filename, volume, false);
	}
	
	public static long playOmnipresentSound(String filename, float volume, boolean loop) {
		// Returns -1 while muted, so preload loads nothing while sounds are muted.
		if(soundsMute || Debug.MUTE) return -1;
		filename = filename.replaceAll("\\.ogg$", "."+ext);
		Sound s = sounds.get(filename);
		// Loads on first use and keeps the Sound cached until unload; the returned id identifies
		// this playback for stopSound, setVolume and setLooping.
		if(s == null) {
			FileHandle fh = FileUtils.internal("sounds/" + filename);
			s = Gdx.audio.newSound(fh);
			sounds.put(filename, s);
		}
		if(loop) return s.loop(volume);
		return s.play(volume);
	}
	
	public static void stopSound(String filename) {
		filename = filename.replaceAll("\\.ogg$", "."+ext);
		Sound s = sounds.get(filename);
		if(s != null) s.stop();
	}
	
	public static void stopSound(String filename, long id) {
		filename = filename.replaceAll("\\.ogg$", "."+ext);
		Sound s = sounds.get(filename);
		if(s != null) s.stop(id);
	}
	
	public static void setVolume(String filename, long id, float volume) {
		filename = filename.replaceAll("\\.ogg$", "."+ext);
		Sound s = sounds.get(filename);
		if(s != null) s.setVolume(id, volume);
	}	
	
	/**
	 * A null choice changes nothing. An empty name stops music only when forced. A named track
	 * replaces the current one when forced; otherwise it starts only if nothing is playing.
	 */
	public static void takeMusicChoice(MusicChoice mc) {
		if(mc == null) return;
		if(mc.music.length() == 0) {
			if(mc.force) stopMusic();
		}
		else {
			if(mc.force) playMusic(mc.music);
			else {
				if(currentMusic == null || (currentMusic != null && !currentMusic.isPlaying())) playMusic(mc.music);
			}
		}
	}
	
	public static void stopMusic() {
		// Only a playing track is released; a paused track stays loaded with its name kept, so
		// playMusic with the same name resumes it.
		if(currentMusic != null && currentMusic.isPlaying()) {
			currentMusic.stop();
			currentMusic.dispose();
			currentMusic = null;
			currentMusicFilename = "";
		}
	}
	
	private static void playMusic(String filename) {
		if(musicMute) return;
		filename = filename.replaceAll("\\.ogg$", "."+ext);
		// Same name as the loaded track: resume it if stopped, and never reload it. Different
		// name: dispose the old track and stream the new one from music/.
		if(!currentMusicFilename.equals(filename)) {
			if(currentMusic != null) {
				currentMusic.stop();
				currentMusic.dispose();//before changing the file
			}
			FileHandle fh = FileUtils.internal("music/" + filename);
			currentMusic = Gdx.audio.newMusic(fh);
			currentMusic.play();
			currentMusicFilename = filename;
			// Volume is set to 0.3 after play on both paths, so each start or resume plays at that
			// level.
			currentMusic.setVolume(0.3f);
		}
		else if(currentMusic != null && !currentMusic.isPlaying()){
			currentMusic.play();
			currentMusic.setVolume(0.3f);
		}
	}
	
	public static void pauseMusic() {
		if(currentMusic != null && currentMusic.isPlaying()) {
			currentMusic.pause();
		}	
	}

	private static final Vector2 cs = new Vector2();
	private static final Vector3 cp = new Vector3();
	
	/**
	 * Copies the values into the static vectors, so callers can reuse their own vector objects
	 * afterwards.
	 */
	public static void update(Vector3 pos, Vector2 size) {
		cs.set(size);
		cp.set(pos);		
	}

	/**
	 * Plays every file in sounds/ at volume 0 to fill the cache ahead of use. Calling it again
	 * hits the cache for files already loaded.
	 */
	public static void load(final String extension) {
		ext = extension;
		preload("wav");
		preload("mp3");
		preload("ogg");
	}
	
	private static void preload(String suffix) {
		final FileHandle fh = FileUtils.internal("sounds/");
		// An .ogg file is loaded under its rewritten name, which maps it to the file with the
		// configured extension.
		final FileHandle[] files = fh.list(suffix);
		int l = files.length;
		for(int i=0; i<l; i++) {
			final String s = files[i].name();
			playOmnipresentSound(s, 0f);
		}
	}
}
