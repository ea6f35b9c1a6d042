/*
 * Scatters small decoration images along the borders of solid tiles and paints them into the map's
 * front block layer. create first scans map.tiles for sides where a tile with solid value 1 meets
 * a neighbour of certain values, and for tiles whose solid value marks one of four diagonal kinds.
 * It records each such edge as a BorderDecoLine in tile coordinates. It then asks get for a
 * freshly loaded table of decoration Sets, keyed by facing direction, tileset and variation. For
 * each line it draws a weighted random number of images into every frontLayer block the line's
 * bounds cover, and it disposes the Pixmaps held by the table before returning, so the table lives
 * for one create call only.
 */
package map;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.Vector2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import utils.Direction8;
import utils.FileUtils;
import utils.MathUtils;

/**
 * Holds only static members. Code elsewhere in package map calls create, which is package-private;
 * get and the nested types are private.
 */
public class BorderDecos{
	/**
	 * A group of decorations that may appear along one line, with a count range and a tint applied
	 * on top of each deco's own tint. One BorderDeco array is often handed to several Sets
	 * (greenUp serves variations 0, 2 and 3), so decos and their Pixmaps can be shared between
	 * Sets.
	 */
	private static class Set{
		public final List<BorderDeco> availableDecos = new LinkedList<BorderDeco>();
		/**
		 * Weights parallel to availableDecos: entry k belongs to the k-th deco in list order, and
		 * create passes both to MathUtils.randomElement together.
		 */
		public final Float[] relativeProbs;
		/**
		 * Bounds passed to MathUtils.randomInteger in create to choose how many decos one line
		 * receives.
		 */
		public final int min;
		public final int max;
		public final Color tint;
		
		public Set(int min, int max, BorderDeco[] bd){
			this(min, max, bd, Color.WHITE);
		}
		/**
		 * darken becomes a grey tint: darken 0.3 gives RGB 0.7 with alpha 1, and darken 0 gives
		 * white.
		 */
		public Set(int min, int max, BorderDeco[] bd, float darken){
			this(min, max, bd, new Color(1-darken, 1-darken, 1-darken, 1));
		}
		public Set(int min, int max, BorderDeco[] bd, Color tint){
			this.min = min;
			this.max = max;
			this.tint = tint;
			// Only the elements are copied into the list; the array is not kept, but the
			// BorderDeco objects in it are shared with any other Set built from the same array.
			availableDecos.addAll(Arrays.asList(bd));
			int num = availableDecos.size();
			this.relativeProbs = new Float[num];
			// Fills weights in the list's iteration order, which matches the array order, so each
			// weight stays aligned with its deco.
			int i = 0;
			for (BorderDeco deco : availableDecos){
				relativeProbs[i] = deco.relativeProbability;
				i++;
			}
		}
	}
	/**
	 * One border segment in tile coordinates, where tile (i, j) spans i-0.5 to i+0.5 and j-0.5 to
	 * j+0.5. It holds the facing, plus the tileset and variation of the tile that produced it,
	 * which are used for lookup. It also holds the inclusive range of block indices the segment
	 * touches.
	 */
	private static class BorderDecoLine{
		public final Vector2 from = new Vector2();
		public final Vector2 to = new Vector2();
		public final Direction8 dir;
		public final int bX1,bX2,bY1,bY2;
		public final int tileset;
		public final int variation;
		
		public BorderDecoLine(float x1, float y1, float x2, float y2, int tileset, int variation, Direction8 dir, int bw, int bh){
			this.from.set(x1, y1);
			this.to.set(x2, y2);
			this.dir = dir;
			
			this.tileset = tileset;
			this.variation = variation;
			
			// Lower block bounds floor the smaller coordinate and clamp at 0, because a segment on
			// the first tile column starts at -0.5 and would otherwise give block -1.
			this.bX1 = (int)(Math.max(0, Math.floor(Math.min(x1, x2) / Block.SIZE)));
			this.bY1 = (int)(Math.max(0, Math.floor(Math.min(y1, y2) / Block.SIZE)));
			// Upper bounds add one tile before dividing, so a segment reaching a block edge also
			// includes the next block, then clamp to bw-1 or bh-1. If Block.SIZE were 16, x from
			// 14.5 to 15.5 gives bX1 = 0 and bX2 = floor(16.5/16) = 1.
			this.bX2 = (int)Math.min(bw-1, Math.max(0, Math.floor((Math.max(x1, x2)+1) / Block.SIZE)));
			this.bY2 = (int)Math.min(bh-1, Math.max(0, Math.floor((Math.max(y1, y2)+1) / Block.SIZE)));
		}
	}
	/**
	 * One decoration image with its pixel offsets, pick weight, tint and flips. Each constructor
	 * call loads its own Pixmap from deco/<name>.png, so a name listed twice, such as
	 * green/rock01, gives two separate Pixmap objects.
	 */
	private static class BorderDeco{
		public final Pixmap p;
		public final float w, h; //width/height in tile units (8 pixels each)
		/**
		 * Pixel offsets subtracted from the x and y that create computes before calling drawTo.
		 */
		public final int yOffset;
		public final int xOffset;
		/**
		 * Weight relative to the other decos of the same Set, not a probability by itself: weights
		 * 10 and 2 make the first five times as likely.
		 */
		public final float relativeProbability;
		public final Color tint;
		public final boolean flipX;
		public final boolean flipY;
		
