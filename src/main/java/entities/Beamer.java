/*
 * Models a static beamer that the hero can interact with and that serves as a spawn point. A
 * hero-only fixture is registered with an action-token contact handler, and the token can only be
 * acted on once switchOn has run. switchOn also emits a glow particle. open and close set the open
 * or closed sprite and, through withHeroInside, the z order, requesting a re-sort each time. The
 * representation draws a highlight glow faded by the handler, then the body and light animators,
 * whose animations update picks from isOpen and on.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.hero.Hero;
import entities.spawn.ISpawnpoint;
import entities.spawn.SpawnInfo;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import physics.SimpleActionTokenContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Animator;
import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.TextureLoader;
import utils.VisualArea;

public class Beamer extends Entity<Beamer.BeamerData> implements ISpawnpoint
{
	public static class BeamerData extends EntityData
	{
		@Attribute
		public final String name;

		public BeamerData(	@Element(name = "position")Vector2 position, 
				@Attribute(name = "sid")long sid,
				@Attribute(name = "name")String name){

			super(position, sid);
			this.name = name;
		}
	}
	
	/**
	 * Handed out through the contact handler; canBeActedOn reads the enclosing beamer's on flag,
	 * so the token stays inert until switchOn.
	 */
	public class BeamerActionToken implements IActor.IActionToken
	{
		public final Beamer source;
		
		public BeamerActionToken(Beamer source) 
		{this.source = source;}
		
		@Override
		public boolean canBeActedOn()
		{return on;}
	}

	private class BeamerRepresentation extends Entity.Representation
	{
		public BeamerRepresentation(){

			this.visualArea = new VisualArea(new VisualArea.IPositionCallback()
			{

				@Override
				public float getY()
				{return d.position.y;}

				@Override
				public float getX()
				{return d.position.x;}
			}, 3, 3);
		}

		@Override
		public void draw(SpriteBatch sb, Camera c)
		{
			super.draw(sb, c);
			if (atch.isHighlighted())
			{
				// The glow's alpha follows the handler's highlight percentage, and the colour is
				// reset to white afterwards so later draws in the batch are not tinted.
				sb.setColor(1,1,1, atch.getHighlightPercentage());

				Vector2 pp = getPixelPositionTMP(d.position, -17, -17, false);
				DrawUtils.draw(sb, glow, pp.x, pp.y);

				sb.setColor(Color.WHITE);
			}

			Vector2 pp = getPixelPositionTMP(d.position, 0, 1, false);
			beamer.draw(sb, pp);

			pp = getPixelPositionTMP(d.position, 0, 12, false);
			light.draw(sb, pp);
		}

		@Override
		public void drawFront(SpriteBatch sb, Camera c)
		{
			super.drawFront(sb, c);
		}

		@Override
		public void update(float dTime)
		{
			super.update(dTime);

			// Animation names are picked from state on every frame, so open, close and switchOn
			// only need to flip the flags.
			if (isOpen)
			{
				beamer.set("beamerOpen");
			}
			else
			{
				beamer.set("beamerClosed");
			}

			if (on)
			{
				light.set("beamerLightOn");
			}
			else
			{
				light.set("beamerLightOff");	
			}
		}

		private final Animator beamer = new Animator();
		private final Animator light = new Animator();
		private final TextureRegion glow = TextureLoader.loadPacked("entities", "beamerGlow");
	}

	private boolean isOpen = false;
	/**
	 * Only read by getZ: when true the beamer reports z 10 instead of 0.
	 */
	private boolean withHeroInside = false;
	private final SimpleActionTokenContactHandler atch;
	private boolean on = false;
	private final SpawnInfo spawnInfo;
	
	public Beamer(BeamerData d)
	{
		super(d, null);

		setRepresentation(new BeamerRepresentation());
		
		// Fixture on the static body, filtered to the hero category; the action-token handler
		// watches this fixture.
		Fixture main = Box2DUtils.createPolygonFixture(body, 3, 3, new Vector2(),
				0, 0, FC.Neutral, new FC[]{FC.Hero}, true, this);
		
		// The handler returned by addHandler is kept so update can advance it and draw can query
		// its highlight state.
		atch = SL.get(Simulator.class).getContactListener().addHandler(
				new SimpleActionTokenContactHandler(main, IActor.class, new BeamerActionToken(this)));
		
		// Built once at the data position, so getSpawnInfo returns the same instance on every
		// call.
		spawnInfo = new SpawnInfo(d.position, Hero.AppearType.Instantly, true);
	}

	public void open()
	{
		isOpen = true;
		// Opening always clears withHeroInside, so an open beamer reports z 0.
		withHeroInside = false;
		requestResortZ();
	}

	public void close(boolean withHeroInside)
	{
		isOpen = false;
		this.withHeroInside = withHeroInside;
		// getZ depends on withHeroInside, so the entity asks for its z order to be re-sorted after
		// each change.
		requestResortZ();
	}
	
	@Override
	public void update(float dTime)
	{
		super.update(dTime);
		
		// Advances the contact handler on every frame; the highlight draw reads its state.
		atch.update(dTime);
	}
	
	@Override
	protected Body createBody(Vector2 position)
	{return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);}

	@Override
	public boolean isDead()
	{return false;}

	@Override
	public int getZ()
	{return (withHeroInside) ? 10 : 0;}

	@Override
	public void destroy(boolean silent)
	{
		super.destroy(silent);
	}
	
	public void switchOn(boolean silently)
	{
		// Nothing sets on back to false; each call adds another glow particle 1.4 units above the
		// beamer's position.
		on = true;
		
		SL.get(ParticleManager.class).add("beamerGlow1", d.position.x, d.position.y + 1.4f);
	}

	/** Implementation of {@link ISpawnpoint}. */
	@Override
	public SpawnInfo getSpawnInfo()
	{return spawnInfo;}
}
