/*
 * Turns a Map's tile grid into two grids of pre-rendered image blocks and draws the blocks the
 * camera can see: a back layer for backdrops and a front layer for solid ground. The constructor
 * loads every tileset, backdrop and stone image up front. load allocates one Block per Block.SIZE
 * by Block.SIZE tiles in each layer, paints them from those images when
 * Debug.SAVE_AND_RECREATE_BLOCKS is set, and registers grass and cloud particles. finish must
 * follow load; after it, drawBack and drawFront render the visible part. unload disposes the
 * blocks so load can build them again, and dispose also frees the images.
 */
package map;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import particles.ParticleManager;

import servicelocator.SL;

import utils.Debug;
import utils.Direction4;
import utils.FileUtils;
import utils.MathUtils;
import utils.ParticleUtils;

import world.World;

public class MapRepresentation
{
	/**
	 * Source of the tile grid and of the sector position used for block coordinates; tiles are
	 * indexed [x][y], with j + 1 treated as the tile above.
	 */
	private final Map gameMap;
	
	/**
	 * Block grids indexed [blockX][blockY], each block covering Block.SIZE by Block.SIZE tiles;
	 * both stay null until the first load.
	 */
	private Block[][] frontLayer;
	private Block[][] backLayer;
	
	/**
	 * One value per tile from Math.round(Math.random() * 100), so 0 to 100 inclusive, fixed for
	 * the life of this object.
	 */
	private final int[][] randomOffset;
	
	/**
	 * Set by load and cleared by unload, so repeated load calls build the blocks only once and
	 * repeated unload calls dispose them only once.
	 */
	private boolean isLoaded = false;
	
	/**
	 * The outer index is a tile's tileset value and the inner index its variation. load falls back
	 * to entry 0 on either level when a value is past the end; for example, tileset 1 with
	 * variation 3 uses the single violet image.
	 */
	private final ArrayList<List<Pixmap>> tilesets = new ArrayList<>();
	/**
	 * One array per backdrop layer, indexed by a tile's tileset value (0 to 3). A null slot means
	 * that tileset has no image for the layer, and load skips it; layer 1 has no null slots
	 * because load draws it for every tile.
	 */
	private final Pixmap[] backdrops1 = new Pixmap[4];
	private final Pixmap[] backdrops2 = new Pixmap[4];
	private final Pixmap[] backdrops3 = new Pixmap[4];
	private final Pixmap[] backdrops4 = new Pixmap[4];
	
	/**
	 * Sheet of 8x8 stone images whose top row load samples at x offsets that are multiples of 8.
	 */
	private final Pixmap stones;
	
	public MapRepresentation(Map map)
	{
		gameMap = map;
		
		// Sized from column 0's height; like the rest of this class, it takes every column of
		// map.tiles to be that long.
		randomOffset = new int[map.tiles.length][map.tiles[0].length];
		
		for (int i=0;i<map.tiles.length;++i)
			for (int j=0;j<map.tiles[0].length;++j)
				randomOffset[i][j] = (int)Math.round(Math.random() * 100);
				
		// Lists are added in order so that the list index equals the tileset number: 0 green with
		// six variations, 1 violet, 2 cloud, 3 cave with two.
		tilesets.add(Arrays.asList(new Pixmap[]{
				new Pixmap(FileUtils.internal("map/green.png")),				
				new Pixmap(FileUtils.internal("map/greenDire.png")),
				new Pixmap(FileUtils.internal("map/greenSemiDark.png")),
				new Pixmap(FileUtils.internal("map/greenDark.png")),
				new Pixmap(FileUtils.internal("map/greenUnderwater.png")),
				new Pixmap(FileUtils.internal("map/greenPlain.png"))}));
		
		tilesets.add(Arrays.asList(new Pixmap[]{
				new Pixmap(FileUtils.internal("map/violet.png"))}));
				
		tilesets.add(Arrays.asList(new Pixmap[]{
				new Pixmap(FileUtils.internal("map/cloudNormal.png"))}));	
				
		tilesets.add(Arrays.asList(new Pixmap[]{
				new Pixmap(FileUtils.internal("map/cave.png")),
				new Pixmap(FileUtils.internal("map/caveUnderwater.png"))}));					
				
		backdrops1[0] = new Pixmap(FileUtils.internal("backdrops/green1.png"));
		backdrops1[1] = new Pixmap(FileUtils.internal("backdrops/violet1.png"));
		backdrops1[2] = new Pixmap(FileUtils.internal("backdrops/cloud1.png"));
		backdrops1[3] = new Pixmap(FileUtils.internal("backdrops/cave1.png"));
		
		backdrops2[0] = new Pixmap(FileUtils.internal("backdrops/green2.png"));
		backdrops2[1] = new Pixmap(FileUtils.internal("backdrops/violet2.png"));
		backdrops2[2] = null;
		backdrops2[3] = null;
		
		backdrops3[0] = new Pixmap(FileUtils.internal("backdrops/green3.png"));
		backdrops3[1] = new Pixmap(FileUtils.internal("backdrops/violet2.png"));
		backdrops3[2] = null;
		backdrops3[3] = null;
		
		backdrops4[0] = new Pixmap(FileUtils.internal("backdrops/green4.png"));
		backdrops4[1] = new Pixmap(FileUtils.internal("backdrops/violet2.png"));
		backdrops4[2] = null;
		backdrops4[3] = null;
		
		stones = new Pixmap(FileUtils.internal("map/stones.png"));
	}
	
