/*
 * Sets up and runs one playable sector: the constructor fills the service locator SL with fresh
 * simulation, entity, script, control, particle and darkness services, parses the sector data into
 * map, entities, camera settings and background, and wires script handlers. update feeds real
 * frame time, scaled by the TimeManager, into a fixed-step loop that advances rails, entities,
 * scripts, physics, curtain and background. draw renders world layers under the camera matrix and
 * then screen-space overlays. cleanup unloads map, particles and physics and empties SL, so every
 * screen builds its own service set.
 */
package ingame;

import bg.BGManager;

import camera.Camera;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import control.AndroidControl;
import control.Control;
import control.DesktopControl;

import curtain.Curtain;

import darkness.Darkness;

import entities.Entity;
import entities.EntityManager;
import entities.Highlighter;
import entities.Wisp;
import entities.Worm;
import entities.factories.EntityAssembler;
import entities.factories.LavaFactory;
import entities.factories.MovingCloudLineFactory;
import entities.factories.SectorChangerFactory;
import entities.factories.SkyElevatorBasketFactory;
import entities.factories.WaterFactory;
import entities.factories.WispFactory;
import entities.factories.WispNestFactory;
import entities.factories.WormFactory;
import entities.factories.WormHoleFactory;
import entities.spawn.SpawnpointManager;

import java.util.HashMap;

import map.Map;

import music.MusicManager;

import particles.ParticleManager;

import persistence.sectors.BGParser;
import persistence.sectors.CameraParser;
import persistence.sectors.EntityParser;
import persistence.sectors.MapParser;
import persistence.sectors.SectorParser;

import physics.Simulator;

import rail.RailManager;

import script.IScriptable;
import script.ScriptManager;
import script.ScriptObject;
import script.objects.HighlightSO;
import script.objects.SpawnWispSO;
import script.objects.SpawnWormSO;

import servicelocator.SL;

import utils.ActionResolver;
import utils.Constants;
import utils.DFM;
import utils.Screen;
import utils.TimeManager;

import world.World;

public class AbstractIngameScreen extends Screen {
  protected Camera camera = new Camera();
  protected Map map;
  protected Curtain curtain = new Curtain();

