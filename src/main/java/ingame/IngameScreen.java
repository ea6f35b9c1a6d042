/*
 * Builds the playable screen for a sector around a spawned hero, or a wisp or worm created
 * together with the hero, and gives that entity player control and camera focus. SpawnData
 * subclasses describe where to appear; extractSpawnInfo turns each kind into a SpawnpointManager
 * query. Hero callbacks, scripts and minimaps never switch screens directly; they set toChange or
 * toRespawn, and update then starts a black fade and a timer and, once it finishes, returns a
 * LoadingScreen that builds a fresh IngameScreen. Opening a minimap pauses game time and the
 * update body; closing it resumes both.
 */
package ingame;

import camera.ICenterOfAttention;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import control.Control;
import control.IControllable;

import darkness.Darkness;

import entities.Beamer;
import entities.Highlighter;
import entities.Soul;
import entities.Wisp;
import entities.Worm;
import entities.factories.HeroFactory;
import entities.factories.WispFactory;
import entities.factories.WormFactory;
import entities.hero.Hero;
import entities.hero.HeroStateLeaveBeamer;
import entities.spawn.ISectorLeaver;
import entities.spawn.SpawnInfo;
import entities.spawn.SpawnpointManager;

import hud.HUD;

import map.Block;

import mapeditor.Mapeditor;

import minimap.Minimap;
import minimap.TargetBeamerMinimap;
import minimap.ViewMinimap;

import particles.ParticleManager;

import persistence.player.SaveManager;

import screens.LoadingScreen;

import script.IScriptable;
import script.ScriptManager;
import script.ScriptObject;
import script.objects.ChangeSectorSO;

import servicelocator.SL;

import utils.ActionResolver;
import utils.Animator;
import utils.Constants;
import utils.Debug;
import utils.DrawUtils;
import utils.InputUtils;
import utils.Screen;
import utils.Timer;

import world.World;
import world.WorldUtils;

public class IngameScreen extends AbstractIngameScreen {
  /**
   * as() picks which body to spawn; it is Hero unless PositionSpawnData overrides it.
   */
  public static abstract class SpawnData {
    public enum As { Hero, Worm, Wisp };

    public As as() { return As.Hero; }
  }
  //for worm/hero
  private SectorChangeSpawnData toChange = null;
  //for worm/hero
  private SpawnData toRespawn = null;

  /**
   * Last controlled entity seen by update, so the time scale is changed only when control
   * switches.
   */
  private IControllable oldE = null; //bit of a hack, rethink?
  private boolean gamePaused = false;
  private HUD hud;
  private Minimap minimap;

  /**
   * Makes method tracing start at most once, after the first frame drawn.
   */
  private boolean MTStarted = false;

  /**
   * Each timer is fed real frame time in update only while its matching request field is set.
   */
  private final Timer toChangeTimer = new Timer(0.5f);
  private final Timer toRespawnTimer = new Timer(2f);

  /**
   * Respawns at a stored spawnpoint by its ID.
   */
  public static class RespawnData extends SpawnData {
    private final long spawnpointID;
    public RespawnData(long spawnpointID) {
      this.spawnpointID = spawnpointID;
    }
  }

  public static class DefaultSpawnData extends SpawnData {

  }

  /**
   * Spawns near a given local position, as any of the three bodies.
   */
  public static class PositionSpawnData extends SpawnData {
    private final Vector2 atPos = new Vector2();
    private final As as;

    public PositionSpawnData(Vector2 atPos, As as) {
      this.atPos.set(atPos);
      this.as = as;
    }

    @Override
    public As as() { return as; }
  }

  /**
   * Base for spawn data that also names the target sector, read by update when it builds the next
   * screen.
   */
  public static abstract class SectorChangeSpawnData extends SpawnData {
    private final World.SectorData toSector;

    public SectorChangeSpawnData(World.SectorData toSector) {
      this.toSector = toSector;
    }
  }

  public static class BeamSpawnData extends SectorChangeSpawnData {
    public BeamSpawnData(World.SectorData toSector) {
      super(toSector);
    }
  }

  public static class SectorChangeScriptedSpawnData extends SectorChangeSpawnData {
    public SectorChangeScriptedSpawnData(World.SectorData toSector) {
      super(toSector);
    }
  }

  /**
   * Carries the global position the hero left from, turned into a local position in the new
   * sector.
   */
  public static class SectorChangeIngameSpawnData extends SectorChangeSpawnData {
    private final Vector2 fromGlobalPos = new Vector2();
    public SectorChangeIngameSpawnData(World.SectorData toSector, Vector2 fromGlobalPos) {
      super(toSector);
      this.fromGlobalPos.set(fromGlobalPos);
    }
  }