		public BorderDeco(String name, int xOffset, int yOffset, float relativeProbability){
			this(name, xOffset, yOffset, relativeProbability, Color.WHITE, false, false);
		}
		/**
		 * Same grey conversion as in Set: darken 0.1 gives RGB 0.9.
		 */
		public BorderDeco(String name, int xOffset, int yOffset, float relativeProbability, float darken){
			this(name, xOffset, yOffset, relativeProbability, new Color(1-darken, 1-darken, 1-darken, 1), false, false);
		}
		public BorderDeco(String name, int xOffset, int yOffset, float relativeProbability, Color tint, boolean flipX, boolean flipY){
			// The image is loaded here, so building the table in get reads every listed file.
			// These Pixmaps are disposed at the end of create.
			this.p = new Pixmap(FileUtils.internal("deco/"+name+".png"));
			// Sizes in tiles at 8 pixels each; a 16 by 8 pixel image gives w = 2 and h = 1.
			this.w = p.getWidth() / 8f;
			this.h = p.getHeight() / 8f;
			this.yOffset = yOffset;
			this.xOffset = xOffset;
			this.relativeProbability = relativeProbability;
			this.tint = tint;
			this.flipX = flipX;
			this.flipY = flipY;
		}
		public BorderDeco(String name, int xOffset, int yOffset, float relativeProbability, boolean flipX, boolean flipY){
			this(name, xOffset, yOffset, relativeProbability, Color.WHITE, flipX, flipY);
		}
	}
	