	/**
	 * Draws only the blocks that overlap the camera view. Each view edge lies half the screen size
	 * divided by the zoom factor from the camera position; dividing by 8 and Block.SIZE turns it
	 * into a block index clamped to the grid. For example, camera x 1000, width 800 and zoom 2
	 * give left = 1000 - 400 / 2 = 800, so the first block is 800 / 8 / Block.SIZE.
	 */
	private void draw(SpriteBatch sb, Camera c, Block[][] layer)
	{
		// getWidth() / 2 is integer division before the float division by the zoom factor, so an
		// odd width drops half a pixel.
		float left   =  c.getPosition().x - Gdx.graphics.getWidth()  / 2 / c.getZoomfactor();
		float right  =  c.getPosition().x + Gdx.graphics.getWidth()  / 2 / c.getZoomfactor() + 1; // One unit of extra margin on the right
		
		// The cast truncates, which for the non-negative values left after max acts as floor; a
		// view starting left of the map therefore begins at block 0.
		int ax = (int)Math.max(0,  left  / 1.0f / 8.0f / Block.SIZE);
		int bx = (int)Math.min((int)Math.ceil(gameMap.tiles.length / (float) Block.SIZE) - 1, right / 1.0f / 8.0f / Block.SIZE);
		
		float bottom =  c.getPosition().y - Gdx.graphics.getHeight() / 2 / c.getZoomfactor();
		float top    =  c.getPosition().y + Gdx.graphics.getHeight() / 2 / c.getZoomfactor();
		
		int ay = (int)Math.max(0, bottom / 1.0f / 8.0f / Block.SIZE);
		int by = (int)Math.min((int)Math.ceil(gameMap.tiles[0].length / (float) Block.SIZE) - 1, top / 1.0f / 8.0f / Block.SIZE);
		
		for (int i=ax;i<=bx;++i)
		{
			for (int j=ay;j<=by;++j)
			{
				// Each block is drawn at its world origin, Block.SIZE tiles of 8 units each per
				// block step.
				int px = i * 1 * Block.SIZE * 8;
				int py = j * 1 * Block.SIZE * 8;
				
				layer[i][j].draw(sb, px, py);
			}
		}
	}
	
	/**
	 * drawFront and drawBack need load to have run first, since the layers are null until then.
	 */
	public void drawFront(SpriteBatch sb, Camera c)
	{
		draw(sb, c, frontLayer);
	}
	
	public void drawBack(SpriteBatch sb, Camera c)
	{
		draw(sb, c, backLayer);
	}
	
