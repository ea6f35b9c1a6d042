/*
 * Scatters rock and inside decoration images onto the front-layer blocks of a map, with image sets
 * for tilesets 0 and 1 only. It weights the images per tileset, derives an attempt count from the
 * solid tiles, and on each attempt picks a random tile and image. The image is kept only if its
 * footprint fits inside the map, covers only tiles whose solid is 1 and overlaps no earlier
 * decoration; it is then drawn centred, with jitter, into the owning block. An occupied grid
 * shared across attempts records placed footprints, and all loaded pixmaps are disposed at the
 * end.
 */
package map;

import com.badlogic.gdx.graphics.Pixmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import utils.FileUtils;
import utils.MathUtils;

public class InsideDecos {

	private static class InsideDeco {
		public final Pixmap p;
		public final float w;
		public final float h;
		public final float relativeProbability;
		
		public InsideDeco(String name, float relativeProbability) {
			this.p = new Pixmap(FileUtils.internal("deco/"+name+".png"));
			this.w = p.getWidth()/8f;
			this.h = p.getHeight()/8f;
			this.relativeProbability = relativeProbability;
		}
	}
	
	static void create(int numBlocksX, int numBlocksY, Map map, Block[][] frontLayer) {
		java.util.Map<Integer, List<InsideDeco>> insideDecos = new HashMap<>();
		insideDecos.put(0, Arrays.asList(
				new InsideDeco("green/rock01", 3),
				new InsideDeco("green/rock02", 3),
				new InsideDeco("green/rock03", 3),
				new InsideDeco("green/inside01", 3),
				new InsideDeco("green/inside02", 1),
				new InsideDeco("green/inside03", 1),
				new InsideDeco("green/inside04", 3),
				new InsideDeco("green/inside05", 3)
		));
		insideDecos.put(1, Arrays.asList(
				new InsideDeco("violet/inside01", 3),
				new InsideDeco("violet/inside02", 1),
				new InsideDeco("violet/inside03", 3),
				new InsideDeco("violet/inside04", 3)
		));
		insideDecos.put(2, new ArrayList<InsideDeco>());
		insideDecos.put(3, new ArrayList<InsideDeco>());
		java.util.Map<Integer, Float[]> insideDecoProbs = new HashMap<>();
		for (java.util.Map.Entry<Integer, List<InsideDeco>> e : insideDecos.entrySet()) {
			int index = e.getKey();
			int num = e.getValue().size();
			Float[] prob = new Float[num];
			int i = 0;
			for (InsideDeco id : e.getValue()) {
				prob[i] = id.relativeProbability;
				i++;
			}
			insideDecoProbs.put(index, prob);
		}
		
		// Marks tiles already covered by a placed decoration, so later attempts cannot overlap
		// them.
		boolean occupied[][] = new boolean[map.tiles.length][map.tiles[0].length];
		
		float numTiles = 0;
		for (int i = 0; i < map.tiles.length; i++) {
			for (int j = 0; j < map.tiles[i].length; j++) {
				if (map.tiles[i][j].solid == 1) {
					numTiles += 1;
				} else if (map.tiles[i][j].solid != 0) {
					numTiles += 0.5f;
				}
			}
		}
		// Solid 1 counts fully and other non-zero values count half; 400 full tiles give 20
		// attempts, and if tile 0,0 uses tileset 3 that becomes 4000.
		int numDeco = (int)(numTiles/20);
		if (map.tiles[0][0].tileset == 3) numDeco *= 200;
		
		while (numDeco > 0) {
			float x = MathUtils.randomInteger(map.getWidth()-1);
			float y = MathUtils.randomInteger(map.getHeight()-1);
			int tileset = map.tiles[(int)x][(int)y].tileset;
			if (!insideDecos.get(tileset).isEmpty()) {
				InsideDeco d = MathUtils.randomElement(insideDecos.get(tileset), insideDecoProbs.get(tileset));
				int lx = Math.round(x-d.w/2);
				int rx = Math.round(x+d.w/2);
				int by = Math.round(y-d.h/2);
				int ty = Math.round(y+d.h/2);
				if (lx >= 0 && rx < map.tiles.length && by >= 0 && 
						ty < map.tiles[0].length) {
					boolean okToPlace = true;
					for (int ix = lx; ix <= rx; ix++) {
						for (int iy = by; iy <= ty; iy++) {
							// When tile 0,0 uses tileset 3 the occupancy test is skipped and only
							// solidity decides.
							if (map.tiles[ix][iy].solid != 1 || (occupied[ix][iy] && 
									map.tiles[0][0].tileset != 3)) {
								okToPlace = false;
								break;
							}
						}
					}
					if (okToPlace) {
						// Clamped at zero, so a negative coordinate maps to block 0.
						int bX = (int)Math.max(0, Math.floor((x-0)/Block.SIZE));
						int bY = (int)Math.max(0, Math.floor((y-0)/Block.SIZE));
						if (bX < numBlocksX && bY < numBlocksY) {
							// position relative to the block
							x -= Math.floor(x/(Block.SIZE))*Block.SIZE;
							y -= Math.floor(y/(Block.SIZE))*Block.SIZE;
							// The +4 moves to the centre of the eight-pixel tile, and subtracting
							// half the image size below centres the image on that point.
							float px = x*8+4;
							float py = Block.SIZE_PIXEL-y*8-4;
							px += MathUtils.randomFloat(-4, 4);
							py += MathUtils.randomFloat(-4, 4);
							frontLayer[bX][bY].drawTo(d.p, (int)px-d.p.getWidth()/2, 
									(int)py-d.p.getHeight()/2);
						}
						// The footprint is marked even when the owning block lies outside
						// numBlocksX by numBlocksY and nothing was drawn.
						for (int ix = lx; ix <= rx; ix++) {
							for (int iy = by; iy <= ty; iy++) {
								occupied[ix][iy] = true;
							}
						}
					}
				}
				// Every attempt uses up one count whether placement succeeds or not.
				numDeco--;
			} else {
				numDeco--;
			}
		}
		for (List<InsideDeco> l : insideDecos.values()) {
			for (InsideDeco d : l) {
				d.p.dispose();
			}
		}
	}
	
}