  public IngameScreen(ActionResolver ar, final World.SectorData sd, SpawnData spawnData, final SpriteBatch sb, boolean loadInitialScript, boolean quickSpawn) {
    // By the time the base constructor returns, map, services and scriptables exist, so spawning
    // can query SpawnpointManager.
    super(ar, sd, sb);

    assert spawnData != null;

    SpawnInfo spi = extractSpawnInfo(spawnData);
    //spi should never be null at this point, there has to be at least one hero spawnpoint or a beamer

    IControllable e = null;

    // A hero is always created first; for Wisp or Worm spawns it is passed into the factory and
    // the created body becomes the controlled entity.
    e = createHero(spi);

    if (spawnData.as() == SpawnData.As.Wisp) {
      WispFactory wf = new WispFactory();
      e = wf.create((Hero)e, new Wisp.WispData(spi.position));
    } else if (spawnData.as() == SpawnData.As.Worm) {
      WormFactory wf = new WormFactory(map);
      e = wf.create((Hero)e, new Worm.WormData(spi.position, 0f));
    }

    SL.get(Control.class).setControl(e);
    // Opening the view minimap pauses game time; its close callback unpauses and drops the minimap
    // so drawing and input skip it again.
    SL.get(Control.class).setMapCallback(new Control.IMinimapCallback() {
      @Override
      public void onOpen() {
        if (sd.y < 99) {
          pauseGame();
          minimap = new ViewMinimap(sd, new Minimap.ICloseCallback() {
            @Override
            public void onClose() {
              unpauseGame();
              minimap = null;
            }
          });
        }
      }
    });

    // The camera follows whatever entity ends up controlled, which may be the wisp or worm rather
    // than the hero.
    camera.setCenter((ICenterOfAttention)e, true);

    SL.get(ScriptManager.class).addScriptable(new IScriptable() {
      @Override
      public void actOn(ScriptObject so) {
        if (so instanceof ChangeSectorSO) {
          ChangeSectorSO csso = (ChangeSectorSO) so;
          // A scripted change always lands at the target sector's default spawnpoint.
          toChange = new SectorChangeScriptedSpawnData( World.getSectorData(csso.toX, csso.toY));
        }
      }
    });

    Highlighter.globalEnabled = true;

    // The map's initial script runs only when the map has one and the caller asked for it;
    // otherwise a black curtain fade plays unless quickSpawn is set.
    if (!map.initialScript.isEmpty() && loadInitialScript) {
      SL.get(ScriptManager.class).setScript(map.initialScript);
    } else if (!quickSpawn) {
      curtain.setFade(1f, Color.BLACK, false);
    }

    if (this.map.dark) {
      SL.get(Darkness.class).enable(true);
    }

    // The sector is recorded as visited and saved on every construction, including respawns.
    SaveManager.addVisitedSector(sd.x, sd.y);
    SaveManager.save();
  }

  /**
   * Returns null when no branch matches the subclass.
   */
  private SpawnInfo extractSpawnInfo(SpawnData spawnData) {
    SpawnInfo spi = null;

    if (spawnData instanceof DefaultSpawnData) {
      spi = SL.get(SpawnpointManager.class).spawnAtDefault();
    } else if (spawnData instanceof PositionSpawnData) {
      spi = SL.get(SpawnpointManager.class).spawnAt(((PositionSpawnData) spawnData).atPos);
    } else if (spawnData instanceof SectorChangeIngameSpawnData) {
      SectorChangeIngameSpawnData scsd = (SectorChangeIngameSpawnData) spawnData;
      Vector2 fromGlobalPos = scsd.fromGlobalPos;
      // Subtracting the sector's origin gives a local position: sector (2, 3) with global point
      // (2*S+5, 3*S+7), S being Block.SIZE, yields (5, 7).
      Vector2 localPos = new Vector2(fromGlobalPos.x - sd.x*Block.SIZE, fromGlobalPos.y - sd.y*Block.SIZE);
      spi = SL.get(SpawnpointManager.class).spawnAtNearest(localPos);
      // Falls back to position (1, 1) when no spawnpoint is near.
      if (spi == null) {
        spi = SL.get(SpawnpointManager.class).spawnAt(new Vector2(1,1));
      }
    } else if (spawnData instanceof SectorChangeScriptedSpawnData) {
      spi = SL.get(SpawnpointManager.class).spawnAtDefault();
    } else if (spawnData instanceof RespawnData) {
      long spawnpointID = ((RespawnData) spawnData).spawnpointID;
      spi = SL.get(SpawnpointManager.class).spawnAt(spawnpointID);
    } else if (spawnData instanceof BeamSpawnData) {
      spi = SL.get(SpawnpointManager.class).spawnAtBeamer();
    }
    return spi;
  }

