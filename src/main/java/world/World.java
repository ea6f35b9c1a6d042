/*
 * Builds a static table of world sectors, each a rectangle of cells in sector space with its own
 * folder of entity and map data. generate first finds the sector folders, either by scanning the
 * sectors directory or by reading an index file. It then parses each folder's entities and map
 * info and records the sector under every cell it covers in sectorMap. getSectorData and
 * sectorExists look sectors up by any such cell, and removeEmptySectors drops sectors without
 * entities from both tables and deletes their folders.
 */
package world;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import entities.Beamer;
import entities.BeamerConsole;
import entities.Diamond;
import entities.Entity;
import entities.SkyElevatorBasket;
import entities.SkyElevatorMain;
import entities.spawn.SectorChanger;
import entities.spawn.SectorLeaver;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import persistence.sectors.EntityParser;
import persistence.sectors.MapInfoParser;

import utils.ActionResolver;
import utils.Debug;
import utils.FileUtils;

public class World {

	/**
	 * Parsed contents of one sector: entity data sorted by kind, map info and the total entity
	 * count.
	 */
	public static class SectorData {
		/** Coordinates in sector space */
		public final int	x;
		public final int	y;
		/** Dimensions in sector space */
		public final int	w;
		public final int	h;

		public final List<SectorChanger.SectorChangerData>	sectorChangers	= new LinkedList<SectorChanger.SectorChangerData>();
		public final List<SectorLeaver.SectorLeaverData>	sectorLeavers	= new LinkedList<SectorLeaver.SectorLeaverData>();
		public final List<Diamond.DiamondData>				diamonds		= new LinkedList<Diamond.DiamondData>();
		public BeamerConsole.BeamerConsoleData				beamerConsole;
		public Beamer.BeamerData							beamer;
		public SkyElevatorMain.SkyElevatorMainData			skyElevatorMainData;
		public SkyElevatorBasket.SkyElevatorBasketData		skyElevatorBasketData;

		public MapInfoParser.MapInfo						mapInfo;

		public int											numEntities;

		public SectorData(int x, int y, int w, int h) {
			this.x = x;
			this.y = y;
			this.w = w;
			this.h = h;
		}

		/**
		 * Example: x 3, y 12, w 2, h 1 gives s003_012_2_1; generate parses folder names back by
		 * dropping the first character and splitting on underscores.
		 */
		public String getFoldername() {
			return "s" + String.format("%03d", this.x) + "_"
					+ String.format("%03d", this.y) + "_" + this.w + "_" + this.h;
		}

	}

	private static List<SectorData>				sectors		= new LinkedList<SectorData>();
	private static Map<Integer, Map<Integer, SectorData>>	sectorMap	= new HashMap<Integer, Map<Integer, SectorData>>();

	public static void generate(ActionResolver ar) {
		sectorMap.clear();
		sectors.clear();
		// && binds tighter than ||, so the scan runs on desktop only when LOAD_EXTERNAL_FILE is
		// set, but always runs on Android; every other case reads the index file.
		if (Debug.LOAD_EXTERNAL_FILE
				&& Gdx.app.getType() == Application.ApplicationType.Desktop || Gdx.app.getType() == Application.ApplicationType.Android) {
			// detect existing
			FileHandle fh = FileUtils.internal("sectors/");
			for (FileHandle f : fh.list()) {
				if (!f.isDirectory())
					continue;
				String n = f.name();
				n = n.substring(1);
				String[] ex = n.split("_");
				// Folders whose name does not split into four parts are skipped; a part that is
				// not numeric throws NumberFormatException.
				if (ex.length != 4)
					continue;
				int x = Integer.valueOf(ex[0]);
				int y = Integer.valueOf(ex[1]);
				int w = Integer.valueOf(ex[2]);
				int h = Integer.valueOf(ex[3]);
				SectorData sd = new SectorData(x, y, w, h);
				World.sectors.add(sd);
			}
			// write sector-file
			if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
				// The found folder names are written, one per line, to the index file that the
				// else branch reads.
				String out = "";
				for (SectorData sd : sectors) {
					out += sd.getFoldername();
					out += "\n";
				}
				FileHandle outFH = Gdx.files
						.absolute(Debug.ABSOLUTE_SECTOR_PATH + "sectors");
				outFH.writeString(out, false);

			}
		} else {
			FileHandle inFH = Gdx.files.internal("sectors/sectors");
			String in = inFH.readString();
			String[] sectorStrings = in.split("\n");
			for (String s : sectorStrings) {
				String n = s.substring(1);
				String[] ex = n.split("_");
				int x = Integer.valueOf(ex[0]);
				int y = Integer.valueOf(ex[1]);
				int w = Integer.valueOf(ex[2]);
				int h = Integer.valueOf(ex[3]);
				World.sectors.add(new SectorData(x, y, w, h));
			}
		}

