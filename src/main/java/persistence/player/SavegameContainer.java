/*
 * Holds a snapshot of player progress for the Simple XML framework. The framework calls the
 * annotated constructor when reading, so each parameter's annotation name must match the one on
 * its getter; it reads the getters when writing. The no-argument constructor gives the empty
 * default used when no file can be read: zero spawn, zero money and empty collections.
 */
package persistence.player;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementMap;

public class SavegameContainer {
	/**
	 * Wraps one category's ids so they can be stored as a map value. The constructor copies the
	 * ids into its own list.
	 */
	public static class SIDContainer {
		public SIDContainer(
				@ElementList(name = "sids") Collection<Long> sids) {
			this.sids.addAll(sids);
		}
		public SIDContainer() {}
	    @ElementList(name = "sids")
		public Collection<Long> getSIDs() {
			return sids;
		}
		private final Collection<Long> sids = new ArrayList<>();
	};
	
	public SavegameContainer(
			@ElementList(name = "visitedSectors", required=false) Collection<VisitedSector> vs,
			@ElementMap(name = "sidContainers", required=false) Map<String,SIDContainer> sidContainers,
			@ElementList(name = "signs") Collection<Integer> signs,
			@Attribute(name = "spawnpoint") long spawnpoint,
			@Attribute(name = "spawnBX") int spawnBX,
			@Attribute(name = "spawnBY") int spawnBY,
			@Attribute(name = "collectedMoney") int collectedMoney,
			@ElementList(name = "finishedScripts") Collection<String> finishedScripts
			) {
		// visitedSectors and sidContainers are optional in the XML, so the framework may pass null
		// for them. The checks on signs and finishedScripts also tolerate null.
		if(vs != null)
			visitedSectors.addAll(vs);
		if(sidContainers != null)
			this.sidContainers.putAll(sidContainers);
		if(signs != null)
			this.signs.addAll(signs);
		if(finishedScripts != null)
			this.finishedScripts.addAll(finishedScripts);
		this.spawnpoint = spawnpoint;
		this.spawnBX = spawnBX;
		this.spawnBY = spawnBY;
		this.collectedMoney = collectedMoney;
	}
	public SavegameContainer() {
		spawnpoint = 0;
		spawnBX = 0;
		spawnBY = 0;
		collectedMoney = 0;
	}
	
	/**
	 * The fields are filled only from constructor arguments, but the getters return the live
	 * collections, so callers can still edit their contents.
	 */
	private final Collection<VisitedSector> visitedSectors = new ArrayList<>();
	private final Map<String,SIDContainer> sidContainers = new HashMap<>();
	private final Collection<Integer> signs = new ArrayList<>();
	private final Collection<String> finishedScripts = new ArrayList<>();
	
	private final long spawnpoint;
	private final int spawnBX;
	private final int spawnBY;
	
	private final int collectedMoney;

	@ElementList(name = "visitedSectors", required=false)
	public Collection<VisitedSector> getVisitedSectors() {
		return visitedSectors;
	}

	@ElementMap(name = "sidContainers", required=false)
	public Map<String,SIDContainer> getSIDContainers() {
		return sidContainers;
	}

	@ElementList(name = "signs")
	public Collection<Integer> getSigns() {
		return signs;
	}
	@Attribute(name = "spawnpoint")
	public long getSpawnpoint() {
		return spawnpoint;
	}
	@Attribute(name = "spawnBX")
	public int getSpawnBX() {
		return spawnBX;
	}
	@Attribute(name = "spawnBY")
	public int getSpawnBY() {
		return spawnBY;
	}
	@Attribute(name = "collectedMoney")
	public int getCollectedMoney() {
		return collectedMoney;
	}
	@ElementList(name = "finishedScripts")
	public Collection<String> getFinishedScripts() {
		return finishedScripts;
	}
}
