/*
 * An in-game map editor screen that freezes the world simulation and draws the map with an outline
 * and block grid. It routes keyboard and mouse input to one active editing mode at a time. Modes
 * are grouped by hotkey, and releasing a hotkey cycles through the modes that share it. Other key
 * combinations resize or shift the map, scroll the camera, or save the sector. The editor can also
 * switch to a neighbouring sector (saving first) or to a sector picked on the minimap, by
 * returning a LoadingScreen that builds a fresh editor. setup must run before update or input,
 * because it registers the modes and activates the first one.
 */
package mapeditor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;
import entities.factories.WispFactory;
import entities.factories.WispNestFactory;
import entities.factories.WormFactory;
import entities.factories.WormHoleFactory;

import ingame.AbstractIngameScreen;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import map.Block;

import mapeditor.modes.AnimatedEntityMode;
import mapeditor.modes.AreaTriggerMode;
import mapeditor.modes.AttractorMode;
import mapeditor.modes.AutoDecoMode;
import mapeditor.modes.BackdropMode;
import mapeditor.modes.BeamerMode;
import mapeditor.modes.BoulderMode;
import mapeditor.modes.CheckpointMode;
import mapeditor.modes.CloudStripMode;
import mapeditor.modes.ConnectionMode;
import mapeditor.modes.DecoMode;
import mapeditor.modes.DiamondMode;
import mapeditor.modes.DumberMode;
import mapeditor.modes.DummyMode;
import mapeditor.modes.FallingStoneMode;
import mapeditor.modes.GroundMode;
import mapeditor.modes.HandElevatorMode;
import mapeditor.modes.KeyGateMode;
import mapeditor.modes.KeyMode;
import mapeditor.modes.LavaMode;
import mapeditor.modes.LeverMode;
import mapeditor.modes.LocationMode;
import mapeditor.modes.LockedDoorMode;
import mapeditor.modes.ManualGateMode;
import mapeditor.modes.MapeditorMode;
import mapeditor.modes.MineMode;
import mapeditor.modes.MoveMode;
import mapeditor.modes.MovingCloudMode;
import mapeditor.modes.MovingPlatformMode;
import mapeditor.modes.PipeMode;
import mapeditor.modes.PositionMode;
import mapeditor.modes.PressurePlateMode;
import mapeditor.modes.PusherMode;
import mapeditor.modes.RemoveMode;
import mapeditor.modes.RiddleMode;
import mapeditor.modes.RopeMode;
import mapeditor.modes.ScriptTriggerMode;
import mapeditor.modes.SectorChangerMode;
import mapeditor.modes.SectorEntranceMode;
import mapeditor.modes.SectorLeaverMode;
import mapeditor.modes.SignGateMode;
import mapeditor.modes.SignMode;
import mapeditor.modes.SkyElevatorMode;
import mapeditor.modes.SliverGateMode;
import mapeditor.modes.SliverMode;
import mapeditor.modes.SpawnMode;
import mapeditor.modes.SpawnpointMode;
import mapeditor.modes.SpikerMode;
import mapeditor.modes.SpikesMode;
import mapeditor.modes.StomperMode;
import mapeditor.modes.StoneMode;
import mapeditor.modes.TilesetMode;
import mapeditor.modes.TorchMode;
import mapeditor.modes.TransportBoxMode;
import mapeditor.modes.TrapDoorMode;
import mapeditor.modes.VariationMode;
import mapeditor.modes.WaspMode;
import mapeditor.modes.WaterMode;
import mapeditor.modes.WispNestMode;
import mapeditor.modes.WormHoleMode;
import mapeditor.modes.WormMode;

import minimap.InstantTravelMinimap;
import minimap.Minimap;

import music.MusicManager;

import persistence.player.SaveManager;
import persistence.sectors.BGSerializer;
import persistence.sectors.CameraSerializer;
import persistence.sectors.EntitySerializer;
import persistence.sectors.MapSerializer;
import persistence.sectors.SectorSerializer;