	/**
	 * Returns the tileset row for a solid tile at (i, j). Shape 1 builds a 4-bit mask from the
	 * sides needing an edge (up 1, right 2, down 4, left 8), giving 0 to 15. Shapes 2 to 5 each
	 * check only two sides and start at 20, 24, 28 and 32. Rows 16 to 19 are left for the inner
	 * corners load draws. For example, a full tile open above and to the left gives 1 + 8 = 9, and
	 * shape 4 open only above gives 29.
	 */
	private int calculateTileIndex(int i, int j, int solid, int ts, boolean tilesetChangeIsEdge)
	{
		if (solid == 1)
		{
			int index = 0;
			
			// The tileset comparison reads neighbours without range checks, so tilesetChangeIsEdge
			// may be true only for tiles off the map border. load always passes false, and the
			// short-circuit then skips those reads.
			if (gameMap.requiresEdge(i, j, Direction4.Up, Map.EdgeType.Solid) || (tilesetChangeIsEdge && gameMap.tiles[i][j+1].tileset != ts))
				index += 1;
			if (gameMap.requiresEdge(i, j, Direction4.Right, Map.EdgeType.Solid) || (tilesetChangeIsEdge && gameMap.tiles[i+1][j].tileset != ts))
				index += 2;
			if (gameMap.requiresEdge(i, j, Direction4.Down, Map.EdgeType.Solid) || (tilesetChangeIsEdge && gameMap.tiles[i][j-1].tileset != ts))
				index += 4;
			if (gameMap.requiresEdge(i, j, Direction4.Left, Map.EdgeType.Solid) || (tilesetChangeIsEdge && gameMap.tiles[i-1][j].tileset != ts))
				index += 8;
				
			return index;
		}
		else if (solid == 2)
		{
			int index = 20;
			
			if (gameMap.requiresEdge(i, j, Direction4.Down, Map.EdgeType.Solid) || (tilesetChangeIsEdge && gameMap.tiles[i][j-1].tileset != ts))
				index += 1;
			if (gameMap.requiresEdge(i, j, Direction4.Left, Map.EdgeType.Solid) || (tilesetChangeIsEdge && gameMap.tiles[i-1][j].tileset != ts))
				index += 2;
			
			return index;
		}
		else if (solid == 3)
		{
			int index = 24;
			
			if (gameMap.requiresEdge(i, j, Direction4.Up, Map.EdgeType.Solid) || (tilesetChangeIsEdge && gameMap.tiles[i][j+1].tileset != ts))
				index += 1;
			if (gameMap.requiresEdge(i, j, Direction4.Left, Map.EdgeType.Solid) || (tilesetChangeIsEdge && gameMap.tiles[i-1][j].tileset != ts))
				index += 2;
			
			return index;
		}
		else if (solid == 4)
		{
			int index = 28;
			
			if (gameMap.requiresEdge(i, j, Direction4.Up, Map.EdgeType.Solid) || (tilesetChangeIsEdge && gameMap.tiles[i][j+1].tileset != ts))
				index += 1;
			if (gameMap.requiresEdge(i, j, Direction4.Right, Map.EdgeType.Solid) || (tilesetChangeIsEdge && gameMap.tiles[i+1][j].tileset != ts))
				index += 2;
			
			return index;
		}
		else if (solid == 5)
		{
			int index = 32;
			
			if (gameMap.requiresEdge(i, j, Direction4.Right, Map.EdgeType.Solid) || (tilesetChangeIsEdge && gameMap.tiles[i+1][j].tileset != ts))
				index += 1;
			if (gameMap.requiresEdge(i, j, Direction4.Down, Map.EdgeType.Solid) || (tilesetChangeIsEdge && gameMap.tiles[i][j-1].tileset != ts))
				index += 2;

			return index;
		}
		
		// Any other shape value, including 0, is not a solid tile; with assertions disabled the
		// caller gets -1.
		assert false;
		return -1;
	}
	
	/**
	 * Bounds checks that let calculateBackdropIndex compare backdrop tilesets only with neighbours
	 * that exist.
	 */
	private boolean inRangeX(int x)
	{
		if (x >= 0 && x < gameMap.tiles.length)
			return true;
		return false;
	}
	
	private boolean inRangeY(int y)
	{
		if (y >= 0 && y < gameMap.tiles[0].length)
			return true;
		return false;
	}
	
