/*
 * Loads one sector by reading its map, entities, camera and background from the sector's folder
 * name and bundling the four results in a SectorParseResult. The map parser keeps its parsed state
 * between calls, so createMap must follow its read call.
 */
package persistence.sectors;

import entities.Entity;

import java.util.List;

import map.Map;

import world.World;

public class SectorParser {
	private final MapParser mp;
	private final EntityParser ep;
	private final CameraParser cp;
	private final BGParser bp;
	
	/**
	 * Inner class with a private constructor, so only parse creates instances; the four results
	 * are exposed as final fields.
	 */
	public class SectorParseResult {
		public final map.Map m;
		public final List<Entity.EntityData> ed;
		public final CameraContainer cc;
		public final BGContainer bgc;
		
		private SectorParseResult(Map m, List<Entity.EntityData> ed, CameraContainer cc, BGContainer bgc) {
			this.m = m;
			this.ed = ed;
			this.cc = cc;
			this.bgc = bgc;
		}
	}
	
	public SectorParser(MapParser mp, EntityParser ep, CameraParser cp, BGParser bp) {
		this.mp = mp;
		this.ep = ep;
		this.cp = cp;
		this.bp = bp;
	}

	public SectorParseResult parse(World.SectorData sd) {
		mp.read(sd.getFoldername());
		map.Map m = mp.createMap(sd);
		
		List<Entity.EntityData> eci = ep.read(sd.getFoldername());
		
		CameraContainer cc = cp.read(sd.getFoldername());
		
		BGContainer bgc = bp.read(sd.getFoldername());
		
		return new SectorParseResult(m, eci, cc, bgc);
	}
}