import screens.LoadingScreen;

import servicelocator.SL;

import utils.ActionResolver;
import utils.InputUtils;
import utils.Screen;
import utils.ShapeDrawer;

import world.World;
import world.WorldUtils;

public class Mapeditor extends AbstractIngameScreen {

	/**
	 * Maps each key code to its modes in registration order; that order is the cycling order. For
	 * example Keys.W holds WormMode, WormHoleMode, WispNestMode, WaterMode and WaspMode.
	 */
	private final Map<Integer, List<MapeditorMode>> modes = new HashMap<Integer, List<MapeditorMode>>();

	/**
	 * May be null, so every use is null-checked. It is changed only through setActiveMode, which
	 * keeps onLeave and onEnter calls paired.
	 */
	private MapeditorMode activeMode = null;

	private BitmapFont font;

	/**
	 * Non-null while the minimap overlay is open; the minimap then takes all input and
	 * screen-space drawing, and its close callback sets this back to null.
	 */
	private Minimap minimap = null;

	/**
	 * Vector2.set copies the components, so later changes to the caller's vector do not move this
	 * start point, which setup applies to the camera.
	 */
	private final Vector2 startPosition = new Vector2();

	public Mapeditor(World.SectorData sd, Vector2 position, ActionResolver ar, SpriteBatch sb) {
		super(ar, sd, sb);
		this.startPosition.set(position);
	}

	/**
	 * Creates the list for a key on first use; modes sharing a key are appended, so a later
	 * registration comes later in that key's cycle.
	 */
	private void add(MapeditorMode m) {
		int key = m.getKey();
		if (!this.modes.containsKey(key))
			this.modes.put(key, new LinkedList<MapeditorMode>());
		this.modes.get(key).add(m);
	}

	@Override
	public void setup() {
		super.setup();
		MusicManager.unload();
		SaveManager.reload();

		camera.setCenter(new Vector2(this.startPosition), true);

		// Registration order decides which mode a hotkey selects first: the first mode added for a
		// key is picked whenever the active mode is not in that key's list.
		this.add(new GroundMode(Keys.G, map));
		// Spawn and worm modes receive a callback that runs this editor's save, letting them
		// persist the whole sector on demand.
		this.add(new SpawnMode("Spawn", Keys.Q, ar, sd, map, new SpawnMode.ISaveCallback() {
			@Override
			public void save() {
				Mapeditor.this.save();
			}
		}));
		this.add(new WormMode("Spawn worm", Keys.W, ar, sd, map, new WormMode.ISaveCallback() {
			@Override
			public void save() {
				Mapeditor.this.save();
			}
		}));
		this.add(new LocationMode(Keys.L));
		this.add(new DecoMode(Keys.D, map));
		this.add(new StoneMode(Keys.S, map));
		this.add(new BackdropMode(Keys.B, map));
		this.add(new TransportBoxMode(Keys.T));
		this.add(new RemoveMode());
		this.add(new PressurePlateMode(Keys.P));
		this.add(new MineMode(Keys.M));
		this.add(new WormHoleMode(new WormHoleFactory(new WormFactory(map)), Keys.W));
		this.add(new WispNestMode(new WispNestFactory(new WispFactory()), Keys.W));
		this.add(new LockedDoorMode(Keys.L));
		this.add(new AreaTriggerMode("Area Trigger", Keys.A));
		this.add(new TilesetMode(Keys.T, map));
		this.add(new ScriptTriggerMode("Script Trigger", Keys.S));
		this.add(new MovingPlatformMode(Keys.M));
		this.add(new ConnectionMode(Keys.C));
		this.add(new AttractorMode("Attractor", Keys.A));
		this.add(new AnimatedEntityMode(Keys.A));
		this.add(new SpawnpointMode(Keys.S));
		this.add(new SectorChangerMode(Keys.S));
		this.add(new HandElevatorMode(Keys.H));
		this.add(new CheckpointMode(Keys.C));
		this.add(new FallingStoneMode(Keys.F));
		this.add(new ManualGateMode(Keys.M));
		this.add(new DummyMode(Keys.D));
		this.add(new DumberMode(Keys.D));
		this.add(new VariationMode(Keys.V, map));
		this.add(new LeverMode(Keys.L));
		this.add(new WaterMode(Keys.W));
		this.add(new MoveMode(Keys.M, map));
		this.add(new DiamondMode(Keys.D));
		this.add(new BoulderMode(Keys.B));
		this.add(new RopeMode(Keys.R));
		this.add(new SpikesMode(Keys.S));
		this.add(new PusherMode(Keys.P));
		this.add(new TorchMode(Keys.T));
		this.add(new SpikerMode(Keys.S));
		this.add(new BeamerMode(Keys.B));
		this.add(new PipeMode(Keys.P));
		this.add(new SectorLeaverMode(Keys.S));
		this.add(new SectorEntranceMode(Keys.S));
		this.add(new SkyElevatorMode(Keys.S));
		this.add(new MovingCloudMode(Keys.M, map));
		this.add(new CloudStripMode(Keys.C, bgm, map));
		this.add(new KeyMode(Keys.K));
		this.add(new SignGateMode(Keys.G));
		this.add(new AutoDecoMode(Keys.A, map));
		this.add(new PositionMode(Keys.P));
		this.add(new RiddleMode(Keys.R));
		this.add(new SignMode(Keys.S));
		this.add(new KeyGateMode(Keys.K));
		this.add(new WaspMode(Keys.W));
		this.add(new TrapDoorMode(Keys.T));
		this.add(new StomperMode(Keys.T));
		this.add(new LavaMode(Keys.L));
		this.add(new SliverGateMode(Keys.V));
		this.add(new SliverMode(Keys.V));

		// The G list starts with GroundMode (SignGateMode is added later under the same key), so
		// the editor always opens in ground mode.
		this.setActiveMode(this.modes.get(Keys.G).get(0));
	}

