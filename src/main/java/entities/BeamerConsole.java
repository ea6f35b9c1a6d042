/*
 * A static console that switches on a linked Beamer when used. Its data embeds the beamer's data.
 * incrementalLink looks that data up in the link map to find the Beamer built from it. A hero-only
 * fixture registers an action-token handler whose token can be acted on only while the console is
 * off. switchOn forwards to the beamer and then sets on. The representation draws a faded glow
 * while highlighted, and an on or off console sprite chosen in each update.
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

import java.util.HashMap;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import physics.ActionTokenContactHandler;
import physics.SimpleActionTokenContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Animator;
import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.TextureLoader;
import utils.VisualArea;

public class BeamerConsole extends Entity<BeamerConsole.BeamerConsoleData >
{
	
	public static class BeamerConsoleData extends EntityData
	{
		/**
		 * Serves as the key into the link map, so it must match the data object the beamer entity
		 * was created from.
		 */
		@Element
		private final Beamer.BeamerData beamerData;
		/**
		 * Null until incrementalLink runs; switchOn dereferences it, including from the
		 * constructor when alreadyOn is true, so linking must come first.
		 */
		private Beamer beamer;
		
		public BeamerConsoleData(	@Element(name = "position")Vector2 position, 
				@Attribute(name = "sid")long sid,
				@Element(name = "beamerData")Beamer.BeamerData bd){

			super(position, sid);
			this.beamerData = bd;
		}
		
		@Override
		public void incrementalLink(HashMap<EntityData, Entity<?>> linkData)
		{
			// If the map has no entry for beamerData, beamer becomes null.
			beamer = (Beamer) linkData.get(beamerData);
		}
		
		/**
		 * Returns -1 for this data's persistence priority.
		 */
		@Override
		public int getPersistencePriority()
		{return -1;}
	}
	
	public class BeamerConsoleActionToken implements IActor.IActionToken
	{
		public final BeamerConsole source;
		
		public BeamerConsoleActionToken(BeamerConsole source) 
		{this.source = source;}
		
		/**
		 * Once switched on the token can no longer be acted on, so the console can be used only
		 * once.
		 */
		@Override
		public boolean canBeActedOn()
		{return !on;}
	}

	private class BeamerConsoleRepresentation extends Entity.Representation
	{
		public BeamerConsoleRepresentation(){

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
				// The glow alpha follows the highlight percentage; the colour is reset to white so
				// the console sprite below is drawn untinted.
				sb.setColor(1,1,1, atch.getHighlightPercentage());

				Vector2 pp = getPixelPositionTMP(d.position, -16, -13, true);
				DrawUtils.draw(sb, glow, pp.x, pp.y);

				sb.setColor(Color.WHITE);
			}


			Vector2 pp = getPixelPositionTMP(d.position, 0, 0, true);
			console.draw(sb, pp);
		}

		@Override
		public void update(float dTime)
		{
			super.update(dTime);

			if (on)
				console.set("beamerConsoleOn");
			else
				console.set("beamerConsoleOff");
		}

		private final Animator console = new Animator();
		private final TextureRegion glow = TextureLoader.loadPacked("entities", "beamerConsoleGlow");
	}

	private boolean on = false;
	private final ActionTokenContactHandler atch;
	
	public BeamerConsole(BeamerConsoleData d, boolean alreadyOn)
	{
		super(d, null);
		
		// Runs before the representation and handler exist; switchOn touches only d.beamer and on,
		// so it does not need either of them.
		if (alreadyOn)
			switchOn(true);
		
		setRepresentation(new BeamerConsoleRepresentation());
		
		Fixture main = Box2DUtils.createPolygonFixture(body, 1, 1, new Vector2(), 
				0, 0, FC.Neutral, new FC[]{FC.Hero}, true, this);
		
		// Kept so update can advance the handler and draw can query its highlight state.
		atch = SL.get(Simulator.class).getContactListener().addHandler(
				new SimpleActionTokenContactHandler(main, IActor.class, new BeamerConsoleActionToken(this)));
	}
	
	@Override
	public void update(float dTime)
	{
		super.update(dTime);
		atch.update(dTime);
	}

	@Override
	protected Body createBody(Vector2 position)
	{return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);}

	@Override
	public boolean isDead()
	{return false;}

	public boolean isSwitchedOn()
	{return on;}
	
	public void switchOn(boolean silently)
	{
		// The beamer is switched before on is set, and silently is passed through to it unchanged.
		d.beamer.switchOn(silently);
		on = true;
	}
}
