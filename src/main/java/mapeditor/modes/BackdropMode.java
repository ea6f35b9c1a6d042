/*
 * Paints or erases one of four backdrop layers with an 8-way PolygonMaker. Clicks add vertices and
 * right clicks undo them. Space fills the closed polygon, Del erases it, and keys 1-4 choose the
 * layer. For each touched tile, the callback picks a piece code from the four quadrant samples and
 * the tile's previous value, writes it to the chosen layer, and then the map representation is
 * rebuilt.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import map.Map;

import mapeditor.PolygonMaker;

import utils.Screen;

public class BackdropMode extends MapeditorMode {
	private final Map map;
	/**
	 * The active layer, set to 1-4 by the number keys; the setter chain writes layer 4 for any
	 * value other than 1-3.
	 */
	private int backdropNum = 1;
	private final PolygonMaker pm = new PolygonMaker(true);

	private void act(boolean fill) {
		pm.act(map, new PolygonMaker.IPerTileCallback() {
			@Override
			public void act(boolean bl, boolean br, boolean tr, boolean tl, int x, int y) {
				// Piece codes: 0 is empty, 1 is full, and 2-5 mark partly covered tiles by which
				// diagonal sample pair is split, e.g. bl inside with tr outside.
				int backdrop = 0;
				// read old backdrop
				int oldBackdrop = 0;
				if(backdropNum == 1)
					oldBackdrop = map.tiles[x][y].backdrop1;
				else if(backdropNum == 2)
					oldBackdrop = map.tiles[x][y].backdrop2;
				else if(backdropNum == 3)
					oldBackdrop = map.tiles[x][y].backdrop3;
				else if(backdropNum == 4)
					oldBackdrop = map.tiles[x][y].backdrop4;

				// When filling, a fully covered tile or an already full tile becomes 1. Example: a
				// diagonal edge leaving bl inside and tr outside yields 2.
				if(fill) {
					// decide what kind of backdrop to paint.
					if((bl && br && tr && tl) || (oldBackdrop == 1))
						backdrop = 1;
					else if(!tr && bl)
						backdrop = 2;
					else if(!br && tl)
						backdrop = 3;
					else if(!bl && tr)
						backdrop = 4;
					else if(!tl && br)
						backdrop = 5;

					/* "erase" pairs of misaligned connector pieces. Note that this will trigger when painting some
					 * connectors onto their counterparts, because we read oldBackdrop before state actually changes.
					 */
					if((oldBackdrop == 2 && backdrop == 4) ||
							(oldBackdrop == 3 && backdrop == 5) ||
							(oldBackdrop == 4 && backdrop == 2) ||
							(oldBackdrop == 5 && backdrop == 3))
						backdrop = 1;
				} else {
					// decide what kind of backdrop to paint.
					if((bl && br && tr && tl) || (oldBackdrop == 0))
						backdrop = 0;
					else if(!tr && bl)
						backdrop = 4;
					else if(!br && tl)
						backdrop = 5;
					else if(!bl && tr)
						backdrop = 2;
					else if(!tl && br)
						backdrop = 3;

					// A complementary pair cancels out to empty. Example: erasing over an existing
					// 2 computes 4, which becomes 0.
					if((oldBackdrop == 2 && backdrop == 4) ||
							(oldBackdrop == 3 && backdrop == 5) ||
							(oldBackdrop == 4 && backdrop == 2) ||
							(oldBackdrop == 5 && backdrop == 3))
						backdrop = 0;
				}

				if(backdropNum == 1)
					map.setBackdrop1_(x, y, backdrop);
				else if(backdropNum == 2)
					map.setBackdrop2_(x, y, backdrop);
				else if(backdropNum == 3)
					map.setBackdrop3_(x, y, backdrop);
				else
					map.setBackdrop4_(x, y, backdrop);
			}
		});
		// Rebuilds the map's representation after every call, even when pm.act found no closed
		// polygon.
		map.recreateRepresentation_();
	}

	public BackdropMode(int key, Map map) {
		super("Backdrop", key);
		this.map = map;
		addCommand(Input.Keys.SPACE, new Command() {
			@Override
			public void action() {
				act(true);
			}
		});
		addCommand(Input.Keys.DEL, new Command() {
			@Override
			public void action() {
				act(false);
			}
		});
		addCommand(Input.Keys.NUM_1, new Command() {
			@Override
			public void action() {
				backdropNum = 1;
			}
		});
		addCommand(Input.Keys.NUM_2, new Command() {
			@Override
			public void action() {
				backdropNum = 2;
			}
		});
		addCommand(Input.Keys.NUM_3, new Command() {
			@Override
			public void action() {
				backdropNum = 3;
			}
		});
		addCommand(Input.Keys.NUM_4, new Command() {
			@Override
			public void action() {
				backdropNum = 4;
			}
		});
	}

	@Override
	public void update(float dTime, Camera c) {
		pm.update(c);
	}

	@Override
	public Screen handleClick(Camera c) {
		pm.add();
		return null;
	}

	@Override
	public Screen handleRightClick(Camera camera) {
		pm.remove();
		return null;
	}

	@Override
	public void drawScreenSpace(SpriteBatch sb, Camera camera) {
		super.drawScreenSpace(sb, camera);
		// Shows which backdrop layer is active.
		text(sb, "Num", backdropNum);
	}

	@Override
	public void drawWorldSpace(SpriteBatch sb, Camera camera) {
		pm.draw(sb, camera);
	}
}