	/**
	 * Returns the tileset row for backdrop layer forBackdrop at (i, j), with the same row scheme
	 * as calculateTileIndex but using backdrop edges. When the requested layer's shape is 0, it
	 * takes another layer's shape: layer 1 tries 3, then 2, then 4; layer 2 tries 3, then 4; layer
	 * 3 tries 4; any other value uses layer 4. For example, backdrop1 0, backdrop2 3 and backdrop3
	 * 0 give shape 3 for layer 1. A shape outside 1 to 5 returns -1.
	 */
	private int calculateBackdropIndex(int i, int j, int forBackdrop, int backdrop1, int backdrop2, int backdrop3, int backdrop4, int backdropTS)
	{
		int backdrop = 0; // backdrop shape to calculate the edge index for
		
		if (forBackdrop == 1)
		{
			if (backdrop1 == 0 && backdrop3 != 0)
				backdrop = backdrop3;
			else if (backdrop1 == 0 && backdrop2 != 0)
				backdrop = backdrop2;
			else if (backdrop1 == 0 && backdrop4 != 0)
				backdrop = backdrop4;
			else
				backdrop = backdrop1;
		}
		else if (forBackdrop == 2)
		{
			if (backdrop2 == 0 && backdrop3 != 0)
				backdrop = backdrop3;
			else if (backdrop2 == 0 && backdrop4 != 0)
				backdrop = backdrop4;
			else
				backdrop = backdrop2;
		}
		else if (forBackdrop == 3)
		{
			if (backdrop3 == 0 && backdrop4 != 0)
				backdrop = backdrop4;
			else
				backdrop = backdrop3;
		}
		else
			backdrop = backdrop4;
		
		if (backdrop == 1)
		{
			int index = 0;
			
			// Unlike calculateTileIndex, a change of backdropTileset always counts as an edge
			// here; a neighbour off the map counts as no change.
			if (gameMap.requiresEdge(i, j, Direction4.Up, Map.EdgeType.Backdrop) || (inRangeY(j+1) && (gameMap.tiles[i][j+1].backdropTileset != backdropTS)))
				index += 1;
			if (gameMap.requiresEdge(i, j, Direction4.Right, Map.EdgeType.Backdrop) || (inRangeX(i+1) && (gameMap.tiles[i+1][j].backdropTileset != backdropTS)))
				index += 2;
			if (gameMap.requiresEdge(i, j, Direction4.Down, Map.EdgeType.Backdrop) || (inRangeY(j-1) && (gameMap.tiles[i][j-1].backdropTileset != backdropTS)))
				index += 4;
			if (gameMap.requiresEdge(i, j, Direction4.Left, Map.EdgeType.Backdrop) || (inRangeX(i-1) && (gameMap.tiles[i-1][j].backdropTileset != backdropTS)))
				index += 8;
				
			return index;
		}
		else if (backdrop == 2)
		{
			int index = 20;
			
			if (gameMap.requiresEdge(i, j, Direction4.Down, Map.EdgeType.Backdrop) || (inRangeY(j-1) && (gameMap.tiles[i][j-1].backdropTileset != backdropTS)))
				index += 1;
			if (gameMap.requiresEdge(i, j, Direction4.Left, Map.EdgeType.Backdrop) || (inRangeX(i-1) && (gameMap.tiles[i-1][j].backdropTileset != backdropTS)))
				index += 2;
			
			return index;
		}
		else if (backdrop == 3)
		{
			int index = 24;
			
			if (gameMap.requiresEdge(i, j, Direction4.Up, Map.EdgeType.Backdrop) || (inRangeY(j+1) && (gameMap.tiles[i][j+1].backdropTileset != backdropTS)))
				index += 1;
			if (gameMap.requiresEdge(i, j, Direction4.Left, Map.EdgeType.Backdrop) || (inRangeX(i-1) && (gameMap.tiles[i-1][j].backdropTileset != backdropTS)))
				index += 2;
			
			return index;
		}
		else if (backdrop == 4)
		{
			int index = 28;
			
			if (gameMap.requiresEdge(i, j, Direction4.Up, Map.EdgeType.Backdrop) || (inRangeY(j+1) && (gameMap.tiles[i][j+1].backdropTileset != backdropTS)))
				index += 1;
			if (gameMap.requiresEdge(i, j, Direction4.Right, Map.EdgeType.Backdrop) || (inRangeX(i+1) && (gameMap.tiles[i+1][j].backdropTileset != backdropTS)))
				index += 2;
			
			return index;
		}
		else if (backdrop == 5)
		{
			int index = 32;
			
			if (gameMap.requiresEdge(i, j, Direction4.Right, Map.EdgeType.Backdrop) || (inRangeX(i+1) && (gameMap.tiles[i+1][j].backdropTileset != backdropTS)))
				index += 1;
			if (gameMap.requiresEdge(i, j, Direction4.Down, Map.EdgeType.Backdrop) || (inRangeY(j-1) && (gameMap.tiles[i][j-1].backdropTileset != backdropTS)))
				index += 2;

			return index;
		}
		else
			return -1;	
	}
	
