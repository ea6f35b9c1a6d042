/*
 * Saves one sector by writing its map, entities, camera and background to
 * Debug.ABSOLUTE_SECTOR_PATH, in that order.
 */
package persistence.sectors;

import utils.Debug;

public class SectorSerializer {
	private final EntitySerializer es;
	private final MapSerializer ms;
	private final CameraSerializer cs;
	private final BGSerializer bs;
	
	public SectorSerializer(EntitySerializer es, MapSerializer ms, CameraSerializer cs, BGSerializer bs) {
		this.es = es;
		this.ms = ms;
		this.cs = cs;
		this.bs = bs;
	}

	public void serialize() {
		// Only the map writer takes the flag that marks the path as absolute.
		ms.write(Debug.ABSOLUTE_SECTOR_PATH, true);
		es.write(Debug.ABSOLUTE_SECTOR_PATH);
		cs.write(Debug.ABSOLUTE_SECTOR_PATH);
		bs.write(Debug.ABSOLUTE_SECTOR_PATH);
	}
}