  protected final TimeManager tm = new TimeManager();
  /**
   * Kept so subclasses can use the sector's coordinates and size after construction.
   */
  protected final World.SectorData sd;  //TODO: maybe don't store this here?
  protected final BGManager bgm = new BGManager();
  public AbstractIngameScreen(ActionResolver ar, World.SectorData sd, final SpriteBatch sb) {
    super(ar);

    this.sd = sd;

    // Drops whatever services an earlier screen registered so this screen starts from an empty
    // locator.
    SL.clear();

    SL.register(Simulator.class, new Simulator());
    SL.register(EntityManager.class, new EntityManager());
    SL.register(RailManager.class, new RailManager());

    // Button size is 20 mm in pixels, capped at a quarter of the screen width; on an
    // 800-pixel-wide screen where 20 mm is 250 pixels, 200 is used.
    float androidButtonSize = Math.min(ar.convertMMtoPixels(20f), Gdx.graphics.getWidth()/4);
    Control control = Gdx.app.getType() == Application.ApplicationType.Desktop ? new DesktopControl() : new AndroidControl(androidButtonSize);
    SL.register(Control.class, control);

    SL.register(ParticleManager.class, new ParticleManager(true));
    SL.register(ScriptManager.class, new ScriptManager());
    SL.register(EntityAssembler.class, new EntityAssembler());
    SL.register(SpawnpointManager.class, new SpawnpointManager());
    SL.register(Darkness.class, new Darkness());
    // Every service is registered before harden and before parsing, so the factories and linking
    // below can fetch them from SL.
    SL.harden();

    SectorParser lp = new SectorParser(
      new MapParser(ar.createXMLReader()),
      new EntityParser(),
      new CameraParser(),
      new BGParser()
    );
    SectorParser.SectorParseResult lpr = lp.parse(sd);
    this.map = lpr.m;
    camera.load(lpr.cc);

    // The worm and wisp factories are kept in locals because the nest and hole factories wrap them
    // and the spawn script handler below reuses them.
    final WormFactory wf = new WormFactory(map);
    final WispFactory wif = new WispFactory();
    final WormHoleFactory whf = new WormHoleFactory(wf);
    final WispNestFactory wnf = new WispNestFactory(wif);
    SL.get(EntityAssembler.class).injectFactory(wf);
    SL.get(EntityAssembler.class).injectFactory(wif);
    SL.get(EntityAssembler.class).injectFactory(whf);
    SL.get(EntityAssembler.class).injectFactory(wnf);
    SL.get(EntityAssembler.class).injectFactory(new SectorChangerFactory(map));
    SL.get(EntityAssembler.class).injectFactory(new WaterFactory(map));
    SL.get(EntityAssembler.class).injectFactory(new LavaFactory(map));
    SL.get(EntityAssembler.class).injectFactory(new MovingCloudLineFactory(map));
    SL.get(EntityAssembler.class).injectFactory(new SkyElevatorBasketFactory(map));
    // Maps each parsed entity's data to the entity built from it, so data can resolve references
    // to other entities.
    HashMap<Entity.EntityData, Entity<?>> ede = new HashMap<>();
    // First pass: each data links against only the entities assembled before it, then is assembled
    // and recorded.
    for (Entity.EntityData d : lpr.ed) {
      d.incrementalLink(ede);
      Entity<?> e = SL.get(EntityAssembler.class).assemble(d);
      ede.put(d, e);
    }
    // Second pass runs once every entity exists, so references to entities later in the list can
    // be resolved too.
    for (Entity.EntityData d : lpr.ed) {
      d.fullLink(ede);
    }
    SL.get(RailManager.class).harden();

    // Limits the camera to the map, from corner (0, height) to corner (width, 0).
    camera.setRegion(new Vector2(0, map.getHeight()), new Vector2(map.getWidth(), 0));
    camera.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

    SL.get(ScriptManager.class).addScriptable(control);
    SL.get(ScriptManager.class).addScriptable(curtain);
    SL.get(ScriptManager.class).addScriptable(camera);
    SL.get(ScriptManager.class).addScriptable(SL.get(ParticleManager.class));
    SL.get(ScriptManager.class).addScriptable(new IScriptable() {
      @Override
      public void actOn(ScriptObject so) {
        // Any HighlightSO switches highlighting on or off for every Highlighter at once through
        // the static flag.
        if (so instanceof HighlightSO) {
          HighlightSO hso = (HighlightSO) so;
          Highlighter.globalEnabled = hso.enable;
        }
      }
    });


    SL.get(ScriptManager.class).addScriptable(new IScriptable() {
      @Override
      public void actOn(ScriptObject so) {
        // Scripted spawns pass null as the first create argument, where IngameScreen passes the
        // hero.
        if (so instanceof SpawnWormSO) {
          SpawnWormSO swso = (SpawnWormSO) so;
          Worm.WormData wd = new Worm.WormData(swso.position, swso.dir);
          wf.create(null, wd);
        } else if (so instanceof SpawnWispSO) {
          SpawnWispSO swso = (SpawnWispSO) so;
          Wisp.WispData wd = new Wisp.WispData(swso.position);
          wif.create(null, wd);
        }
      }
    });

    bgm.setBG(lpr.bgc.bg);

    //TODO: make sure all of the following is properly defragmented over frames, as this may produce
    //lags on slower devices
    // TODO doesn't this just happen naturally?
    Gdx.app.postRunnable(new Runnable() {
      @Override
      public void run() {
        AbstractIngameScreen.this.map.load(sb);
        AbstractIngameScreen.this.map.finish();
      }
    });
  }

  @Override
  public void setup() {

  }