	@Override
	public Screen update(float dTime) {
		// world and entities stay frozen while editing
		super.update(0);
		SL.get(EntityManager.class).update(0);
		// Unlike the frozen world, the camera still receives the real frame time, so scrolling and
		// movement keep working.
		this.camera.update(dTime, dTime, false);

		if (this.activeMode != null)
			this.activeMode.update(dTime, this.camera);
		return this;
	}

	@Override
	protected void drawWorldSpace(SpriteBatch sb, float dTime) {
		super.drawWorldSpace(sb, dTime);

		// The green box outlines the full map in pixels. The blue loops start at 1 and draw a line
		// every 8 * Block.SIZE pixels, so no divider is drawn on the left or bottom edge.
		ShapeDrawer.begin(this.camera.getCombinedMatrix(), sb, ShapeRenderer.ShapeType.Line, Color.GREEN);
		ShapeDrawer.box(0, 0, 0, this.map.getPixelWidth(), this.map.getPixelHeight(), 0);
		ShapeDrawer.end(sb);
		ShapeDrawer.begin(this.camera.getCombinedMatrix(), sb, ShapeRenderer.ShapeType.Line, Color.BLUE);
		for (int i = 1; i < this.map.getBlockWidth(); i++) {
			ShapeDrawer.line(i * 8 * Block.SIZE, 0, i * 8 * Block.SIZE, this.map.getPixelHeight());
		}
		for (int i = 1; i < this.map.getBlockHeight(); i++) {
			ShapeDrawer.line(0, i * 8 * Block.SIZE, this.map.getPixelWidth(), i * 8 * Block.SIZE);
		}
		ShapeDrawer.end(sb);

		if (this.activeMode != null)
			this.activeMode.drawWorldSpace(sb, this.camera);
	}

