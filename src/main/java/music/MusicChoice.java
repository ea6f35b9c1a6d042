/*
 * Immutable request naming a music track and whether it must override whatever is currently
 * playing.
 */
package music;

public class MusicChoice {
	public final String music;
	public final boolean force;
	
	/**
	 * Leaves the track empty, which takeMusicChoice reads as stop the music when force is set and
	 * do nothing otherwise.
	 */
	public MusicChoice(boolean force) {
		this.music = "";
		this.force = force;
	}
	
	public MusicChoice(String music, boolean force) {
		this.music = music;
		this.force = force;
	}

}
