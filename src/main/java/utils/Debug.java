package utils;

/**
 * This class provides static debugging constants, that allows the user to change certain features of the game 
 * </p> <br>
 * Features to notice:<br>
 * - Absolute paths to asset folder <br>
 * - OneTimeActions
 * 	<li> recreate blocks <br>
 *  <li> remove empty sectors
 *  <li> pack textures
 *  <br><br><b>ENSURE TO DISABLE THOSE AFTERWARDS</b> (at leased commit/build).
 */
public class Debug {
	/**
	 * Retained horizontal resolution which is used for applying a factor across all hardcoded measures (such as sizes e.g.)
	 */
	public final static int DESKTOP_RES_X = 1024;
	/**
	 * Retained vertical resolution which is used for applying a factor across all hardcoded measures (such as sizes e.g.)
	 */
	public final static int DESKTOP_RES_Y = 768;
	
	/**
	 * Load files from absolute path rather than internal
	 */
	public final static boolean LOAD_EXTERNAL_FILE = false;
	/**
	 * Enables mapeditor
	 */
	public final static boolean ALLOW_MAPEDITOR = false;
	/**
	 * Spawn player in mapeditor instead
	 */
	public final static boolean START_WITH_MAPEDITOR = false;
	/**
	 * Enables screenshots
	 */
	public final static boolean ENABLE_SCREENSHOT = false;
	/**
	 * Enables debugflagmanager, a flag can be toggled by pressing ctrl + flagactivationkey
	 */
	public final static boolean ENABLE_DFM = false;
	
	//ensure ABSOLUTE_ASSETS_PATH correct: the game runs in the project's assets folder
	public final static String ABSOLUTE_ASSETS_PATH = 	System.getProperty("user.dir") + "/";
	/**
	 * These folders all derive from the working directory, so moving the launch folder moves every
	 * one of them.
	 */
	public final static String ABSOLUTE_SECTOR_PATH = 	ABSOLUTE_ASSETS_PATH+"sectors/";
	public final static String ABSOLUTE_BLOCKS_PATH = 	ABSOLUTE_ASSETS_PATH+"blocks/";
	public final static String ABSOLUTE_SCRIPT_PATH = 	ABSOLUTE_ASSETS_PATH+"scripts/";
	public final static String ABSOLUTE_ANIMATION_PATH = ABSOLUTE_ASSETS_PATH+"animations/";
	public final static String ABSOLUTE_PARTICLE_PATH = ABSOLUTE_ASSETS_PATH+"particles/";
	/**
	 * Unlike the paths above, this one is fixed and does not follow user.dir.
	 */
	public final static String ABSOLUTE_UNPACKED_PATH = "/Users/developer/Projects/Nubs/Material/unpacked/";
	/**
	 * On each level entered the retiled blocks are saved
	 */
	public final static boolean SAVE_AND_RECREATE_BLOCKS = false;
	/**
	 * On each level entered the retiled blocks are saved, while previous once are OVERWRITTEN without any check
	 */
	public final static boolean OVERWRITE_BLOCKS = false;
	/**
	 * On each start all textures are packed and saved, old once are overwritten
	 */
	public final static boolean PACK_TEXTURES = false;
	/**
	 * reloads all textures on each level entered if set to true
	 */
	public final static boolean RELOAD_TEXTURES = false;
	
	/**
	 * If enabled, loading screen is shown while large files are loaded (such as textures or blocks)
	 */
	public final static boolean LOADING_SCREEN = true;
	
	/**
	 * if enabled all method call indices will be printed to stdout
	 */
	public final static boolean ENABLE_METHOD_TRACING = false;
	
	/**
	 * if enbled sectors get generated <br>
	 * 0,0 <br>
	 * 0,1 <br>
	 * 1,0 <br>
	 * 1,1 <br>
	 */
	public final static boolean AUTO_CREATE_SECTORS = false;
	/**
	 * spawn coordinates in blocks
	 */
	public final static int		SPAWN_BX = 190,
								SPAWN_BY = 200;
	/**
	 * spawn in world coordinates, overrides SPAWN_BX and SPAWN_BY <br>
	 * in order to check sectors, room borders are ignored
	 */
	public final static float SPAWN_X = 0,
							  SPAWN_Y = 0;
	/**
	 * if enabled all sectors without any block assigned get deleted
	 */
	public final static boolean REMOVE_EMPTY_SECTORS = false;
	/**
	 * if enabled, all sectors must be flag visited=true
	 */
	public final static boolean ALL_SECTORS_VISITED = false;
	/**
	 * if enabled, player starts with <b>initial checkpoint</b> assigned and as <b>saved-checkpoint</b> 
	 */
	public final static boolean LOAD_INITIAL_SCRIPT_FROM_MAPEDITOR = false;
	/**
	 * if enabled, audio is disabled
	 */
	public final static boolean MUTE = false;
	/**
	 * if enabled, renders fps counter in top right corner
	 */
	public final static boolean SHOW_FPS = false;
	/**
	 * if enable, manual spawn coordinates are used
	 */
	public final static boolean MANUAL_SPAWN = false;
	/**
	 * if enabled game is never saved
	 */
	public final static boolean DISABLE_SAVING = false;	
}
