/*
 * Registry of decoration kinds that on first use counts how many numbered textures each kind has.
 * It then builds entity data for a kind and a variant index, either given or picked at random. For
 * walking critters it also reads the ground slope from the map tile under the position.
 */
package entities.deco;

import com.badlogic.gdx.math.Vector2;

import entities.Entity;

import java.util.ArrayList;

import map.Map;

import rail.RailCart;

import utils.MathUtils;
import utils.TextureLoader;

public class DecoRepo {
	private static final ArrayList<String> types = new ArrayList<String>();
	private static final ArrayList<Integer> amounts = new ArrayList<Integer>();
	/**
	 * Every public method calls setup first, so both lists are filled once, lazily, and stay in
	 * step by position.
	 */
	private static boolean isSetup = false;
	
	private static void setup() {
		if (!isSetup) {
			types.add("flower");
			types.add("stone");
			types.add("walkingCritter");

			// count the consecutively numbered textures of each type
			for (String t : types) {
				int n = 0;
				// Counting stops at the first missing number: if flower1 and flower2 load but
				// flower3 does not, the flower count is 2.
				while (TextureLoader.loadPacked("entities", t + (n + 1)) != null) 
					n++;
				amounts.add(n);
			}
			isSetup = true;	
		}
	}
	
	public static int getNumTypes() {
		setup();
		return types.size();	
	}

	public static int getNum(int type) {
		setup();
		return amounts.get(type);
	}

	public static String getType(int t) {
		setup();
		return types.get(t);
	}
	
	public static Entity.EntityData createRandomData(int type, Vector2 position, Map map) {
		setup();
		int index = MathUtils.randomInteger(amounts.get(type) - 1);
		return createData(type, index, position, map);
	}
	
	public static Entity.EntityData createData(int type, int index, Vector2 position, Map map) {
		setup();
		// Type 0 builds a flower and type 1 a stone; every other type index falls through to a
		// walking critter.
		if (type == 0) 
			return new Flower.FlowerData(position, index, 0); 
		if (type == 1) 
			return new Stone.StoneData(position, index, 0); 
		else {
			RailCart.GroundType gt = RailCart.GroundType.Even;
			// Samples the tile slightly right of and below the position; solid code 2 gives a left
			// slope, 5 a right slope, any other value even ground.
			int solid = map.getSolid_((int)(position.x + 0.25f), (int)(position.y - 0.25f));
			if (solid == 2)
				gt = RailCart.GroundType.LeftSlope;
			else if (solid == 5)
				gt = RailCart.GroundType.RightSlope;
			
			return new WalkingCritter.WalkingCritterData(position, index, 0, gt);
		}
	}
	
	

}
