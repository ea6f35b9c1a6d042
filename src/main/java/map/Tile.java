/*
 * Holds the attributes of one map cell at a fixed grid position; the decoration passes read solid,
 * backdrop1 and tileset, counting a value of 1 as a whole tile and other non-zero values as half.
 */
package map;

public class Tile {

	public final int x;
	public final int y;
	public int variation = 0;
	public int solid = 0;
	public int stone = 0;
	public int tileset = 0;
	public int backdrop1 = 0;
	public int backdrop2 = 0;
	public int backdrop3 = 0;
	public int backdrop4 = 0;
	public int backdropTileset = 0;
	
	public Tile(int x, int y, int solid, int stone, int tileset, int backdrop1, int backdrop2, int backdrop3, int backdrop4, int backdropTileset,
			int variation) {
		this.solid = solid;
		this.stone = stone;
		this.tileset = tileset;
		this.backdrop1 = backdrop1;
		this.backdrop2 = backdrop2;
		this.backdrop3 = backdrop3;
		this.backdrop4 = backdrop4;
		this.backdropTileset = backdropTileset;
		this.variation = variation;
		this.x = x;
		this.y = y;
	}
	
	/**
	 * Copies every attribute except x and y, so the tile keeps its own position.
	 */
	public void setFrom(Tile tile) {
		this.solid = tile.solid;
		this.stone = tile.stone;
		this.tileset = tile.tileset;
		this.backdrop1 = tile.backdrop1;
		this.backdrop2 = tile.backdrop2;
		this.backdrop3 = tile.backdrop3;
		this.backdrop4 = tile.backdrop4;
		this.backdropTileset = tile.backdropTileset;
		this.variation = tile.variation;
	}
	
}
