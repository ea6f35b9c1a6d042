/*
 * Space destroys every Deco entity and repopulates the whole map. For each tile, populate collects
 * the Possibility entries whose requirements match the tile's ground type, tileset and variation,
 * plus any required run of equal ground. It then decides at random whether to place one, picks one
 * weighted by relativePossibility, and has DecoRepo build data for it. The EntityAssembler then
 * adds that data to the level.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.Entity;
import entities.EntityManager;
import entities.deco.Deco;
import entities.deco.DecoRepo;
import entities.factories.EntityAssembler;

import java.util.ArrayList;
import java.util.List;

import map.Map;

import rail.RailCart;

import servicelocator.SL;

import utils.ArrayUtils;
import utils.MathUtils;

/**
 * This mode will fill the level with foliage, trying to adhere to realistic criteria like:
 * Grass and i.e. bushes should be directly on the ground, standing on something else is not realistic.
 */
public class AutoDecoMode extends MapeditorMode {
	/**
	 * A tile qualifies if its ground type is in gts, its tileset equals tileset and its variation
	 * is in variations. range > 0 also requires matching ground up to range-1 tiles away on both
	 * sides.
	 */
	private class Requirements {
		public final RailCart.GroundType[] gts;
		public final int range;
		public final int tileset;
		public final Integer[] variations;

		public Requirements(RailCart.GroundType[] gts, int range, int tileset, Integer[] variations) {
			this.gts = gts;
			this.range = range;
			this.tileset = tileset;
			this.variations = variations;
		}
	}

	/**
	 * type is the deco kind handed to DecoRepo.createRandomData; relativePossibility is its weight
	 * in the pick.
	 */
	private class Possibility {
		public final Requirements req;
		public final float relativePossibility;
		public final int type;

		public Possibility(Requirements req, float relativePossibility, int type) {
			this.req = req;
			this.relativePossibility = relativePossibility;
			this.type = type;
		}
	}

	private final List<Possibility> possibilities = new ArrayList<>();

	public AutoDecoMode(int key, Map map) {
		super("Automatic Deco",key);
		addCommand(Input.Keys.SPACE, new Command() {
			@Override
			public void action() {
				//first remove all existing deco
				List<Entity<?>> entities = SL.get(EntityManager.class).getAll_();
				// Only Deco instances are destroyed; other entities stay.
				for(Entity<?> e : entities)
					if(e instanceof Deco)
						SL.get(EntityManager.class).destroy_(e);
				//and now populate with new deco
				populate(map);
			}
		});

		// Types 0 and 1 need Even ground only. Type 2 also accepts slopes, but needs range 2, so
		// the neighbours on both sides must share the tile's ground type.
		possibilities.add(new Possibility(
				new Requirements(new RailCart.GroundType[] {RailCart.GroundType.Even}, 0, 0, new Integer[]{0, 2}),
				1, 0));
		possibilities.add(new Possibility(
				new Requirements(new RailCart.GroundType[] {RailCart.GroundType.Even}, 0, 0, new Integer[]{0, 2}),
				1, 1));
		possibilities.add(new Possibility(
				new Requirements(new RailCart.GroundType[] {RailCart.GroundType.Even,
						RailCart.GroundType.LeftSlope, RailCart.GroundType.RightSlope},
					2, 0, new Integer[]{0, 2}),
				1, 2));
	}

	private void populate(Map map) {
		for(int i = 0; i < map.getWidth(); i++)
			for(int j = 0; j < map.getHeight(); j++) {
				RailCart.GroundType gt = RailCart.GroundType.None;
				gt = map.getGroundType(i, j);
				int ts = map.getTileset_(i, j);
				int variation = map.getVariation_(i, j);
				List<Possibility> possibles = new ArrayList<>();
				possibilityLoop:
				for (Possibility p : possibilities) {
					if(ArrayUtils.contains(p.req.gts, gt) && p.req.tileset == ts &&
						ArrayUtils.contains(p.req.variations, variation)) {
						if(p.req.range > 0) {
							int dx = 1;
							// The run follows the surface: Even stays on the same row, LeftSlope
							// steps y by -1 and RightSlope by +1 per tile to the right. Example,
							// range 2 on Even at (5,3): r=0 checks (5,3) and r=1 checks (6,3) and
							// (4,3).
							int dy = gt == RailCart.GroundType.Even? 0: gt == RailCart.GroundType.LeftSlope? -1: 1;
							for(int r = 0; r < p.req.range; r++) {
								int xr = i + dx*r;
								int yr = j + dy*r;
								int xl = i - dx*r;
								int yl = j - dy*r;
								if(map.getGroundType(xr, yr) != gt ||
									map.getGroundType(xl, yl) != gt)
									continue possibilityLoop;
							}
						}
						possibles.add(p);
					}
				}
				if(!possibles.isEmpty()) {
					float addedProb = 0;
					// The mean weight of the candidates is compared against
					// MathUtils.randomFloat(2) to decide whether this tile gets any deco. With
					// every weight at 1, the mean is 1.
					float numProb = possibles.size();
					List<Float> relProb = new ArrayList<>();
					for (Possibility p1 : possibles) {
						relProb.add(p1.relativePossibility);
						addedProb += p1.relativePossibility;
					}
					if(addedProb/numProb > MathUtils.randomFloat(2)) {
						Possibility picked = MathUtils.randomElement(possibles, relProb.toArray(new Float[0]));
						// The deco sits at the horizontal tile centre: at y j+1 on Even ground and
						// j+0.5 on slopes.
						float y = gt == RailCart.GroundType.Even? j+1.0f: j+0.5f;
						Entity.EntityData ed = DecoRepo.createRandomData(picked.type, new Vector2(i+0.5f, y), map);
						SL.get(EntityAssembler.class).assemble(ed);
					}
				}
			}
	}

	@Override
	public void drawScreenSpace(SpriteBatch sb, Camera camera) {
		super.drawScreenSpace(sb, camera);
	}
}