  protected void drawWorldSpace(SpriteBatch sb, float dTime) {
    // Each frame also tries to load the map and calls finish only when load reports true.
    if (map.load(sb)) map.finish();
    float ingameDTime = tm.getDeltaTime();

    Gdx.gl.glClearColor(0, 0, 0, 1);
    // The stencil is prepared before any layer is drawn and cleared after the debug overlays, so
    // darkness masks everything in between.
    SL.get(Darkness.class).setStencilBuffer(sb, camera);
    // Layers go back to front: background, map back, entities, map front, entity front parts,
    // particles, then lights.
    bgm.draw(sb, camera, map);
    map.drawBack(sb, camera);

    SL.get(EntityManager.class).draw(sb, ingameDTime, camera);

    map.drawFront(sb, camera);
    SL.get(EntityManager.class).drawFront(sb, camera);
    SL.get(ParticleManager.class).draw(sb, camera, ingameDTime);

    SL.get(Darkness.class).drawLights(sb, ingameDTime);

    //-----debug stuff-----

    if (DFM.isActive("attractors")) camera.drawAttractors(sb);
    if (DFM.isActive("pushers")) camera.drawPushers(sb);
    if (DFM.isActive("rails")) SL.get(RailManager.class).drawDebug(sb, camera);
    SL.get(Darkness.class).clearStencilBuffer(sb);

    //must be drawn last to be on top of stencils
    if (DFM.isActive("boundingBoxes")) {
      // Ending and restarting the batch flushes the queued sprites before the simulator draws its
      // boxes.
      sb.end(); sb.begin();
      SL.get(Simulator.class).draw(camera); //CAREFUL: Simulator needs to be drawn within a geo-batch
    }
  }

  protected void drawScreenSpace(SpriteBatch sb, float dTime) {
    // The curtain is drawn in screen space so its fade covers the whole view whatever the camera
    // shows.
    curtain.draw(sb); //this has to wait(for now)
  }

  @Override
  public void draw(SpriteBatch sb, float dTime) {
    // World space uses the camera's combined matrix, and the projection is reset to default before
    // overlays; a RuntimeException is printed and swallowed so the frame still returns.
    try {
      sb.setProjectionMatrix(camera.getCombinedMatrix());
      drawWorldSpace(sb, dTime);
      sb.setProjectionMatrix(camera.getDefaultProjectionMatrix());
      drawScreenSpace(sb, dTime);
    } catch (RuntimeException e) {
      e.printStackTrace();
    }
  }

  @Override
  public Screen input() {
    DFM.input();

    return this;
  }

  @Override
  public void onPause() {

  }

  @Override
  public void onResume() {

  }

  @Override
  public void resize(int width, int height) {
    camera.resize(width, height);
  }

  /**
   * Holds scaled time not yet consumed by fixed steps; it may go below zero.
   */
  private float accumulator = 0;
  @Override
  public Screen update(float realDTime) {
    try {

      // tick runs once per real frame, before any fixed steps.
      SL.get(EntityManager.class).tick();

      tm.update(realDTime);
      float timeScale = tm.getTimeScale();
      // The time scale multiplies the real delta, so a scale of 10 runs about ten times as many
      // fixed steps per frame.
      accumulator += realDTime*timeScale;
      // fixed physics step of 0.01s
      while (accumulator > 0) {
        fixedDTUpdate();
        accumulator -= Constants.FIXED_TIMESTEP;
      }

      MusicManager.update(camera.getPosition(), camera.getSizeSI());

      return this;
    } catch (RuntimeException e) {
      e.printStackTrace();
    }
    return this;
  }

  protected void fixedDTUpdate() {
    // Rails advance first, then entity and script logic, and physics runs after them in each step.
    SL.get(RailManager.class).update(Constants.FIXED_TIMESTEP);

    SL.get(EntityManager.class).update(Constants.FIXED_TIMESTEP);
    SL.get(ScriptManager.class).update(Constants.FIXED_TIMESTEP);

    SL.get(Simulator.class).update(Constants.FIXED_TIMESTEP);

    curtain.update(Constants.FIXED_TIMESTEP);

    bgm.update(Constants.FIXED_TIMESTEP, camera);
  }

  @Override
  public void cleanup() {
    map.unload();

    // TODO this might be the only place where the particle texture is not created (in creation thread)
    SL.get(ParticleManager.class).unload();
    SL.get(Simulator.class).unload();

    // Services are cleared last because the unload calls above still fetch them through SL.
    SL.clear();
  }
}
