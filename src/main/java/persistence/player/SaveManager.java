/*
 * Keeps one player's save state in static fields and moves it to and from an XML file through
 * SavegameContainer. setup must run once before any asserted method: it records the slot and the
 * ActionResolver, then calls load, which clears every collection and refills it from
 * SavegameParser. Game code records progress through the add and set methods and queries it
 * through the is and get methods. save copies the same state into a new SavegameContainer for
 * SavegameSerializer. Entity ids are grouped in sids under fixed category names such as "keys" and
 * "diamonds", and each category holds no duplicate id.
 */
package persistence.player;

import entities.Diamond;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import persistence.player.SavegameContainer.SIDContainer;

import utils.ActionResolver;
import utils.Debug;

public class SaveManager {
    /**
     * Packs sector coordinates into one map key; for example (3, 7) gives 3*1000+7 = 3007.
     */
    private static int getSectorKey(int x, int y) {
    	return x*1000+y;
    }
    private static final int SAVEGAME_VERSION = 1;
    /**
     * Builds "sg" + slot + "_v" + version + ".xml", so slot 2 gives "sg2_v1.xml". load and save
     * both use this name, so a file written under another version number is not found and load
     * falls back to a default savegame.
     */
    private static String getSavegameFilename() {
    	assert(setUp);
	    	return new StringBuilder("sg")
	    		.append(Integer.toString(slot))
	    		.append("_v")
	    		.append(SAVEGAME_VERSION)
	    		.append(".xml")
	    		.toString();
    }
    /**
     * Must be called exactly once, because the assert rejects a second call. load runs last
     * because it depends on ar and slot being set.
     */
    public static void setup(int s, ActionResolver a) {
    	assert(!setUp);
    	ar = a;
    	slot = s;
    	setUp = true;
    	load();
    }
    /**
     * Discards the in-memory state and rereads the file of the current slot.
     */
    public static void reload() {
    	assert(setUp);
    	load();
    }
    
    private static int slot = -1;
    private static boolean setUp = false;
    private static ActionResolver ar;
    
    private static long spawnpoint = 0;
    private static int spawnBX = 0;
    private static int spawnBY = 0;
    
    /**
     * Maps a category name to the ids recorded in it; a category's set is created on its first
     * add.
     */
    private final static Map<String,HashSet<Long>> sids = new HashMap<>();
    private final static Set<String> finishedScripts = new HashSet<>();
    
    private static int collectedMoney = 0;
	/**
	 * Creates the category set on first use; an id that is already present leaves the set
	 * unchanged.
	 */
	private static<_Set extends Set<Long>> void add(long sid, String name) {
    	assert(setUp);
    	if(!sids.containsKey(name))
    		sids.put(name, new HashSet<Long>());
    	if(sids.get(name).contains(sid)) return;
    	sids.get(name).add(sid);
    }
    /**
     * Removes one arbitrary id, whichever the set iterator returns first. The category must exist
     * and hold at least one id.
     */
    private static void removeOne(String name) {
    	assert(setUp);
    	assert(sids.containsKey(name));
    	assert(!sids.get(name).isEmpty());
    	sids.get(name).remove(sids.get(name).iterator().next());
    } 
    private static int getNum(String name) {
    	assert(setUp);
    	if(!sids.containsKey(name))
    		return 0;
    	return sids.get(name).size();
    }
    private static<_Entity> boolean isEnabled(long sid, String name) {
    	assert(setUp);
    	if(!sids.containsKey(name))
    		return false;
    	return sids.get(name).contains(sid);
    }
    public static void addEnabledBeamer(long sid) {
    	add(sid, "beamers");
    }
    public static void addOpenedSignGate(long sid) {
		add(sid, "signGates");
	}
    public static void addOpenedSliverGate(long sid) {
		add(sid, "sliverGates");
	}
    public static boolean canOpenKeyGate() {
    	if(getNum("keys")>0) return true;
    	else return false;
    }
    /**
     * Call this only after canOpenKeyGate returned true, since removeOne asserts that a key is
     * present. The spent key's id leaves "keys", so isKeyCollected for that id becomes false.
     */
    public static void addOpenedKeyGateAndRemoveKey(long sid) {
		add(sid, "keyGates");
		removeOne("keys");
	}
    public static void addCollectedDiamond(Diamond d) {
    	add(d.getSID(), "diamonds");
    	collectedMoney += d.getMoneyWorth();
    }
    public static void addCollectedKey(long sid) {
		add(sid, "keys");
	}
    public static void addCollectedSign(int index) {
    	signs.add(index);
	}
    public static void addFinishedScript(String name) {
    	finishedScripts.add(name);
    }
    
