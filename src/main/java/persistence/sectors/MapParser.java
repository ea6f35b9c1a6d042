/*
 * Builds the tile grid for one sector from a level XML document, through reader callbacks shaped
 * like SAX handler methods. startDocument resets the grid, startElement reads the attributes of
 * the level element, and endElement turns the text collected in the inherited builder into
 * per-tile values for each layer element. The tiles element has to end first, because it creates
 * the Tile objects that the stone, set and backdrop layers then write into. createMap passes the
 * finished grid, initial script and dark flag to a new Map, so it belongs after the document has
 * been read.
 */
package persistence.sectors;

import map.Map;
import map.Tile;

import world.World;

import xml.IAttributesWrapper;
import xml.IXMLReader;

public class MapParser extends AbstractMapParser {
	/**
	 * Indexed as tiles[x][y], with y counting up from the bottom row; the whole array is replaced
	 * each time a tiles element ends.
	 */
	private Tile[][] tiles;
	/**
	 * Size of the grid read most recently; each layer element overwrites both values from its own
	 * text.
	 */
	private int width;
	private int height;
	
	public MapParser(IXMLReader reader) {
		super(reader);
	}
	
	/**
	 * Each handled branch reads the element text as lines, one line per row with the first line as
	 * the top row. It then clears builder so that the next element starts from empty text.
	 */
	public void endElement (String uri, String localName, String name) {
		super.endElement(uri, localName, name);
		
		// Each character is one decimal digit giving the tile's solid value; any other character
		// makes Integer.parseInt throw. Example: text "10\n01" gives height 2 and width 2, the
		// first line lands at y = 1, so tiles[0][1] gets 1 and tiles[0][0] gets 0.
		if (name.equalsIgnoreCase("tiles")) {
			String s = builder.toString();
			s = s.trim();
			String[] tmp = s.split("\n");
			String[] rows = new String[tmp.length];
			
			height = rows.length;
			// Width comes from the first line alone, so every other row must be at least that long
			// or charAt throws.
			width = rows.length > 0 ? tmp[0].length() : 0;
			
			tiles = new Tile[width][height];
			
			for (int j = 0 ; j < height ; j++) {
				// Trimming each row drops XML indentation, which would otherwise shift every
				// column.
				rows[j] = tmp[j].trim();
			}
			for (int i = 0 ; i < width ; i++) {
				for (int j = 0 ; j < height ; j++) {
					char c = rows[j].charAt(i);
					String solid = Character.toString(c);
					
					// Mapping j to height-1-j puts the first text line at the highest y. The eight
					// trailing arguments are passed as zero.
					tiles[i][height-1-j] = new Tile(
							i,
							height-1-j,
							Integer.parseInt(solid),
							0,0,0,0,0,0,0,0);
				}
			}
			
			builder.setLength(0);
			
			return;
		}
		
		// Uses the same row layout as tiles, one digit per column, written into the stone value of
		// tiles that already exist. This grid must be no larger than the tiles grid, or indexing
		// tiles throws.
		if (name.equalsIgnoreCase("stone")) {
			String s = builder.toString();
			s = s.trim();
			String[] tmp = s.split("\n");
			String[] rows = new String[tmp.length];
			
			height = rows.length;
			width = rows.length > 0 ? tmp[0].length() : 0;
			
			for (int j = 0 ; j < height ; j++) {
				rows[j] = tmp[j].trim();
			}
			for (int i = 0 ; i < width ; i++) {
				for (int j = 0 ; j < height ; j++) {
					String ts = rows[j].substring(i,i+1);
					
					if (tiles[i][height-1-j] != null) {
						tiles[i][height-1-j].stone = Integer.valueOf(ts);
					}
				}
			}
			
			builder.setLength(0);
			
			return;
		}
		
		// Each column takes two characters, a tileset digit and then a variation digit, so width
		// is half the line length. Example: the row "1203" sets column 0 to tileset 1, variation 2
		// and column 1 to tileset 0, variation 3.
		if (name.equalsIgnoreCase("set")) {
			String s = builder.toString();
			s = s.trim();
			String[] tmp = s.split("\n");
			String[] rows = new String[tmp.length];
			
			height = rows.length;
			width = rows.length > 0 ? tmp[0].length() / 2 : 0;
			
			for (int j = 0 ; j < height ; j++) {
				rows[j] = tmp[j].trim();
			}
			for (int i = 0 ; i < width ; i++) {
				for (int j = 0 ; j < height ; j++) {
					String ts = rows[j].substring(i*2,i*2+1);
					String variation = rows[j].substring(i*2+1,i*2+2);
					
					if (tiles[i][height-1-j] != null) {
						tiles[i][height-1-j].tileset = Integer.valueOf(ts);
						tiles[i][height-1-j].variation = Integer.valueOf(variation);
					}
				}
			}
			
			builder.setLength(0);
			
			return;
		}
		
		// All four backdrop layers follow the stone layout, one digit per column, each writing
		// into its own field.
		if (name.equalsIgnoreCase("backdrop1")) {
			String s = builder.toString();
			s = s.trim();
			String[] tmp = s.split("\n");
			String[] rows = new String[tmp.length];
			
			height = rows.length;
			width = rows.length > 0 ? tmp[0].length() : 0;
			
			for (int j = 0 ; j < height ; j++) {
				rows[j] = tmp[j].trim();
			}
			for (int i = 0 ; i < width ; i++) {
				for (int j = 0 ; j < height ; j++) {
					String ts = rows[j].substring(i,i+1);
					
					if (tiles[i][height-1-j] != null) {
						tiles[i][height-1-j].backdrop1 = Integer.valueOf(ts);
					}
				}
			}
			
			builder.setLength(0);
			
			return;
		}
		
		if (name.equalsIgnoreCase("backdrop2")) {
			String s = builder.toString();
			s = s.trim();
			String[] tmp = s.split("\n");
			String[] rows = new String[tmp.length];
			
			height = rows.length;
			width = rows.length > 0 ? tmp[0].length() : 0;
			
			for (int j = 0 ; j < height ; j++) {
				rows[j] = tmp[j].trim();
			}
			for (int i = 0 ; i < width ; i++) {
				for (int j = 0 ; j < height ; j++) {
					String ts = rows[j].substring(i,i+1);
					
					if (tiles[i][height-1-j] != null) {
						tiles[i][height-1-j].backdrop2 = Integer.valueOf(ts);
					}
				}
			}
			
			builder.setLength(0);
			
			return;
		}
		
		if (name.equalsIgnoreCase("backdrop3")) {
			String s = builder.toString();
			s = s.trim();
			String[] tmp = s.split("\n");
			String[] rows = new String[tmp.length];
			
			height = rows.length;
			width = rows.length > 0 ? tmp[0].length() : 0;
			
			for (int j = 0 ; j < height ; j++) {
				rows[j] = tmp[j].trim();
			}
			for (int i = 0 ; i < width ; i++) {
				for (int j = 0 ; j < height ; j++) {
					String ts = rows[j].substring(i,i+1);
					
					if (tiles[i][height-1-j] != null) {
						tiles[i][height-1-j].backdrop3 = Integer.valueOf(ts);
					}
				}
			}
			
			builder.setLength(0);
			
			return;
		}
		
		if (name.equalsIgnoreCase("backdrop4")) {
			String s = builder.toString();
			s = s.trim();
			String[] tmp = s.split("\n");
			String[] rows = new String[tmp.length];
			
			height = rows.length;
			width = rows.length > 0 ? tmp[0].length() : 0;
			
			for (int j = 0 ; j < height ; j++) {
				rows[j] = tmp[j].trim();
			}
			for (int i = 0 ; i < width ; i++) {
				for (int j = 0 ; j < height ; j++) {
					String ts = rows[j].substring(i,i+1);
					
					if (tiles[i][height-1-j] != null) {
						tiles[i][height-1-j].backdrop4 = Integer.valueOf(ts);
					}
				}
			}
			
			builder.setLength(0);
			
			return;
		}
	}
	
	/**
	 * Uses whatever grid and level attributes the last parsed document left, so it must follow a
	 * completed read.
	 */
	public Map createMap(World.SectorData sd) {
		return new Map(sd, tiles, initialScript, dark);
	}
	
	/**
	 * These defaults stand when the level element lacks the attribute.
	 */
	private String initialScript = "";
	private boolean dark = false;
	
	public void startElement (String namespaceURI, String localName, String name, IAttributesWrapper atts) {
		// Only the level element's attributes are read. Boolean.valueOf gives true only for "true"
		// in any letter case and false for anything else.
		if (name.equalsIgnoreCase("level")) {
			String value = atts.getValue("initialScript");
			if (value != null) {
				initialScript = value;
			}
			
			value = atts.getValue("dark");
			if (value != null) {
				dark = Boolean.valueOf(value);
			}
		}
	}

	/**
	 * Before each document the grid is reset to one empty column and dark to false; initialScript
	 * keeps the value from the last level element that set it.
	 */
	public void startDocument () {
		super.startDocument();
		
		height = 1;
		width = 1;
		
		tiles = new Tile[][] { {} };
		
		dark = false;
	}
}