	@Override
	protected void drawScreenSpace(SpriteBatch sb, float dTime) {
		super.drawScreenSpace(sb, dTime);

		// While the minimap is open it replaces the mode overlay and the info text entirely.
		if (this.minimap == null) {
			if (this.activeMode != null)
				this.activeMode.drawScreenSpace(sb, this.camera);
			// Created lazily on the first draw and disposed in cleanup.
			if (this.font == null)
				this.font = new BitmapFont();

			float textX = 500;
			float textY = 20;
			this.font.draw(sb, new StringBuilder("filename: ").append(this.sd.getFoldername()).toString(),
					-Gdx.graphics.getWidth() / 2 + 10 + textX, Gdx.graphics.getHeight() / 2 - 10 - textY);
			textY += 20;
			this.font.draw(sb, new StringBuilder("actual size (in Blocks): ").append(this.map.getBlockWidth()).append(" x ")
					.append(this.map.getBlockHeight()).toString(), -Gdx.graphics.getWidth() / 2 + 10 + textX,
					Gdx.graphics.getHeight() / 2 - 10 - textY);
		} else
			this.minimap.draw(sb);
	}

	/**
	 * Builds one serializer each for the tiles, entity data, camera attractors and pushers, and
	 * the backdrop, all keyed by the sector folder name; SectorSerializer then writes them as one
	 * sector.
	 */
	private void save() {
		MapSerializer ms = new MapSerializer(this.sd.getFoldername(), this.map, this.ar.createXMLWriter());
		EntitySerializer es = new EntitySerializer(this.sd.getFoldername(), SL.get(EntityManager.class).extractData());
		CameraSerializer cs = new CameraSerializer(this.sd.getFoldername(), this.camera.getAttractors_(), this.camera.getPushers_());
		BGSerializer bs = new BGSerializer(this.sd.getFoldername(), this.bgm.getBG());
		SectorSerializer ls = new SectorSerializer(es, ms, cs, bs);
		ls.serialize();
	}

	/**
	 * These flags remember that a button was held in an earlier frame, so a click is handled once
	 * on release. The left button additionally gets handlePress on every frame it is held.
	 */
	private boolean mPressed = false;
	private boolean mPressedRight = false;

	/**
	 * Set by the sector-switch paths. Once it is non-null, input returns it instead of this,
	 * handing control to the loading screen.
	 */
	private Screen changeTo = null;

