/*
 * Scatters cave backdrop images onto the back-layer blocks of a map. It loads the images per
 * tileset index, builds matching weight arrays and derives an attempt count from the backdrop
 * tiles. It then repeatedly picks a random tile and a weighted image, keeps the image only if its
 * footprint lies inside the map and covers only tiles whose backdrop1 is 1, and draws it into the
 * block that owns that tile. Block.drawTo throws once a block is finished, so the back-layer
 * blocks must still be unfinished when this runs; all loaded pixmaps are disposed at the end.
 */
package map;

import com.badlogic.gdx.graphics.Pixmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import utils.FileUtils;
import utils.MathUtils;

public class BackdropDecos {

	/**
	 * Holds one loaded image and its size in tiles at eight pixels per tile, so a 24 by 16 pixel
	 * image covers 3 by 2 tiles.
	 */
	private static class BackdropDeco {
		public final Pixmap p;
		public final float w;
		public final float h;
		public final float relativeProbability;
		
		public BackdropDeco(String name, float relativeProbability) {
			this.p = new Pixmap(FileUtils.internal("deco/"+name+".png"));
			this.w = p.getWidth()/8f;
			this.h = p.getHeight()/8f;
			this.relativeProbability = relativeProbability;
		}
	}
	
	static void create(int numBlocksX, int numBlocksY, Map map, Block[][] backLayer) {
		// Only tileset 3 receives images; an attempt that lands on a tile of any other tileset is
		// spent without drawing.
		java.util.Map<Integer, List<BackdropDeco>> backdropDecos = new HashMap<>();
		backdropDecos.put(0, new ArrayList<BackdropDeco>());
		backdropDecos.put(1, new ArrayList<BackdropDeco>());
		backdropDecos.put(2, new ArrayList<BackdropDeco>());
		backdropDecos.put(3, Arrays.asList(
				new BackdropDeco("cave/backdrop01", 1),
				new BackdropDeco("cave/backdrop02", 1),
				new BackdropDeco("cave/backdrop03", 1),
				new BackdropDeco("cave/backdrop04", 1)
		));
		// Each weight array is filled in list order, so index i of the array belongs to element i
		// of the list.
		java.util.Map<Integer, Float[]> backdropDecoProbs = new HashMap<>();
		for (java.util.Map.Entry<Integer, List<BackdropDeco>> e : backdropDecos.entrySet()) {
			int index = e.getKey();
			int num = e.getValue().size();
			Float[] prob = new Float[num];
			int i = 0;
			for (BackdropDeco bd : e.getValue()) {
				prob[i] = bd.relativeProbability;
				i++;
			}
			backdropDecoProbs.put(index, prob);
		}
		
		// Tiles with backdrop1 equal to 1 count fully and any other non-zero value counts half; 12
		// full and 3 other tiles give 13.5, hence 135 attempts.
		float numTiles = 0;
		for (int i = 0; i < map.tiles.length; i++) {
			for (int j = 0; j < map.tiles[i].length; j++) {
				if (map.tiles[i][j].backdrop1 == 1) {
					numTiles += 1;
				} else if (map.tiles[i][j].backdrop1 != 0) {
					numTiles += 0.5f;
				}
			}
		}
		int numDeco = (int)(numTiles*10);
		
		// Each pass is one attempt and decrements the counter whether or not an image is placed,
		// so numDeco limits attempts, not placements.
		while (numDeco > 0) {
			float x = MathUtils.randomInteger(map.getWidth()-1);
			float y = MathUtils.randomInteger(map.getHeight()-1);
			int tileset = map.tiles[(int)x][(int)y].tileset;
			if (!backdropDecos.get(tileset).isEmpty()) {
				BackdropDeco d = MathUtils.randomElement(backdropDecos.get(tileset), backdropDecoProbs.get(tileset));
				int lx = Math.round(x-d.w/2);
				int rx = Math.round(x+d.w/2);
				int by = Math.round(y-d.h/2);
				int ty = Math.round(y+d.h/2);
				if (lx >= 0 && rx < map.tiles.length && by >= 0 && 
						ty < map.tiles[0].length) {
					boolean okToPlace = true;
					// The break leaves only the inner loop, but once okToPlace is false it stays
					// false.
					for (int ix = lx; ix <= rx; ix++) {
						for (int iy = by; iy <= ty; iy++) {
							if (map.tiles[ix][iy].backdrop1 != 1) {
								okToPlace = false;
								break;
							}
						}
					}
					if (okToPlace) {
						// With SIZE 63, tile x 70 lies in block 1 at local x 7, giving px 56
						// before jitter; y is subtracted from SIZE_PIXEL because pixmap rows grow
						// downward.
						int bX = (int)Math.floor(x/Block.SIZE);
						int bY = (int)Math.floor(y/Block.SIZE);
						if (bX < numBlocksX && bY < numBlocksY) {
							// position relative to the block
							x -= Math.floor(x/(Block.SIZE))*Block.SIZE;
							y -= Math.floor(y/(Block.SIZE))*Block.SIZE;
							float px = x*8;
							float py = Block.SIZE_PIXEL-y*8;
							px += MathUtils.randomFloat(-3, 3);
							py += MathUtils.randomFloat(-3, 3);
							backLayer[bX][bY].drawTo(d.p, (int)px+2, (int)py-6);
						}
					}
				}
				numDeco--;
			} else {
				numDeco--;
			}
		}
		for (List<BackdropDeco> l : backdropDecos.values()) {
			for (BackdropDeco d : l) {
				d.p.dispose();
			}
		}
	}
	
}