    public static boolean isBeamerEnabled(long sid) {
    	return isEnabled(sid, "beamers");
    }
    public static boolean isDiamondCollected(long sid) {
    	return isEnabled(sid, "diamonds");
    }
    public static boolean isKeyCollected(long sid) {
    	return isEnabled(sid, "keys");
    }
    public static boolean isSignCollected(int index) {
    	return signs.contains(index);
    }
    public static boolean isKeyGateOpened(long sid) {
    	return isEnabled(sid, "keyGates");
    }
    public static boolean isSignGateOpened(long sid) {
    	return isEnabled(sid, "signGates");
    }
    public static boolean isSliverGateOpened(long sid) {
    	return isEnabled(sid, "sliverGates");
    }
    public static boolean isScriptFinished(String name) {
    	return finishedScripts.contains(name);
    }
    public static int getNumKeys() {
    	return getNum("keys");
    }
    public static int getMoney() {
    	assert(setUp);
    	return collectedMoney;
    }

    /**
     * The map gives lookup by packed key, while the list keeps insertion order for saving.
     * addVisitedSector keeps the two in step.
     */
    private static final Map<Integer,VisitedSector> visitedSectorMap = new HashMap<>();
    private static final List<VisitedSector> visitedSectors = new ArrayList<>();
    
    public static void addVisitedSector(int x, int y) {
    	assert(setUp);
    	final int key = getSectorKey(x,y);
    	if(visitedSectorMap.containsKey(key)) {
    		return;
    	}
    	final VisitedSector vs = new VisitedSector(x, y);
    	visitedSectors.add(vs);
    	visitedSectorMap.put(key, vs);
    }
    public static boolean isSectorVisited(int x, int y) {
    	assert(setUp);
    	return visitedSectorMap.containsKey(
    			getSectorKey(x, y));
    }
    
    public static void setSpawn(int x, int y, long sp) {
    	spawnBX = x;
    	spawnBY = y;
    	spawnpoint = sp;
    }
    
    /**
     * All three values being zero means no spawn has been set, which is what a fresh default
     * savegame holds.
     */
    public static boolean hasSpawnpoint() {
    	assert(setUp);
    	if(spawnpoint == 0 && spawnBX == 0 && spawnBY == 0) return false;
    	return true;
    }
    
    public static long getSpawnpoint() {
    	assert(setUp);
    	return spawnpoint;
    }
    
    public static int getSpawnSX() {
    	return spawnBX;
    }
    
    public static int getSpawnSY() {
    	return spawnBY;
    }
    
    private final static Set<Integer> signs = new HashSet<>();
    
    /**
     * Returns the live set, so changes the caller makes become part of the state that save writes.
     */
    public static Set<Integer> getCollectedSigns() {
    	assert(setUp);
    	return signs;
    }
    
    /**
     * Clearing first matters because add and addVisitedSector only insert; without it a reload
     * would merge the old state with the file. Spawn and money are overwritten instead of cleared.
     */
    public static void load() {
    	assert(setUp);
    	visitedSectorMap.clear();
    	visitedSectors.clear();
    	sids.clear();
    	signs.clear();
    	finishedScripts.clear();
    	SavegameParser sp = new SavegameParser();
    	SavegameContainer sc = sp.read(ar.getExternalPrefix()+getSavegameFilename());
    	
    	// Goes through addVisitedSector so the map and the list are rebuilt together and duplicate
    	// sectors in the file are dropped.
    	for(VisitedSector vs : sc.getVisitedSectors())
    		addVisitedSector(vs.x, vs.y);
    	for(Entry<String,SIDContainer> t : sc.getSIDContainers().entrySet())
    		sids.put(t.getKey(), new HashSet<Long>(t.getValue().getSIDs()));
    	signs.addAll(sc.getSigns());
    	finishedScripts.addAll(sc.getFinishedScripts());
    	spawnpoint = sc.getSpawnpoint();
    	spawnBX = sc.getSpawnBX();
    	spawnBY = sc.getSpawnBY();
    	collectedMoney = sc.getCollectedMoney();
    }
    
    public static void save() {
    	assert(setUp);
    	// With the debug flag set nothing is written, and the file keeps its last contents.
    	if(Debug.DISABLE_SAVING) return;
    	
    	// Each id set is wrapped in an SIDContainer so the XML serializer can write it as a map
    	// value.
    	Map<String, SIDContainer> tmp = new HashMap<>();
    	for(Entry<String, HashSet<Long>> s : sids.entrySet())
    		tmp.put(s.getKey(), 
    				new SIDContainer(s.getValue()));
    	
		final SavegameContainer sc = new SavegameContainer(visitedSectors,tmp,signs,spawnpoint,spawnBX, spawnBY,collectedMoney,finishedScripts);
		SavegameSerializer ss = new SavegameSerializer(getSavegameFilename(), sc);
		ss.write(ar.getExternalPrefix());
    }
}