	/**
	 * Builds the blocks once, returning true when it did and false when already loaded. Blocks get
	 * global coordinates: the sector origin plus the local index. Only with
	 * Debug.SAVE_AND_RECREATE_BLOCKS are they painted here. The passes run in a fixed order, so
	 * each draws into blocks already holding the earlier ones: four backdrop layers, backdrop
	 * decorations, solid tiles with inner corners, inside and border decorations, then stones.
	 * Particles are added in either mode.
	 */
	public boolean load(SpriteBatch sb)
	{
		if (!isLoaded)
		{
			isLoaded = true;
			
			// Rounded up so tiles past the last full multiple of Block.SIZE still get a block;
			// draw and finish use the same formula, so their loops match these arrays.
			int numBlocksX = (int)Math.ceil(gameMap.tiles.length / (float) Block.SIZE);
			int numBlocksY = (int)Math.ceil(gameMap.tiles[0].length / (float) Block.SIZE);
			
			frontLayer = new Block[numBlocksX][numBlocksY];
			backLayer = new Block[numBlocksX][numBlocksY];
			
			World.SectorData sd = gameMap.sd;
			
			for (int i=0;i<numBlocksX;++i)
			{
				for (int j=0;j<numBlocksY;++j)
				{
					int bx = sd.x + i;
					int by = sd.y + j;
					
					// The first argument is true only when blocks are not being recreated and a
					// file already exists for this block and layer.
					frontLayer[i][j] = new Block(!Debug.SAVE_AND_RECREATE_BLOCKS && Block.blockExistsAsFile(bx, by, "front"), bx, by, "front");
					backLayer[i][j]  = new Block(!Debug.SAVE_AND_RECREATE_BLOCKS && Block.blockExistsAsFile(bx, by, "back"),  bx, by, "back");
				}
			}
			
			if (Debug.SAVE_AND_RECREATE_BLOCKS)
			{
				// Create backdrops
				for (int i=0;i<gameMap.tiles.length;++i)
				{
					for (int j=0;j<gameMap.tiles[0].length;++j)
					{
						// Tile (i, j) falls into block (i / Block.SIZE, j / Block.SIZE) at local
						// cell (i % Block.SIZE, j % Block.SIZE).
						int bX = i / Block.SIZE;
						int bY = j / Block.SIZE;
						
						if (bX < numBlocksX && bY < numBlocksY)
						{
							// Layer 1 is drawn for every tile, whatever its backdrop1 value. The
							// image is picked by the tile's tileset, which must therefore be 0 to
							// 3, while backdropTileset only drives the edge checks.
							int ts = gameMap.tiles[i][j].backdropTileset;
							int index = calculateBackdropIndex(i, j, 1, gameMap.tiles[i][j].backdrop1, gameMap.tiles[i][j].backdrop2, gameMap.tiles[i][j].backdrop3, gameMap.tiles[i][j].backdrop4, ts);
							drawTile(sb, backLayer[bX][bY], i % Block.SIZE, j % Block.SIZE, index, backdrops1[gameMap.tiles[i][j].tileset]);	
						}
						
						if (bX < numBlocksX && bY < numBlocksY)
						{
							// Layers 2 to 4 are drawn only when the tile has a nonzero shape for
							// that layer and its tileset has an image for it.
							if (gameMap.tiles[i][j].backdrop2 != 0 && backdrops2[gameMap.tiles[i][j].tileset] != null)
							{
								int ts = gameMap.tiles[i][j].backdropTileset;
								int index = calculateBackdropIndex(i, j, 2, gameMap.tiles[i][j].backdrop1, gameMap.tiles[i][j].backdrop2, gameMap.tiles[i][j].backdrop3, gameMap.tiles[i][j].backdrop4, ts);
								drawTile(sb, backLayer[bX][bY], i % Block.SIZE, j % Block.SIZE, index, backdrops2[gameMap.tiles[i][j].tileset]);	
							}
						}
						
						if (bX < numBlocksX && bY < numBlocksY)
						{
							if (gameMap.tiles[i][j].backdrop3 != 0 && backdrops3[gameMap.tiles[i][j].tileset] != null)
							{
								int ts = gameMap.tiles[i][j].backdropTileset;
								int index = calculateBackdropIndex(i, j, 3, gameMap.tiles[i][j].backdrop1, gameMap.tiles[i][j].backdrop2, gameMap.tiles[i][j].backdrop3, gameMap.tiles[i][j].backdrop4, ts);
								drawTile(sb, backLayer[bX][bY], i % Block.SIZE, j % Block.SIZE, index, backdrops3[gameMap.tiles[i][j].tileset]);	
							}
						}
						
						if (bX < numBlocksX && bY < numBlocksY)
						{
							if (gameMap.tiles[i][j].backdrop4 != 0 && backdrops4[gameMap.tiles[i][j].tileset] != null)
							{
								int ts = gameMap.tiles[i][j].backdropTileset;
								int index = calculateBackdropIndex(i, j, 4, gameMap.tiles[i][j].backdrop1, gameMap.tiles[i][j].backdrop2, gameMap.tiles[i][j].backdrop3, gameMap.tiles[i][j].backdrop4, ts);
								drawTile(sb, backLayer[bX][bY], i % Block.SIZE, j % Block.SIZE, index, backdrops4[gameMap.tiles[i][j].tileset]);	
							}
						}
					}
				}
				
				BackdropDecos.create(numBlocksX, numBlocksY, gameMap, backLayer);
			
				// Create front
				for (int i=0;i<gameMap.tiles.length;++i)
				{
					for (int j=0;j<gameMap.tiles[0].length;++j)
					{				
						int bX = i / Block.SIZE;
						int bY = j / Block.SIZE;
						
						if (bX < numBlocksX && bY < numBlocksY)
						{
							if (gameMap.tiles[i][j].solid != 0)
							{
								int ts = gameMap.tiles[i][j].tileset;
								int variation = gameMap.tiles[i][j].variation;
								
								// Always false here, so borders between solid tiles of different
								// tilesets get no edge, and calculateTileIndex never reads past
								// the map.
								boolean tilesetChangeIsEdge = false;
								
								int index = calculateTileIndex(i, j, gameMap.tiles[i][j].solid, ts, tilesetChangeIsEdge);
								
								// Out-of-range tileset or variation values fall back to the first
								// tileset and its first image instead of failing.
								List<Pixmap> tileset = tilesets.get(0);
								if (ts < tilesets.size())
									tileset = tilesets.get(ts);
								
								Pixmap tilePixmap = tileset.get(0);
								if (variation < tileset.size())
									tilePixmap = tileset.get(variation);	
								
								// After the base tile, up to four inner-corner rows (16 to 19) are
								// drawn over the same cell with the same image. isCornerFilled is
								// used here with corners 0 upper right, 1 lower right, 2 lower
								// left and 3 upper left. A corner row is drawn when this tile and
								// both side neighbours fill their shared point but the diagonal
								// tile does not; the range checks keep all three neighbours on the
								// map.
								drawTile(sb, frontLayer[bX][bY], i % Block.SIZE, j % Block.SIZE, index, tilePixmap);
								
								// Corners
								if (i < gameMap.tiles.length-1 && j < gameMap.tiles[0].length-1) // Upper Right
									if (gameMap.isCornerFilled(gameMap.tiles[i][j].solid, 0) && gameMap.isCornerFilled(gameMap.tiles[i+1][j].solid, 3) && gameMap.isCornerFilled(gameMap.tiles[i][j+1].solid, 1) && !gameMap.isCornerFilled(gameMap.tiles[i+1][j+1].solid, 2))
									{
										// Upper-right case: this tile and its right and upper
										// neighbours fill the shared point, and the upper-right
										// diagonal does not.
										index = 16;
										drawTile(sb, frontLayer[bX][bY], i % Block.SIZE, j % Block.SIZE, index, tilePixmap);
									}
									
								if (i < gameMap.tiles.length-1 && j > 0) // Lower Right
									if (gameMap.isCornerFilled(gameMap.tiles[i][j].solid, 1) && gameMap.isCornerFilled(gameMap.tiles[i+1][j].solid, 2) && gameMap.isCornerFilled(gameMap.tiles[i][j-1].solid, 0) && !gameMap.isCornerFilled(gameMap.tiles[i+1][j-1].solid, 3))
									{
										index = 17;
										drawTile(sb, frontLayer[bX][bY], i % Block.SIZE, j % Block.SIZE, index, tilePixmap);
									}
									
								if (i > 0 && j > 0) // Lower Left
									if (gameMap.isCornerFilled(gameMap.tiles[i][j].solid, 2) && gameMap.isCornerFilled(gameMap.tiles[i-1][j].solid, 1) && gameMap.isCornerFilled(gameMap.tiles[i][j-1].solid, 3) && !gameMap.isCornerFilled(gameMap.tiles[i-1][j-1].solid, 0))
									{
										index = 18;
										drawTile(sb, frontLayer[bX][bY], i % Block.SIZE, j % Block.SIZE, index, tilePixmap);
									}
									
								if (i > 0 && j < gameMap.tiles[0].length-1) // Upper Left
									if (gameMap.isCornerFilled(gameMap.tiles[i][j].solid, 3) && gameMap.isCornerFilled(gameMap.tiles[i-1][j].solid, 0) && gameMap.isCornerFilled(gameMap.tiles[i][j+1].solid, 2) && !gameMap.isCornerFilled(gameMap.tiles[i-1][j+1].solid, 1))
									{
										index = 19;
										drawTile(sb, frontLayer[bX][bY], i % Block.SIZE, j % Block.SIZE, index, tilePixmap);
									}
							}
						}
					}				
				}
				
				// The front decorations run after all solid tiles and before the stones, so they
				// draw over the tiles and under the stones.
				InsideDecos.create(numBlocksX, numBlocksY, gameMap, frontLayer);
				BorderDecos.create(numBlocksX, numBlocksY, gameMap, frontLayer);
				
				// Draw stones
				for (int i=0;i<gameMap.tiles.length;++i)
				{
					for (int j=0;j<gameMap.tiles[0].length;++j)
					{				
						int bX = i / Block.SIZE;
						int bY = j / Block.SIZE;
						
						if (bX < numBlocksX && bY < numBlocksY)
						{
							if (gameMap.tiles[i][j].stone == 1)
							{
								// The window spans maskSize + 1 = 31 tiles each way, from i - 15
								// to i + 15, so 961 tiles are counted.
								int maskSize = 30;
								int numNonStoneNeighbors = 0;
								
								for (int k=i - maskSize / 2;k<i + maskSize / 2 + 1;++k)
								{
									for (int l=j - maskSize / 2;l<j + maskSize / 2 + 1;++l)
									{
										// Positions past the map are clamped to the border, so
										// tiles near the edge count border tiles more than once
										// instead of reading outside the array.
										int x = Math.max(0, Math.min(gameMap.tiles.length-1, k));
										int y = Math.max(0, Math.min(gameMap.tiles[0].length-1, l));
										
										if (gameMap.tiles[x][y].stone != 1)
											numNonStoneNeighbors++;
									}
								}
								
								// Maps the stone share of the window to a count of 1 to 4: a share
								// of one half or less becomes 0 after the second step and yields
								// one stone, and a full window yields 4. For example, 100
								// non-stone tiles give 1 - 100/961 ≈ 0.896, then (0.896 - 0.5) * 2
								// ≈ 0.792, and floor(3 * 0.792) = 2, so 3 stones.
								float ratio = Math.max(0,  1 - numNonStoneNeighbors / (float)((maskSize+1) * (maskSize+1)));
								
								ratio = Math.max(0, (ratio - 0.5f) * 2);
								
								int count = 1 + (int)Math.floor(3 * ratio);
								for (int c=0;c<count;++c)
								{
									int srcX = MathUtils.randomInteger(0, 7) * 8;
									int srcY = 0;
									
									// Map pixel positions are shifted by bX and bY times
									// (SIZE_PIXEL - 8), and y is flipped against SIZE_PIXEL; the +
									// 8 puts j at the tile's top edge. randomInteger(-7, 7)
									// scatters each stone around its tile.
									int px = i * 8 - bX * (Block.SIZE_PIXEL - 8) + MathUtils.randomInteger(-7, 7);
									int py = Block.SIZE_PIXEL - (j * 8 + 8 - bY * (Block.SIZE_PIXEL - 8)) + MathUtils.randomInteger(-7, 7);
									
									frontLayer[bX][bY].drawTo(stones, px, py, srcX, srcY, 8, 8);
								}
							}
						}
					}
				}
			}
			
			// Add particles
			for (int i=1;i<gameMap.tiles.length-1;i++)
			{
				// The loops skip the outermost row and column of tiles so all four neighbours read
				// below exist. Particle positions are in tile units, e.g. (i + 0.5, j + 1) is the
				// middle of the tile's top side.
				for (int j=1;j<gameMap.tiles[0].length-1;j++)
				{
					Tile t = gameMap.tiles[i][j];
					Tile upper = gameMap.tiles[i][j+1];
					Tile lower = gameMap.tiles[i][j-1];
					Tile right = gameMap.tiles[i+1][j];
					Tile left  = gameMap.tiles[i-1][j];
					
					// Grass is added only on green tiles of variation 0 or 2, on a full tile or
					// slopes 2 and 5, and only when the tile above is empty.
					if (t.tileset == 0 && (t.variation == 0 || t.variation == 2)) // Green normal
					{
						if (t.solid == 1 && upper.solid == 0) // Wall
							SL.get(ParticleManager.class).add("grass1", i + 0.5f, j + 1.f, true);
						else if (t.solid == 2 && upper.solid == 0) // Up right
							SL.get(ParticleManager.class).add("grass1", i + 0.5f, j + 1.f, true);
						else if (t.solid == 5 && upper.solid == 0) // Up left
							SL.get(ParticleManager.class).add("grass1", i + 0.5f, j + 1.f, true);
					}
					else if (t.tileset == 2) // Cloud normal
					{
						// A full cloud tile gets at most one effect, on the first open side in the
						// order up, down, right, left, rotated by π, -π/2 or π/2 for the last
						// three. Slopes 2 to 5 each get one effect at the centre whatever their
						// neighbours, rotated by -π/4 and a further -π/2 per shape number.
						if (t.solid == 1 && upper.solid == 0) // Wall
							SL.get(ParticleManager.class).add("cloud1", i + 0.5f, j + 1.f, true);
						else if (t.solid == 1 && lower.solid == 0) // Wall
						{							
							ParticleEffect pe = SL.get(ParticleManager.class).add("cloud1", i + 0.5f, j, true);
							ParticleUtils.rotate(pe, (float)Math.PI);
						}
						else if (t.solid == 1 && right.solid == 0) // Wall
						{							
							ParticleEffect pe = SL.get(ParticleManager.class).add("cloud1", i + 1f, j + 0.5f, true);
							ParticleUtils.rotate(pe, (float)-Math.PI / 2);
						}
						else if (t.solid == 1 && left.solid == 0) // Wall
						{
							ParticleEffect pe = SL.get(ParticleManager.class).add("cloud1", i, j + 0.5f, true);
							ParticleUtils.rotate(pe, (float)Math.PI / 2);
						}
						else if (t.solid == 2) // Up right
						{							
							ParticleEffect pe = SL.get(ParticleManager.class).add("cloud1", i + 0.5f, j + 0.5f, true);
							ParticleUtils.rotate(pe, (float)-Math.PI / 4);
						}
						else if (t.solid == 3) // Down right
						{							
							ParticleEffect pe = SL.get(ParticleManager.class).add("cloud1", i + 0.5f, j + 0.5f, true);
							ParticleUtils.rotate(pe, (float)(-3 * Math.PI / 4));
						}
						else if (t.solid == 4) // Down left
						{							
							ParticleEffect pe = SL.get(ParticleManager.class).add("cloud1", i + 0.5f, j + 0.5f, true);
							ParticleUtils.rotate(pe, (float)(-5 * Math.PI / 4));
						}
						else if (t.solid == 5) // Up left
						{							
							ParticleEffect pe = SL.get(ParticleManager.class).add("cloud1", i + 0.5f, j + 0.5f, true);
							ParticleUtils.rotate(pe, (float)(-7 * Math.PI / 4));
						}
					}
				}
			}
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Must follow load, as it walks the grids load allocates. In SAVE_AND_RECREATE_BLOCKS mode it
	 * first saves each block that has no file yet, or every block when OVERWRITE_BLOCKS is set.
	 * Saving runs before the blocks are finished.
	 */
	public void finish() 
	{
		assert isLoaded;
		
		int numBlocksX = (int)Math.ceil(gameMap.tiles.length / (float) Block.SIZE);
		int numBlocksY = (int)Math.ceil(gameMap.tiles[0].length / (float) Block.SIZE);
		
		// Save blocks
		if (Debug.SAVE_AND_RECREATE_BLOCKS)
		{
			for (int i=0;i<numBlocksX;++i)
			{
				for (int j=0;j<numBlocksY;++j)
				{
					if (!frontLayer[i][j].existsAsFile() || Debug.OVERWRITE_BLOCKS)
						frontLayer[i][j].save_();
					
					if (!backLayer[i][j].existsAsFile() || Debug.OVERWRITE_BLOCKS)
						backLayer[i][j].save_();
				}
			}
		}
		
		// Finish blocks
		for (int i=0;i<numBlocksX;++i)
		{
			for (int j=0;j<numBlocksY;++j)
			{
				frontLayer[i][j].finish();
				backLayer[i][j].finish();
			}
		}
	}

	/**
	 * Disposes every block but keeps the images, so load can build the blocks again. Both layers
	 * were allocated with the same dimensions, so frontLayer's bounds also cover backLayer.
	 */
	public void unload()
	{
		if (isLoaded)
		{
			isLoaded = false;
			
			for (int i=0;i<frontLayer.length;++i)
			{
				for (int j=0;j<frontLayer[0].length;++j)
				{
					frontLayer[i][j].dispose();
					backLayer[i][j].dispose();
				}
			}
		}
	}
	
	/** Unloads the blocks and releases the images they are drawn from; the representation is not loaded again. */
	public void dispose()
	{
		unload();
		
		for (List<Pixmap> tileset : tilesets)
			for (Pixmap p : tileset)
				p.dispose();
		
		// Slots 2 and 3 of backdrops2 to backdrops4 are never filled, hence the null check.
		for (Pixmap[] backdrops : new Pixmap[][]{backdrops1, backdrops2, backdrops3, backdrops4})
			for (Pixmap p : backdrops)
				if (p != null)
					p.dispose();
		
		stones.dispose();
	}
	
	/**
	 * Copies the 12x12 source cell for row index into the block at local tile (x, y). Source rows
	 * are stacked 12 pixels apart after a 6-pixel offset. The destination y is flipped because
	 * tile rows count up from the block's bottom while pixmap rows count down. For example, index
	 * 9 reads from y = 6 + 108 = 114, and tile (3, 0) lands at x = 22, y = SIZE_PIXEL - 10.
	 */
	private void drawTile(SpriteBatch sb, Block to, int x, int y, int index, Pixmap tileset)
	{
		// Source tiles are 12x12 and overlap their neighbours by 2 pixels
		int px = x * 1 * 8 - 2;
		int py = Block.SIZE_PIXEL - y * 1 * 8 - 12 + 2;
		
		int srcX = 6;
		int srcY = 6 + index * 12;
		
		to.drawTo(tileset, px, py, srcX, srcY, 12, 12);
	}
	
	/**
	 * Deletes the contents of the directory at Debug.ABSOLUTE_BLOCKS_PATH; with preserveTree set
	 * to true, libGDX removes the files but keeps the subdirectories.
	 */
	public void clearBlocks_()
	{
		FileHandle fh = Gdx.files.absolute(Debug.ABSOLUTE_BLOCKS_PATH);
		fh.emptyDirectory(true);
	}
}