  private IControllable createHero(SpawnInfo spi) {
    HeroFactory hf = new HeroFactory();

    final Hero e = hf.create(new Hero.HeroData(spi.position, spi.facingRight, 1), new Hero.IChangeSectorCB() {
      @Override
      public void change(ISectorLeaver from) {
        //TODO: this is broken, need to know in which state the player is to create a correct spawnData
        //note edge case between two sectors, should use from.getLeavePosition to determine to which sector
        float fromGlobalX = sd.x*Block.SIZE + Math.max(1, Math.min(sd.w*Block.SIZE-1, from.getLeavePosition().x));
        float fromGlobalY = sd.y*Block.SIZE + Math.max(1, Math.min(sd.h*Block.SIZE-1, from.getLeavePosition().y));
        int toSX = (int) (fromGlobalX/Block.SIZE) + from.getSectorDX();
        int toSY = (int) (fromGlobalY/Block.SIZE) + from.getSectorDY();
        if (World.sectorExists(toSX, toSY)) {
          toChange = new SectorChangeIngameSpawnData(World.getSectorData(toSX, toSY),
            new Vector2(fromGlobalX, fromGlobalY));
        } else {
          // If no sector exists there, an empty one is created and the world regenerated before it
          // is looked up.
          WorldUtils.createEmptySector(toSX, toSY, ar);
          World.generate(ar);
          toChange = new SectorChangeIngameSpawnData(World.getSectorData(toSX, toSY),
            new Vector2(fromGlobalX, fromGlobalY));
        }
      }
    }, spi.appearType, new Hero.IRespawnCB() {
      @Override
      public void respawn() {
        // Prefers the ID of the last spawnpoint used; without one, it respawns as a hero at the
        // last spawn position.
        if (SL.get(SpawnpointManager.class).hasLastSpawnpoint()) {
          long spawnpointID = SL.get(SpawnpointManager.class).getLastID();

          toRespawn = new RespawnData(spawnpointID);
        } else {
          toRespawn = new PositionSpawnData(SL.get(SpawnpointManager.class).getLastSpawnPosition(), SpawnData.As.Hero);
        }
      }
    }, new Hero.IChooseBeamTargetCB() {
      @Override
      public void choose(final Hero h, final Beamer beamer) {
        // Choosing a beam target pauses the game behind a target minimap.
        pauseGame();
        minimap = new TargetBeamerMinimap(sd, new Minimap.ICloseCallback() {
          @Override
          public void onClose() {
            // Closing without a target sends the hero into the leave-beamer state before play
            // resumes.
            h.tryToEnterState(new HeroStateLeaveBeamer(h, beamer));
            unpauseGame();
            minimap = null;
          }
        }, new TargetBeamerMinimap.ITargetBeamerCB() {
          @Override
          public void onBeam(World.SectorData to) {
            // A chosen target schedules a change whose spawn is taken from that sector's beamer.
            toChange = new BeamSpawnData(to);
            unpauseGame();
            minimap = null;
          }
        });
      }
    }, sd.x, sd.y);
    return e;
  }

  /**
   * gamePaused makes update skip the game logic, and pausing the TimeManager stops ingame time.
   */
  private void pauseGame() {
    gamePaused = true;
    tm.pause();
  }

  private void unpauseGame() {
    gamePaused = false;
    tm.unpause();
  }

  @Override
  protected void drawScreenSpace(SpriteBatch sb, float dTime) {
    super.drawScreenSpace(sb, dTime);
    hud.drawScreenSpace(sb, camera);
    // The minimap draws last, on top of the HUD.
    if (minimap != null) minimap.draw(sb);
  }

  @Override
  public void drawWorldSpace(SpriteBatch sb, float dTime) {
    super.drawWorldSpace(sb, dTime);
    hud.drawWorldSpace(sb, camera);

  }

  @Override
  public void draw(SpriteBatch sb, float dTime) {
    try {
      super.draw(sb, dTime);
      // Tracing starts only after a frame has been drawn, and only once.
      if (!MTStarted && Debug.ENABLE_METHOD_TRACING) {
        ar.startMethodTracing("nubs");
        MTStarted = true;
      }
    } catch (RuntimeException e) {
      e.printStackTrace();
    }
  }