	/**
	 * frontLayer must be indexed [bx][by] and cover indices up to map.getBlockWidth()-1 and
	 * map.getBlockHeight()-1, because the line bounds are clamped to those limits. Lines are all
	 * collected before any deco is drawn.
	 */
	static void create(int numBlocksX, int numBlocksY, Map map, Block[][] frontLayer) {
		List<BorderDecoLine> lines = new LinkedList<BorderDecoLine>();
		for (int i = 0; i < map.tiles.length; i++){
			for (int j = 0; j < map.tiles[i].length; j++){
				// c is the tile's own solid value, and j+1 is treated as up. Neighbours outside
				// the array read as 9999, which none of the tests below accepts, so the map's
				// outer boundary never gets lines.
				int c = map.tiles[i][j].solid;
				int u = j+1 < map.tiles[i].length ? map.tiles[i][j+1].solid : 9999;			
				int d = j-1 >= 0 ? map.tiles[i][j-1].solid : 9999;
				int l = i-1 >= 0 ? map.tiles[i-1][j].solid : 9999;
				int r = i+1 < map.tiles.length ? map.tiles[i+1][j].solid : 9999;
				
				//check for line segments
				if (c == 1 && (u == 0 || u == 3 || u == 4)) lines.add(new BorderDecoLine(i-0.5f,     j+0.5f,     i+0.5f,     j+0.5f,    	map.tiles[i][j].tileset, map.tiles[i][j].variation, Direction8.Up, map.getBlockWidth(), map.getBlockHeight()));
				// Each side accepts its own set of neighbour values: down takes 0, 2 or 5, whereas
				// up takes 0, 3 or 4. So whether a given diagonal kind counts as open depends on
				// the side.
				if (c == 1 && (d == 0 || d == 2 || d == 5)) lines.add(new BorderDecoLine(i-0.5f,     j-0.5f,     i+0.5f,     j-0.5f,    	map.tiles[i][j].tileset, map.tiles[i][j].variation, Direction8.Down, map.getBlockWidth(), map.getBlockHeight()));
				// Vertical edges are stored from top to bottom; tile (3, 4) gives a right edge
				// from (3.5, 4.5) to (3.5, 3.5).
				if (c == 1 && (r == 0 || r == 4 || r == 5)) lines.add(new BorderDecoLine(i+0.5f,     j+0.5f,     i+0.5f,     j-0.5f,    	map.tiles[i][j].tileset, map.tiles[i][j].variation, Direction8.Right, map.getBlockWidth(), map.getBlockHeight()));
				if (c == 1 && (l == 0 || l == 2 || l == 3)) lines.add(new BorderDecoLine(i-0.5f,     j+0.5f,     i-0.5f,     j-0.5f,    	map.tiles[i][j].tileset, map.tiles[i][j].variation, Direction8.Left, map.getBlockWidth(), map.getBlockHeight()));
				
				//check for diagonals 
				if (c == 5) lines.add(new BorderDecoLine(i-0.5f,     j-0.5f,     i+0.5f,     j+0.5f,    	map.tiles[i][j].tileset, map.tiles[i][j].variation, Direction8.UpLeft, map.getBlockWidth(), map.getBlockHeight()));	
				// Diagonals do not look at neighbours. Solid values 5 and 3 both use the rising
				// diagonal from bottom-left to top-right and differ only in the facing used for
				// lookup, UpLeft versus DownRight.
				if (c == 3) lines.add(new BorderDecoLine(i-0.5f,     j-0.5f,     i+0.5f,     j+0.5f,    	map.tiles[i][j].tileset, map.tiles[i][j].variation, Direction8.DownRight, map.getBlockWidth(), map.getBlockHeight()));	
				// Values 2 and 4 share the falling diagonal from top-left to bottom-right, with
				// facings UpRight and DownLeft.
				if (c == 2) lines.add(new BorderDecoLine(i-0.5f,     j+0.5f,     i+0.5f,     j-0.5f,    	map.tiles[i][j].tileset, map.tiles[i][j].variation, Direction8.UpRight, map.getBlockWidth(), map.getBlockHeight()));	
				if (c == 4) lines.add(new BorderDecoLine(i-0.5f,     j+0.5f,     i+0.5f,     j-0.5f,    	map.tiles[i][j].tileset, map.tiles[i][j].variation, Direction8.DownLeft, map.getBlockWidth(), map.getBlockHeight()));					
			}
		}
		
		// get builds and loads the whole table anew on every call, so every create call pays for
		// all the file loading and later disposes it.
		java.util.Map<Direction8, java.util.Map<Integer, java.util.Map<Integer, Set>>> decos = BorderDecos.get();
		for (BorderDecoLine bdl : lines){
			// A variation with no entry yields a null Set, which is skipped below. Tileset 2 has
			// empty maps in every direction, so it never gets decos.
			Set set = decos.get(bdl.dir).get(bdl.tileset).get(bdl.variation);
			if (set != null && !set.availableDecos.isEmpty()){
				// Count for this line, between set.min and set.max. Tileset 1 passes 1 for both
				// bounds.
				int num = MathUtils.randomInteger(set.min, set.max);
				for (int i = 0; i < num; i++){
					// Weighted pick. The picked deco stays in the list, so the same image can be
					// chosen again for the same line.
					BorderDeco d = MathUtils.randomElement(set.availableDecos, set.relativeProbs);
					
					// Limits how far from the segment's middle the deco may sit, shrinking as the
					// image widens. An 8-pixel-wide image (w = 1) gives possibleRange 0.5 and
					// ratio between 0.25 and 0.75; images 2 tiles or wider give 0 and are always
					// centred.
					float possibleRange = Math.max(0, 1-(d.w /2));
					float ratio = 0.5f + MathUtils.randomFloat(-possibleRange/2, possibleRange/2);
					
					// The copy matters because Color.mul changes the colour it is called on, and
					// d.tint may be the shared Color.WHITE constant or a tint reused on many
					// lines. Example: deco tint 0.9 times set tint 0.7 gives 0.63 per channel.
					Color tint = new Color(d.tint);
					tint.mul(set.tint);
					
					//draw the deco into every block the line touches
					for (int bx = bdl.bX1; bx <= bdl.bX2; bx++){
						for (int by = bdl.bY1; by <= bdl.bY2; by++){
							// Takes the point on the segment at ratio (1 means from, 0 means to)
							// and shifts it by half the image width. It converts the result to
							// pixels at 8 per tile, then makes it relative to block bx, whose
							// origin lies bx * (Block.SIZE_PIXEL - 8) pixels along.
							float px = (bdl.from.x * ratio + bdl.to.x * (1-ratio) + d.w/2) * 8f - d.xOffset - bx * (Block.SIZE_PIXEL-8);
							// The y axis is flipped, because tile y grows upward while Pixmap rows
							// grow downward. The tile y is therefore subtracted from
							// Block.SIZE_PIXEL and the block term is added. Example: at y = 0.5
							// and by = 0, py = Block.SIZE_PIXEL - 4 - d.yOffset.
							float py = Block.SIZE_PIXEL - (bdl.from.y * ratio + bdl.to.y * (1-ratio)) * 8f - d.yOffset + by * (Block.SIZE_PIXEL-8); 
							// The int cast applies to px and py before the +2 and -6 are added, so
							// the values are truncated toward zero first and then shifted by whole
							// pixels.
							frontLayer[bx][by].drawTo(d.p, (int) px+2, (int) py-6, tint, d.flipX, d.flipY);
						}
					}
				}
			}
		}
		//a deco can stand in several sets: each image is released once
		java.util.Set<Pixmap> images = new java.util.HashSet<Pixmap>();
		// Walks every direction, tileset and variation; the empty tileset 2 maps contribute
		// nothing.
		for (java.util.Map<Integer, java.util.Map<Integer, Set>> byTileset : decos.values()){
			for (java.util.Map<Integer, Set> byVariation : byTileset.values()){
				for (Set set : byVariation.values()){
					for (BorderDeco d : set.availableDecos){
						images.add(d.p);
					}
				}
			}
		}
		// Runs only after all drawing above, because drawTo reads d.p. The table is local to this
		// call and is dropped afterwards, so no disposed Pixmap is used again.
		for (Pixmap p : images){
			p.dispose();
		}
	}
	/**
	 * Builds a new table on each call and passes ownership of all its Pixmaps to the caller, which
	 * must dispose them as create does. create calls get(variation) on the tileset map without a
	 * null check, so each tileset used by the map must be registered under every direction here.
	 */
	private static java.util.Map<Direction8, java.util.Map<Integer, java.util.Map<Integer, Set>>> get(){
		//the first map matches the direction the wall is facing, e.g. Up means there's space above this wall
		//the second map matches the tileset index
		//the third map matches the tileset variation index
		java.util.Map<Direction8, java.util.Map<Integer, java.util.Map<Integer, Set>>> decos = new HashMap<Direction8, java.util.Map<Integer, java.util.Map<Integer, Set>>>();
		// All eight directions are added up front, so the later decos.get(direction) calls always
		// find a map.
		decos.put(Direction8.Up, new HashMap<Integer, java.util.Map<Integer, Set>>());
		decos.put(Direction8.UpRight, new HashMap<Integer, java.util.Map<Integer, Set>>());
		decos.put(Direction8.Right, new HashMap<Integer, java.util.Map<Integer, Set>>());
		decos.put(Direction8.DownRight, new HashMap<Integer, java.util.Map<Integer, Set>>());
		decos.put(Direction8.Down, new HashMap<Integer, java.util.Map<Integer, Set>>());
		decos.put(Direction8.DownLeft, new HashMap<Integer, java.util.Map<Integer, Set>>());
		decos.put(Direction8.Left, new HashMap<Integer, java.util.Map<Integer, Set>>());
		decos.put(Direction8.UpLeft, new HashMap<Integer, java.util.Map<Integer, Set>>());
		
		// Used by variation 4 of tileset 0 in all eight directions, each time with 1 to 2 decos
		// and darken 0.3. The same three images are listed at x offsets 3 and 2 and y offsets -1
		// and 0, which varies their placement.
		BorderDeco[] greenUnderwater = new BorderDeco[]{
			new BorderDeco("green/floor05", 3, -1, 0.3f),
			new BorderDeco("green/floor06", 3, -1, 1f),
			new BorderDeco("green/floor07", 3, -1, 1f),
			new BorderDeco("green/floor05", 2, -1, 0.3f),
			new BorderDeco("green/floor06", 2, -1, 1f),
			new BorderDeco("green/floor07", 2, -1, 1f),
			
			new BorderDeco("green/floor05", 3, 0, 0.3f),
			new BorderDeco("green/floor06", 3, 0, 1f),
			new BorderDeco("green/floor07", 3, 0, 1f),
			new BorderDeco("green/floor05", 2, 0, 0.3f),
			new BorderDeco("green/floor06", 2, 0, 1f),
			new BorderDeco("green/floor07", 2, 0, 1f)
		};
		
		// Weights 10, 10, 2, 2, 1, 1, 1, 1 sum to 28, so floor01 and floor02 are each chosen about
		// 10 times in 28 picks.
		BorderDeco[] greenUp = new BorderDeco[]{
			new BorderDeco("green/floor01", 0, 0, 10f),
			new BorderDeco("green/floor02", 0, 0, 10f),
			new BorderDeco("green/floor03", 0, 1, 2f),
			new BorderDeco("green/floor04", 0, 1, 2f),
			new BorderDeco("green/floor05", 0, -2, 1f),
			new BorderDeco("green/floor06", 0, -2, 1f),
			new BorderDeco("green/floor07", 0, -2, 1f),
			new BorderDeco("green/floor10", 0, 3, 1f)
		};
		// Tileset 0 gets variations 0 to 4. Variations 0, 2 and 3 reuse greenUp with no darken,
		// then 0.15, then 0.3; variation 1 uses rocks and floor pieces, and variation 4 uses the
		// underwater array.
		decos.get(Direction8.Up).put(0, new HashMap<Integer, Set>());
		decos.get(Direction8.Up).get(0).put(0, new Set(2, 3, greenUp));
		// Every entry has weight 1, and the rock images are listed at several y offsets to vary
		// their height.
		decos.get(Direction8.Up).get(0).put(1, new Set(2, 3, new BorderDeco[]{
				new BorderDeco("green/rock01", -1, -1, 1f),
				new BorderDeco("green/rock01", -1, 0, 1f),
				new BorderDeco("green/rock02", -1, -1, 1f),
				new BorderDeco("green/rock02", -1, 0, 1f),
				new BorderDeco("green/rock03", -1, -2, 1f),
				new BorderDeco("green/rock03", -1, -1, 1f),
				new BorderDeco("green/rock03", -1, 0, 1f),
				
				new BorderDeco("green/floor06", 0, -1, 1f),
				new BorderDeco("green/floor07", 0, -1, 1f),
				new BorderDeco("green/floor06", 0, 0, 1f),
				new BorderDeco("green/floor07", 0, 0, 1f),
		}));
		// Shares greenUp, and therefore its Pixmaps, with variation 0; only the set tint differs,
		// a grey of 0.85.
		decos.get(Direction8.Up).get(0).put(2, new Set(2, 3, greenUp, 0.15f));
		decos.get(Direction8.Up).get(0).put(3, new Set(2, 3, greenUp, 0.3f));
		// Fewer decos per line, 1 to 2, than the other variations' 2 to 3.
		decos.get(Direction8.Up).get(0).put(4, new Set(1, 2, greenUnderwater, 0.3f));
		
		// Slope images carry weight 10 and 2 like their greenUp counterparts, with floor06 and
		// floor07 as rare fillers at weight 1.
		BorderDeco[] greenUpLeft = new BorderDeco[]{
			new BorderDeco("green/leftSlope01", 0, -1, 10f),
			new BorderDeco("green/leftSlope02", 0, -1, 10f),
			new BorderDeco("green/leftSlope03", 0, 1, 2f),
			new BorderDeco("green/leftSlope04", 0, 1, 2f),
			new BorderDeco("green/floor06", 0, -2, 1f),
			new BorderDeco("green/floor07", 0, -2, 1f)
		};
		decos.get(Direction8.UpLeft).put(0, new HashMap<Integer, Set>());
		decos.get(Direction8.UpLeft).get(0).put(0, new Set(2, 3, greenUpLeft));
		decos.get(Direction8.UpLeft).get(0).put(1, new Set(2, 3, new BorderDeco[]{
			new BorderDeco("green/rock01", -1, -1, 1f),
			new BorderDeco("green/rock01", -1, 0, 1f),
			new BorderDeco("green/rock02", -1, -1, 1f),
			new BorderDeco("green/rock02", -1, 0, 1f),
			new BorderDeco("green/rock03", -1, -2, 1f),
			new BorderDeco("green/rock03", -1, -1, 1f),
			new BorderDeco("green/rock03", -1, 0, 1f),
			
			new BorderDeco("green/floor06", 0, -1, 1f),
			new BorderDeco("green/floor07", 0, -1, 1f),
			new BorderDeco("green/floor06", 0, 0, 1f),
			new BorderDeco("green/floor07", 0, 0, 1f),
		}));
		decos.get(Direction8.UpLeft).get(0).put(2, new Set(2, 3, greenUpLeft, 0.15f));
		decos.get(Direction8.UpLeft).get(0).put(3, new Set(2, 3, greenUpLeft, 0.3f));
		decos.get(Direction8.UpLeft).get(0).put(4, new Set(1, 2, greenUnderwater, 0.3f));
		
		BorderDeco[] greenUpRight = new BorderDeco[]{
			new BorderDeco("green/rightSlope01", 0, -1, 10f),
			new BorderDeco("green/rightSlope02", 0, -1, 10f),
			new BorderDeco("green/rightSlope03", 0, 1, 2f),
			new BorderDeco("green/rightSlope04", 0, 1, 2f),
			new BorderDeco("green/floor06", 0, -2, 1f),
			new BorderDeco("green/floor07", 0, -2, 1f)
		};
		decos.get(Direction8.UpRight).put(0, new HashMap<Integer, Set>());
		decos.get(Direction8.UpRight).get(0).put(0, new Set(2, 3, greenUpRight));
		// Same rock images as the UpLeft and Up entries of variation 1, but at x offset 2 instead
		// of -1, and the floor pieces at y offset -2.
		decos.get(Direction8.UpRight).get(0).put(1, new Set(2, 3, new BorderDeco[]{
			new BorderDeco("green/rock01", 2, -1, 1f),
			new BorderDeco("green/rock01", 2, 0, 1f),
			new BorderDeco("green/rock02", 2, -1, 1f),
			new BorderDeco("green/rock02", 2, 0, 1f),
			new BorderDeco("green/rock03", 2, -2, 1f),
			new BorderDeco("green/rock03", 2, -1, 1f),
			new BorderDeco("green/rock03", 2, 0, 1f),
			
			new BorderDeco("green/floor06", 0, -2, 1f),
			new BorderDeco("green/floor07", 0, -2, 1f),
			new BorderDeco("green/floor06", 1, -2, 1f),
			new BorderDeco("green/floor07", 1, -2, 1f)
		}));
		decos.get(Direction8.UpRight).get(0).put(2, new Set(2, 3, greenUpRight, 0.15f));
		decos.get(Direction8.UpRight).get(0).put(3, new Set(2, 3, greenUpRight, 0.3f));
		decos.get(Direction8.UpRight).get(0).put(4, new Set(1, 2, greenUnderwater, 0.3f));
		
		// Each deco here darkens itself by 0.1; variations 2 and 3 add a set darken on top, e.g.
		// 0.9 times 0.9 = 0.81 for variation 3.
		BorderDeco[] rightGreen = new BorderDeco[]{
			new BorderDeco("green/rock01", 3, -2, 1f, 0.1f),
			new BorderDeco("green/rock01", 4, -2, 1f, 0.1f),
			new BorderDeco("green/rock02", 3, -2, 1f, 0.1f),
			new BorderDeco("green/rock02", 4, -2, 1f, 0.1f),
			new BorderDeco("green/rock03", 2, -2, 1f, 0.1f),
			new BorderDeco("green/rock03", 3, -2, 1f, 0.1f),
			new BorderDeco("green/rock03", 4, -2, 1f, 0.1f),
		};
		decos.get(Direction8.Right).put(0, new HashMap<Integer, Set>());
		decos.get(Direction8.Right).get(0).put(0, new Set(2, 3, rightGreen));
		decos.get(Direction8.Right).get(0).put(1, new Set(2, 3, rightGreen));
		// Set darken 0.05 makes the combined tint 0.9 times 0.95 = 0.855.
		decos.get(Direction8.Right).get(0).put(2, new Set(2, 3, rightGreen, 0.05f));
		decos.get(Direction8.Right).get(0).put(3, new Set(2, 3, rightGreen, 0.1f));
		decos.get(Direction8.Right).get(0).put(4, new Set(1, 2, greenUnderwater, 0.3f));
		
		BorderDeco[] leftGreen = new BorderDeco[]{
			new BorderDeco("green/rock01", 0, -2, 1f, 0.1f),
			new BorderDeco("green/rock01", 1, -2, 1f, 0.1f),
			new BorderDeco("green/rock02", 0, -2, 1f, 0.1f),
			new BorderDeco("green/rock02", 1, -2, 1f, 0.1f),
			new BorderDeco("green/rock03", -1, -2, 1f, 0.1f),
			new BorderDeco("green/rock03", 0, -2, 1f, 0.1f),
			new BorderDeco("green/rock03", 1, -2, 1f, 0.1f),
		};
		decos.get(Direction8.Left).put(0, new HashMap<Integer, Set>());
		decos.get(Direction8.Left).get(0).put(0, new Set(2, 3, leftGreen));
		decos.get(Direction8.Left).get(0).put(1, new Set(2, 3, leftGreen));
		decos.get(Direction8.Left).get(0).put(2, new Set(2, 3, leftGreen, 0.05f));
		decos.get(Direction8.Left).get(0).put(3, new Set(2, 3, leftGreen, 0.1f));
		decos.get(Direction8.Left).get(0).put(4, new Set(1, 2, greenUnderwater, 0.3f));
		
		// Ceiling rocks darken themselves by 0.3 each, more than the side arrays; with variation
		// 3's set darken of 0.1 the result is 0.7 times 0.9 = 0.63.
		BorderDeco[] downGreen = new BorderDeco[]{
			new BorderDeco("green/rock01", -1, 1, 1f, 0.3f),
			new BorderDeco("green/rock01", 0, 1, 1f, 0.3f),
			new BorderDeco("green/rock02", -1, 1, 1f, 0.3f),
			new BorderDeco("green/rock02", 0, 1, 1f, 0.3f),
			new BorderDeco("green/rock03", -2, 1, 1f, 0.3f),
			new BorderDeco("green/rock03", -1, 1, 1f, 0.3f),
			new BorderDeco("green/rock03", 0, 1, 1f, 0.3f),
			new BorderDeco("green/rock03", 0, 0, 1f, 0.3f),
		};
		decos.get(Direction8.Down).put(0, new HashMap<Integer, Set>());
		decos.get(Direction8.Down).get(0).put(0, new Set(2, 3, downGreen));
		decos.get(Direction8.Down).get(0).put(1, new Set(2, 3, downGreen));
		decos.get(Direction8.Down).get(0).put(2, new Set(2, 3, downGreen, 0.05f));
		decos.get(Direction8.Down).get(0).put(3, new Set(2, 3, downGreen, 0.1f));
		decos.get(Direction8.Down).get(0).put(4, new Set(1, 2, greenUnderwater, 0.3f));
		
		// Diagonal arrays darken each deco by 0.15, so variation 3 yields 0.85 times 0.9 = 0.765.
		BorderDeco[] downRightGreen = new BorderDeco[]{
			new BorderDeco("green/rock01", 3, -1, 1f, 0.15f),
			new BorderDeco("green/rock01", 4, -1, 1f, 0.15f),
			new BorderDeco("green/rock02", 3, -1, 1f, 0.15f),
			new BorderDeco("green/rock02", 4, -1, 1f, 0.15f),
			new BorderDeco("green/rock03", 2, -1, 1f, 0.15f),
			new BorderDeco("green/rock03", 3, -1, 1f, 0.15f),
			new BorderDeco("green/rock03", 4, -1, 1f, 0.15f),
		};
		decos.get(Direction8.DownRight).put(0, new HashMap<Integer, Set>());
		decos.get(Direction8.DownRight).get(0).put(0, new Set(2, 3, downRightGreen));
		decos.get(Direction8.DownRight).get(0).put(1, new Set(2, 3, downRightGreen));
		decos.get(Direction8.DownRight).get(0).put(2, new Set(2, 3, downRightGreen, 0.05f));
		decos.get(Direction8.DownRight).get(0).put(3, new Set(2, 3, downRightGreen, 0.1f));
		decos.get(Direction8.DownRight).get(0).put(4, new Set(1, 2, greenUnderwater, 0.3f));
		
		BorderDeco[] downLeftGreen = new BorderDeco[]{
			new BorderDeco("green/rock01", -1, -1, 1f, 0.15f),
			new BorderDeco("green/rock01", 0, -1, 1f, 0.15f),
			new BorderDeco("green/rock02", -1, -1, 1f, 0.15f),
			new BorderDeco("green/rock02", 0, -1, 1f, 0.15f),
			new BorderDeco("green/rock03", -2, -1, 1f, 0.15f),
			new BorderDeco("green/rock03", -1, -1, 1f, 0.15f),
			new BorderDeco("green/rock03", 0, -1, 1f, 0.15f),
		};
		decos.get(Direction8.DownLeft).put(0, new HashMap<Integer, Set>());
		decos.get(Direction8.DownLeft).get(0).put(0, new Set(2, 3, downLeftGreen));
		decos.get(Direction8.DownLeft).get(0).put(1, new Set(2, 3, downLeftGreen));
		decos.get(Direction8.DownLeft).get(0).put(2, new Set(2, 3, downLeftGreen, 0.05f));
		decos.get(Direction8.DownLeft).get(0).put(3, new Set(2, 3, downLeftGreen, 0.1f));
		decos.get(Direction8.DownLeft).get(0).put(4, new Set(1, 2, greenUnderwater, 0.3f));
		
		
		// Tileset 1 has only variation 0 in each direction, with exactly one deco per line; any
		// other variation finds no Set and is skipped.
		decos.get(Direction8.Up).put(1, new HashMap<Integer, Set>());
		decos.get(Direction8.Up).get(1).put(0, new Set(1, 1, new BorderDeco[]{
			new BorderDeco("violet/floor01", 0, -1, 1f),
			new BorderDeco("violet/floor02", 0, -2, 1f),
			new BorderDeco("violet/floor03", 0, -1, 1f),
			new BorderDeco("violet/floor04", 0, -2, 1f),
			new BorderDeco("violet/floor05", 0, -2, 1f),
			new BorderDeco("violet/floor06", 0, -2, 1f)
		}));
		
		decos.get(Direction8.UpLeft).put(1, new HashMap<Integer, Set>());
		decos.get(Direction8.UpLeft).get(1).put(0, new Set(1, 1, new BorderDeco[]{
			new BorderDeco("violet/leftSlope01", 0, -3, 1f),
			new BorderDeco("violet/leftSlope02", 0, -4, 1f)
		}));
		
		decos.get(Direction8.UpRight).put(1, new HashMap<Integer, Set>());
		decos.get(Direction8.UpRight).get(1).put(0, new Set(1, 1, new BorderDeco[]{
			new BorderDeco("violet/rightSlope01", 0, -2, 1f),
			new BorderDeco("violet/rightSlope02", 0, -3, 1f)
		}));
		
		decos.get(Direction8.Right).put(1, new HashMap<Integer, Set>());
		// Wall images use x offset 1 except rightWall04 at 2; the matching left walls use -1 and
		// -2.
		decos.get(Direction8.Right).get(1).put(0, new Set(1, 1, new BorderDeco[]{
			new BorderDeco("violet/rightWall01", 1, -2, 1f),
			new BorderDeco("violet/rightWall02", 1, -2, 1f),
			new BorderDeco("violet/rightWall03", 1, -2, 1f),
			new BorderDeco("violet/rightWall04", 2, -2, 1f)
		}));
		
		decos.get(Direction8.Left).put(1, new HashMap<Integer, Set>());
		decos.get(Direction8.Left).get(1).put(0, new Set(1, 1, new BorderDeco[]{
			new BorderDeco("violet/leftWall01", -1, -2, 1f),
			new BorderDeco("violet/leftWall02", -1, -2, 1f),
			new BorderDeco("violet/leftWall03", -1, -2, 1f),
			new BorderDeco("violet/leftWall04", -2, -2, 1f)
		}));
		
		decos.get(Direction8.Down).put(1, new HashMap<Integer, Set>());
		decos.get(Direction8.Down).get(1).put(0, new Set(1, 1, new BorderDeco[]{
			new BorderDeco("violet/ceiling01", 0, 0, 1f),
			new BorderDeco("violet/ceiling02", 0, 0, 1f),
			new BorderDeco("violet/ceiling03", 0, 0, 1f),
			new BorderDeco("violet/ceiling04", 0, 0, 1f)
		}));
		
		decos.get(Direction8.DownRight).put(1, new HashMap<Integer, Set>());
		// A single candidate, so every line with this facing gets the same image.
		decos.get(Direction8.DownRight).get(1).put(0, new Set(1, 1, new BorderDeco[]{
			new BorderDeco("violet/leftOverhang01", 0, 0, 1f),
		}));
		
		decos.get(Direction8.DownLeft).put(1, new HashMap<Integer, Set>());
		decos.get(Direction8.DownLeft).get(1).put(0, new Set(1, 1, new BorderDeco[]{
			new BorderDeco("violet/rightOverhang01", 0, 0, 1f),
		}));
		
		
		// Tileset 2 is registered with empty variation maps in every direction, so create finds no
		// Set and draws nothing for it without a null tileset map.
		decos.get(Direction8.Up).put(2, new HashMap<Integer, Set>());
		decos.get(Direction8.UpLeft).put(2, new HashMap<Integer, Set>());
		decos.get(Direction8.UpRight).put(2, new HashMap<Integer, Set>());
		decos.get(Direction8.Right).put(2, new HashMap<Integer, Set>());
		decos.get(Direction8.Left).put(2, new HashMap<Integer, Set>());
		decos.get(Direction8.Down).put(2, new HashMap<Integer, Set>());
		decos.get(Direction8.DownRight).put(2, new HashMap<Integer, Set>());
		decos.get(Direction8.DownLeft).put(2, new HashMap<Integer, Set>());
		
		
		// Count range shared by every tileset 3 Set below: 4 to 7 decos per line.
		int min = 4;
		int max = 7;
		// Total weight is 3.64, so each stone is picked about 27 percent of the time and
		// crystal2Up about 0.55 percent.
		Set caveStonesUp = new Set(min, max, new BorderDeco[]{
			new BorderDeco("cave/stone01", 3, -2, 1f),
			new BorderDeco("cave/stone02", 3, -2, 1f),
			new BorderDeco("cave/stone03", 3, -2, 1f),
			new BorderDeco("cave/grass1", 0, -1, 0.5f),
			new BorderDeco("cave/crystal1Up", 1, 1, 0.05f),
			new BorderDeco("cave/crystal3Up", 1, 1, 0.05f),
			new BorderDeco("cave/crystal2Up", 2, 2, 0.02f),
			new BorderDeco("cave/crystal4Up", 2, 2, 0.02f)
		});
		
		// Used for variation 1 of tileset 3: the same count range and offsets as the stone sets,
		// without the grass and crystals.
		Set caveUnderwaterUp = new Set(min, max, new BorderDeco[]{
			new BorderDeco("cave/stoneUnderwater01", 3, -2, 1f),
			new BorderDeco("cave/stoneUnderwater02", 3, -2, 1f),
			new BorderDeco("cave/stoneUnderwater03", 3, -2, 1f)
		});
		
		Set caveStonesUpLeft = new Set(min, max, new BorderDeco[]{
			new BorderDeco("cave/stone01", 3, -2, 1f),
			new BorderDeco("cave/stone02", 3, -2, 1f),
			new BorderDeco("cave/stone03", 3, -2, 1f),
			new BorderDeco("cave/grass1", 0, -2, 0.5f),
			new BorderDeco("cave/grass1", 0, -1, 0.5f),
			new BorderDeco("cave/crystal1Up", 1, -1, 0.05f),
			new BorderDeco("cave/crystal3Up", 1, -1, 0.05f),
			new BorderDeco("cave/crystal2Up", 2, 0, 0.02f),
			new BorderDeco("cave/crystal4Up", 2, 0, 0.02f)
		});
		
		Set caveUnderwaterUpLeft = new Set(min, max, new BorderDeco[]{
			new BorderDeco("cave/stoneUnderwater01", 3, -2, 1f),
			new BorderDeco("cave/stoneUnderwater02", 3, -2, 1f),
			new BorderDeco("cave/stoneUnderwater03", 3, -2, 1f)
		});
		
		// Stones here set flipX and use x offset 5 instead of 3. grass1 moves to x offset -2, and
		// the crystals keep the UpLeft offsets.
		Set caveStonesUpRight = new Set(min, max, new BorderDeco[]{
			new BorderDeco("cave/stone01", 5, -1, 1f, true, false),
			new BorderDeco("cave/stone02", 5, -1, 1f, true, false),
			new BorderDeco("cave/stone03", 5, -1, 1f, true, false),
			new BorderDeco("cave/grass1", -2, -2, 0.5f),
			new BorderDeco("cave/crystal1Up", 1, -1, 0.05f),
			new BorderDeco("cave/crystal3Up", 1, -1, 0.05f),
			new BorderDeco("cave/crystal2Up", 2, 0, 0.02f),
			new BorderDeco("cave/crystal4Up", 2, 0, 0.02f)
		});
		
		Set caveUnderwaterUpRight = new Set(min, max, new BorderDeco[]{
			new BorderDeco("cave/stoneUnderwater01", 5, -1, 1f, true, false),
			new BorderDeco("cave/stoneUnderwater02", 5, -1, 1f, true, false),
			new BorderDeco("cave/stoneUnderwater03", 5, -1, 1f, true, false)
		});
		
		Set caveStonesRight = new Set(min, max, new BorderDeco[]{
			new BorderDeco("cave/stone01", 7, 0, 1f, true, false),
			new BorderDeco("cave/stone02", 7, 0, 1f, true, false),
			new BorderDeco("cave/stone03", 7, 0, 1f, true, false)
		});
		
		Set caveUnderwaterRight = new Set(min, max, new BorderDeco[]{
			new BorderDeco("cave/stoneUnderwater01", 7, 0, 1f, true, false),
			new BorderDeco("cave/stoneUnderwater02", 7, 0, 1f, true, false),
			new BorderDeco("cave/stoneUnderwater03", 7, 0, 1f, true, false)
		});
		
		// Stones on this facing flip both axes; vine1 and vine2 are rare extras at weight 0.07
		// each.
		Set caveStonesDownRight = new Set(min, max, new BorderDeco[]{
			new BorderDeco("cave/stone01", 7, 3, 1f, true, true),
			new BorderDeco("cave/stone02", 7, 3, 1f, true, true),
			new BorderDeco("cave/stone03", 7, 3, 1f, true, true),
			new BorderDeco("cave/vine1", 1, 0, 0.07f),
			new BorderDeco("cave/vine2", 1, -2, 0.07f)
		});
		
		Set caveUnderwaterDownRight = new Set(min, max, new BorderDeco[]{
			new BorderDeco("cave/stoneUnderwater01", 7, 3, 1f, true, true),
			new BorderDeco("cave/stoneUnderwater02", 7, 3, 1f, true, true),
			new BorderDeco("cave/stoneUnderwater03", 7, 3, 1f, true, true)
		});
		
		// Ceiling stones set only flipY, with offsets 3 and 3.
		Set caveStonesDown = new Set(min, max, new BorderDeco[]{
			new BorderDeco("cave/stone01", 3, 3, 1f, false, true),
			new BorderDeco("cave/stone02", 3, 3, 1f, false, true),
			new BorderDeco("cave/stone03", 3, 3, 1f, false, true),
			new BorderDeco("cave/vine1", 1, 0, 0.07f),
			new BorderDeco("cave/vine2", 1, -2, 0.07f)
		});
		
		Set caveUnderwaterDown = new Set(min, max, new BorderDeco[]{
			new BorderDeco("cave/stoneUnderwater01", 3, 3, 1f, false, true),
			new BorderDeco("cave/stoneUnderwater02", 3, 3, 1f, false, true),
			new BorderDeco("cave/stoneUnderwater03", 3, 3, 1f, false, true)
		});
		
		Set caveStonesDownLeft = new Set(min, max, new BorderDeco[]{
			new BorderDeco("cave/stone01", 1, 2, 1f, false, true),
			new BorderDeco("cave/stone02", 1, 2, 1f, false, true),
			new BorderDeco("cave/stone03", 1, 2, 1f, false, true),
			new BorderDeco("cave/vine1", 1, 0, 0.07f),
			new BorderDeco("cave/vine2", 1, -2, 0.07f)
		});
		
		Set caveUnderwaterDownLeft = new Set(min, max, new BorderDeco[]{
			new BorderDeco("cave/stoneUnderwater01", 1, 2, 1f, false, true),
			new BorderDeco("cave/stoneUnderwater02", 1, 2, 1f, false, true),
			new BorderDeco("cave/stoneUnderwater03", 1, 2, 1f, false, true)
		});
		
		Set caveStonesLeft = new Set(min, max, new BorderDeco[]{
			new BorderDeco("cave/stone01", 1, 1, 1f),
			new BorderDeco("cave/stone02", 1, 1, 1f),
			new BorderDeco("cave/stone03", 1, 1, 1f)
		});
		
		Set caveUnderwaterLeft = new Set(min, max, new BorderDeco[]{
			new BorderDeco("cave/stoneUnderwater01", 1, 1, 1f),
			new BorderDeco("cave/stoneUnderwater02", 1, 1, 1f),
			new BorderDeco("cave/stoneUnderwater03", 1, 1, 1f)
		});
		
		
		// Each direction gets a tileset 3 map. Variation 0 takes the stone Sets and variation 1
		// the underwater ones, and each of these Set objects is registered under one direction
		// only.
		decos.get(Direction8.Up).put(3, new HashMap<Integer, Set>());
		decos.get(Direction8.UpRight).put(3, new HashMap<Integer, Set>());
		decos.get(Direction8.Right).put(3, new HashMap<Integer, Set>());
		decos.get(Direction8.DownRight).put(3, new HashMap<Integer, Set>());
		decos.get(Direction8.Down).put(3, new HashMap<Integer, Set>());
		decos.get(Direction8.DownLeft).put(3, new HashMap<Integer, Set>());
		decos.get(Direction8.Left).put(3, new HashMap<Integer, Set>());
		decos.get(Direction8.UpLeft).put(3, new HashMap<Integer, Set>());
		
		decos.get(Direction8.Up).get(3).put(0, caveStonesUp);
		decos.get(Direction8.Up).get(3).put(1, caveUnderwaterUp);
		decos.get(Direction8.UpRight).get(3).put(0, caveStonesUpRight);
		decos.get(Direction8.UpRight).get(3).put(1, caveUnderwaterUpRight);
		decos.get(Direction8.Right).get(3).put(0, caveStonesRight);
		decos.get(Direction8.Right).get(3).put(1, caveUnderwaterRight);
		decos.get(Direction8.DownRight).get(3).put(0, caveStonesDownRight);
		decos.get(Direction8.DownRight).get(3).put(1, caveUnderwaterDownRight);
		decos.get(Direction8.Down).get(3).put(0, caveStonesDown);
		decos.get(Direction8.Down).get(3).put(1, caveUnderwaterDown);
		decos.get(Direction8.DownLeft).get(3).put(0, caveStonesDownLeft);
		decos.get(Direction8.DownLeft).get(3).put(1, caveUnderwaterDownLeft);
		decos.get(Direction8.Left).get(3).put(0, caveStonesLeft);
		decos.get(Direction8.Left).get(3).put(1, caveUnderwaterLeft);
		decos.get(Direction8.UpLeft).get(3).put(0, caveStonesUpLeft);
		decos.get(Direction8.UpLeft).get(3).put(1, caveUnderwaterUpLeft);
		
		
		// The caller owns this table and every Pixmap in it.
		return decos;
	}
}