	@Override
	public Screen input() {
		try {
			super.input();
			// Runs after super.input, so the cursor is left free for editing whatever the base
			// class does with it.
			Gdx.input.setCursorCatched(false);
			if (this.minimap != null)
				this.minimap.input();
			else {

				// TAB opens the travel minimap. Clicking a sector queues a loading screen whose
				// new editor starts at the centre of that sector: half of w * Block.SIZE and half
				// of h * Block.SIZE.
				if (InputUtils.isKeyReleased(Keys.TAB)) {
					this.minimap = new InstantTravelMinimap(this.sd, new Minimap.ICloseCallback() {
						@Override
						public void onClose() {
							Mapeditor.this.minimap = null;
						}
					}, new InstantTravelMinimap.IClickSectorCallback() {
						@Override
						public void onClick(World.SectorData sd) {
							Mapeditor.this.changeTo = new LoadingScreen(new LoadingScreen.LoadCallback() {
								@Override
								public Screen load(SpriteBatch sb) {
									return new Mapeditor(sd, new Vector2((sd.w * Block.SIZE) / 2,
											(sd.h * Block.SIZE) / 2), Mapeditor.this.ar, sb);
								}
							}, Mapeditor.this.ar);
						}
					});
				}

				if (this.activeMode != null)
					this.activeMode.handleKeys(this.camera);

				if (this.activeMode != null)
					this.activeMode.handleKeys(this.camera);

				// Because these branches form one else-if chain, a left-button release is only
				// handled on a frame when neither button is held. A Screen returned by the mode's
				// click handler is returned at once.
				if (Gdx.input.isButtonPressed(0)) {
					this.mPressed = true;
					if (this.activeMode != null)
						this.activeMode.handlePress(this.camera);
				} else if (Gdx.input.isButtonPressed(1))
					this.mPressedRight = true;
				else if (!Gdx.input.isButtonPressed(0) && this.mPressed) {
					Screen s = null;
					if (this.activeMode != null)
						s = this.activeMode.handleClick(this.camera);
					if (s != null)
						return s;
					this.mPressed = false;
				} else if (!Gdx.input.isButtonPressed(1) && this.mPressedRight) {
					Screen s = null;
					if (this.activeMode != null)
						s = this.activeMode.handleRightClick(this.camera);
					if (s != null)
						return s;
					this.mPressedRight = false;
				}

				// While Left Ctrl and S are both held, the else branch saves on every such frame,
				// and all the other key handling below is skipped.
				if (!Gdx.input.isKeyPressed(Keys.S) || !Gdx.input.isKeyPressed(Keys.CONTROL_LEFT)) {
					// Left Alt with an arrow release grows or shrinks the map. The camera region
					// is then reset to span from (0, height) to (width, 0), so its bounds follow
					// the new size.
					if (Gdx.input.isKeyPressed(Keys.ALT_LEFT)) {
						if (InputUtils.isKeyReleased(Keys.RIGHT)) {
							this.map.increaseWidth_();
							this.camera.setRegion(new Vector2(0, this.map.getHeight()), new Vector2(this.map.getWidth(), 0));
						} else if (InputUtils.isKeyReleased(Keys.LEFT)) {
							this.map.decreaseWidth_();
							this.camera.setRegion(new Vector2(0, this.map.getHeight()), new Vector2(this.map.getWidth(), 0));
						} else if (InputUtils.isKeyReleased(Keys.UP)) {
							this.map.increaseHeight_();
							this.camera.setRegion(new Vector2(0, this.map.getHeight()), new Vector2(this.map.getWidth(), 0));
						} else if (InputUtils.isKeyReleased(Keys.DOWN)) {
							this.map.decreaseHeight_();
							this.camera.setRegion(new Vector2(0, this.map.getHeight()), new Vector2(this.map.getWidth(), 0));
						}
					} else if (Gdx.input.isKeyPressed(Keys.SHIFT_LEFT)) {
						// Left Shift with an arrow release shifts the tiles, all entities and the
						// camera by the same step, so the view stays on the same content.
						if (InputUtils.isKeyReleased(Keys.RIGHT)) {
							this.map.moveRight_();
							SL.get(EntityManager.class).move_(1, 0);
							this.camera.move_(1, 0);
						} else if (InputUtils.isKeyReleased(Keys.LEFT)) {
							this.map.moveLeft_();
							SL.get(EntityManager.class).move_(-1, 0);
							this.camera.move_(-1, 0);
						} else if (InputUtils.isKeyReleased(Keys.UP)) {
							this.map.moveUp_();
							SL.get(EntityManager.class).move_(0, 1);
							this.camera.move_(0, 1);
						} else if (InputUtils.isKeyReleased(Keys.DOWN)) {
							this.map.moveDown_();
							SL.get(EntityManager.class).move_(0, -1);
							this.camera.move_(0, -1);
						}
					} else if (Gdx.input.isKeyPressed(Keys.ALT_RIGHT)) {
						// Right Alt computes the world-grid cell under the screen centre as the
						// sector origin plus the world coordinate divided by Block.SIZE. For
						// example, sd.x = 3 with a centre at x = 2.5 * Block.SIZE gives curX = 5.
						int curX = this.sd.x
								+ (int) (this.camera.getScreenLocationInWorldCoords(Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight() / 2).x / Block.SIZE);
						int curY = this.sd.y
								+ (int) (this.camera.getScreenLocationInWorldCoords(Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight() / 2).y / Block.SIZE);
						int toX = curX;
						int toY = curY;
						if (InputUtils.isKeyReleased(Keys.RIGHT))
							toX++;
						else if (InputUtils.isKeyReleased(Keys.LEFT))
							toX--;
						else if (InputUtils.isKeyReleased(Keys.UP))
							toY++;
						else if (InputUtils.isKeyReleased(Keys.DOWN))
							toY--;
						// The current sector is saved before leaving. If the target cell has no
						// sector, an empty one is created and the world regenerated, so that
						// getSectorData can find it.
						if (toX != curX || toY != curY) {
							this.save();
							if (!World.sectorExists(toX, toY)) {
								WorldUtils.createEmptySector(toX, toY, this.ar);
								World.generate(this.ar);
							}
							final World.SectorData newSd = World.getSectorData(toX, toY);

							// Expresses the camera position relative to the new sector's origin.
							// With sd.x = 3, newSd.x = 4 and a camera x of 80, newX = 3 *
							// Block.SIZE + 10 - 4 * Block.SIZE = 10 - Block.SIZE.
							final float newX = this.sd.x * Block.SIZE + this.camera.getPosition().x / 8 - newSd.x * Block.SIZE;
							final float newY = this.sd.y * Block.SIZE + this.camera.getPosition().y / 8 - newSd.y * Block.SIZE;
							this.changeTo = new LoadingScreen(new LoadingScreen.LoadCallback() {
								@Override
								public Screen load(SpriteBatch sb) {
									return new Mapeditor(newSd, new Vector2(newX, newY), Mapeditor.this.ar, sb);
								}
							}, this.ar);
						}
					} else if (!(this.activeMode instanceof MoveMode) || !((MoveMode) this.activeMode).isActive()) {
						float moveSpeed = 1f;

						if (Gdx.input.isKeyPressed(Keys.UP))
							this.camera.move_(0, moveSpeed);
						if (Gdx.input.isKeyPressed(Keys.DOWN))
							this.camera.move_(0, -moveSpeed);
						if (Gdx.input.isKeyPressed(Keys.LEFT))
							this.camera.move_(-moveSpeed, 0);
						if (Gdx.input.isKeyPressed(Keys.RIGHT))
							this.camera.move_(moveSpeed, 0);
					}

					// Releasing a hotkey selects the mode after the active one in that key's list.
					// If the active mode is last, or not in the list, the first is chosen. With W:
					// WormMode leads to WormHoleMode, WaspMode wraps to WormMode, and GroundMode
					// picks WormMode.
					for (Map.Entry<Integer, List<MapeditorMode>> e : this.modes.entrySet())
						if (InputUtils.isKeyReleased(e.getKey()) && !e.getValue().isEmpty()) {
							boolean found = false;
							boolean set = false;
							for (MapeditorMode mm : e.getValue()) {
								if (found) {
									this.setActiveMode(mm);
									set = true;
									break;
								}
								if (this.activeMode == mm)
									found = true;
							}
							if ((found && !set) || !found)
								this.setActiveMode(e.getValue().get(0));
						}
				} else
					this.save();
			}
			// Returns this unless a sector switch queued another screen.
			if (this.changeTo == null)
				return this;
			return this.changeTo;
		} catch (RuntimeException e) {
			e.printStackTrace();
			return this;
		}
	}

	/**
	 * Calls onLeave on the old mode before the swap and onEnter on the new one after it. Passing
	 * null leaves no mode active.
	 */
	private void setActiveMode(MapeditorMode n) {
		if (this.activeMode != null)
			this.activeMode.onLeave();
		this.activeMode = n;
		if (this.activeMode != null)
			this.activeMode.onEnter();
	}

	@Override
	public void cleanup() {
		// The font is only disposed if drawScreenSpace ever created it.
		super.cleanup();
		if (this.font != null)
			this.font.dispose();
	}

	@Override
	public void onPause() {
	}

	@Override
	public void resize(int width, int height) {
		// Forwards the new window size to the camera so its projection matches the window.
		this.camera.resize(width, height);
	}

	@Override
	public void onResume() {
	}
}