		for (SectorData sd : sectors) {
			EntityParser ep = new EntityParser();
			List<Entity.EntityData> led = ep.read(sd.getFoldername());
			for (Entity.EntityData ed : led) {
				// The lists collect every matching entry, while single slots such as beamer keep
				// only the last one read; other entity kinds are only counted in numEntities.
				if (ed instanceof SectorChanger.SectorChangerData) {
					sd.sectorChangers.add((SectorChanger.SectorChangerData) ed);
				} else if (ed instanceof SectorLeaver.SectorLeaverData) {
					sd.sectorLeavers.add((SectorLeaver.SectorLeaverData) ed);
				} else if (ed instanceof Diamond.DiamondData) {
					sd.diamonds.add((Diamond.DiamondData) ed);
				} else if (ed instanceof BeamerConsole.BeamerConsoleData) {
					sd.beamerConsole = (BeamerConsole.BeamerConsoleData) ed;
				} else if (ed instanceof Beamer.BeamerData) {
					sd.beamer = (Beamer.BeamerData) ed;
				} else if (ed instanceof SkyElevatorMain.SkyElevatorMainData) {
					sd.skyElevatorMainData = (SkyElevatorMain.SkyElevatorMainData) ed;
				} else if (ed instanceof SkyElevatorBasket.SkyElevatorBasketData) {
					sd.skyElevatorBasketData = (SkyElevatorBasket.SkyElevatorBasketData) ed;
				}
			}

			MapInfoParser mp = new MapInfoParser(ar.createXMLReader());
			mp.read(sd.getFoldername());
			sd.mapInfo = mp.getInfo();

			sd.numEntities = led.size();
			for (int i = sd.x; i < sd.x + sd.w; i++) {
				for (int j = sd.y; j < sd.y + sd.h; j++) {
					if (!sectorMap.containsKey(i))
						sectorMap.put(i, new HashMap<Integer, SectorData>());
					// Overlapping sectors would map the same cell twice, and with assertions off
					// the later sector wins. Example: x 2, y 5, w 2, h 1 fills cells (2,5) and
					// (3,5).
					assert (!sectorMap.get(i).containsKey(j));
					sectorMap.get(i).put(j, sd);
				}
			}

		}
	}

	/**
	 * Any cell of a sector returns the same SectorData. With assertions off, an unknown x throws
	 * NullPointerException and an unknown y returns null.
	 */
	public static SectorData getSectorData(int x, int y) {
		assert (sectorMap.containsKey(x));
		assert (sectorMap.get(x).containsKey(y));
		assert (sectorMap.get(x).get(y) != null);
		return sectorMap.get(x).get(y);
	}

	public static boolean sectorExists(int x, int y) {
		if (sectorMap.containsKey(x) && sectorMap.get(x).containsKey(y)
				&& sectorMap.get(x).get(y) != null)
			return true;
		return false;
	}

	public static List<SectorData> getSectorList() {
		return sectors;
	}

	public static void removeEmptySectors() {
		Iterator<SectorData> it = sectors.iterator();
		while (it.hasNext()) {
			SectorData sd = it.next();
			if (sd.numEntities == 0) {
				// Removing through the iterator keeps the ongoing iteration valid; the index file
				// is not rewritten here.
				it.remove();
				for (int x = sd.x; x < sd.x + sd.w; x++)
					for (int y = sd.y; y < sd.y + sd.h; y++)
						sectorMap.get(x).remove(y);
				Gdx.files
						.absolute(Debug.ABSOLUTE_SECTOR_PATH + sd.getFoldername())
						.deleteDirectory();
			}
		}
	}

}