  @Override
  public Screen input() {
    super.input();

    // F2 opens the map editor for this sector through a LoadingScreen.
    if (InputUtils.isKeyReleased(Keys.F2) && Debug.ALLOW_MAPEDITOR) {
      //TESTING
      return new LoadingScreen(new LoadingScreen.LoadCallback() {
        @Override
        public Screen load(SpriteBatch sb) {
          Mapeditor screen = new Mapeditor(IngameScreen.this.sd, new Vector2(
                          IngameScreen.this.camera.getPosition().x / 8,
                          IngameScreen.this.camera.getPosition().y / 8),
                          IngameScreen.this.ar, sb);
          return screen;
        }
      }, ar);
    }


    // Checked every frame, so fast time lasts only while F is held and drops back to 1 on release.
    if (Gdx.input.isKeyPressed(Keys.F)) {
      tm.setTimeScale(10, 0);
    } else {
      tm.setTimeScale(1, 0);
    }

    if (minimap != null) {
      minimap.input();
    }

    if (Gdx.input.isTouched() && Debug.ENABLE_METHOD_TRACING) {
      ar.stopMethodTracing();
    }

    if (Gdx.input.isKeyPressed(Keys.S) && Debug.ENABLE_SCREENSHOT) {
      // A random suffix gives each screenshot a distinct file name.
      DrawUtils.saveScreenshot("screenshot" + Math.random());
    }

    return this;
  }

  @Override
  public void onPause() {
    // Clears shared animation state and lets the map react to the app being paused.
    Animator.clear(); // TODO: this may not be a good place to put these
    map.onPause();
  }

  @Override
  public void onResume() {

  }

  @Override
  public void resize(int width, int height) {
    camera.resize(width, height);
    hud.resize(width, height, camera);
    // The minimap exists only while open, so it is resized only then.
    if (minimap != null) {
      minimap.resize(width, height);
    }
  }

  @Override
  public Screen update(float realDTime) {
    try {
      // The HUD is built on the first update and registered so scripts can act on it.
      if (hud == null) {
        hud = new HUD(camera);
        SL.get(ScriptManager.class).addScriptable(hud);
      }

      // The minimap updates outside the pause check, so it keeps running while game time is
      // paused.
      if (minimap != null) {
        minimap.update(realDTime);
      }

      if (!gamePaused) {
        super.update(realDTime);

        if (toChange != null) {
          // The fade starts once, when the timer has not started and the curtain is not already
          // fading.
          if (!toChangeTimer.hasStarted() && !curtain.isFading()) {
            curtain.setFade(0.5f, Color.BLACK, true);
          }

          toChangeTimer.update(realDTime);

          // The new screen gets the pending spawn data itself, so the right branch of
          // extractSpawnInfo picks its spawn point.
          if (toChangeTimer.isFinished() && toChange != null)
            return new LoadingScreen(new LoadingScreen.LoadCallback() {
              @Override
              public Screen load(SpriteBatch sb) {
                IngameScreen screen = new IngameScreen(ar, toChange.toSector, toChange, sb, true, false);
                //we are loading a new map, so the old one is unusable from now on
                return screen;
              }
            }, ar);
        }

        if (toRespawn != null) {
          if (!toRespawnTimer.hasStarted()) {
            curtain.setFade(0.5f, Color.BLACK, true);
          }

          toRespawnTimer.update(realDTime);

          if (toRespawnTimer.isFinished())
            return new LoadingScreen(new LoadingScreen.LoadCallback() {
              @Override
              public Screen load(SpriteBatch sb) {
                // A respawn reloads this same sector.
                IngameScreen screen = new IngameScreen(ar, sd, toRespawn, sb, true, false);
                //we are loading a new map, so the old one is unusable from now on
                return screen;
              }
            }, ar);
        }

        IControllable e = SL.get(Control.class).getControlled();
        // While a respawn is pending the camera stops following the controlled entity.
        if (toRespawn == null) {
          camera.setCenter((ICenterOfAttention) e, false);
        }

        float ingameDTime = tm.getDeltaTime();
        camera.update(realDTime, ingameDTime, true);

        // Switching control to a Soul, a Worm or anything else sets the second time-scale value to
        // 0.2, 2.5 or 1.
        if (e != oldE) {
          if (e instanceof Soul) {
            tm.setTimeScale(1, 0.2f);
          } else if (e instanceof Worm) {
            tm.setTimeScale(1, 2.5f); //TODO make this dependent on the specific worm?
          } else {
            tm.setTimeScale(1, 1);
          }
          oldE = e;
        }

        hud.update(realDTime, ingameDTime);
      }

      return this;
    } catch (RuntimeException e) {
      e.printStackTrace();
    }
    return this;
  }

  @Override
  protected void fixedDTUpdate() {
    super.fixedDTUpdate();

    SL.get(ParticleManager.class).update(Constants.FIXED_TIMESTEP, camera);
    SL.get(Control.class).update(Constants.FIXED_TIMESTEP);
    // Player input is read only while no minimap is open, so minimap input does not also steer the
    // character.
    if (minimap == null)
      SL.get(Control.class).input();
  }
}
