/*
 * Writes a new 1 by 1 sector at the given sector coordinates to storage. The sector gets a map
 * built from its SectorData, no entities, empty camera lists and a green background, all saved in
 * one pass by SectorSerializer.
 */
package world;

import bg.BGGreen;

import java.util.LinkedList;

import map.Map;

import persistence.sectors.BGSerializer;
import persistence.sectors.CameraSerializer;
import persistence.sectors.EntitySerializer;
import persistence.sectors.MapSerializer;
import persistence.sectors.SectorSerializer;

import utils.ActionResolver;

public class WorldUtils {

	public static void createEmptySector(int x, int y, ActionResolver ar) {
		World.SectorData sd = new World.SectorData(x, y, 1, 1);

		Map map = new Map(sd);
		MapSerializer ms = new MapSerializer(sd.getFoldername(), map, ar.createXMLWriter());
		EntitySerializer es = new EntitySerializer(sd.getFoldername(), new LinkedList<>());
		CameraSerializer cs = new CameraSerializer(sd.getFoldername(), new LinkedList<>(), new LinkedList<>());
		BGSerializer bs = new BGSerializer(sd.getFoldername(), new BGGreen());
		SectorSerializer ls = new SectorSerializer(es, ms, cs, bs);
		// Nothing here adds the sector to World's list or cell map.
		ls.serialize();
	}

}
