/*
 * Shows a static entity that plays one named animation at its data position, and lets script
 * objects switch that animation or hide it. The data class reads the default animation and an
 * optional z index from XML. actOn changes the animation name and the hidden flag. Each frame the
 * representation pushes the current name into its Animator and resizes its visual area from the
 * animator's size. While hidden, draw skips the sprite.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import script.IScriptable;
import script.ScriptObject;
import script.objects.HideSO;
import script.objects.PlayAnimationSO;

import utils.Animator;
import utils.Box2DUtils;
import utils.VisualArea;

public class AnimatedEntity extends Entity<AnimatedEntity.AnimatedEntityData> implements IScriptable
{
	public static class AnimatedEntityData extends EntityData
	{
		@Attribute
		public final String defaultAnimation;
		/**
		 * Optional in XML; the three-argument constructor sets it to 0, and getZ returns it as the
		 * draw order.
		 */
		@Attribute(required = false)
		public final int zIndex;

		public AnimatedEntityData(@Element(name = "position")Vector2 position, 
				@Attribute(name = "sid")long sid,
				@Attribute(name = "defaultAnimation")String defaultAnimation){

			this(position, sid, defaultAnimation, 0);
		}

		public AnimatedEntityData(@Element(name = "position")Vector2 position, 
				@Attribute(name = "sid")long sid,
				@Attribute(name = "defaultAnimation")String defaultAnimation,
				@Attribute(name = "zIndex", required = false)int zIndex){

			super(position, sid);
			this.defaultAnimation = defaultAnimation;
			this.zIndex = zIndex;
		}
	}

	private class AnimatedEntityRepresentation extends Entity.Representation
	{
		private final Animator animator = new Animator();

		public AnimatedEntityRepresentation(){

			// The visual area follows d.position through the callback; every update replaces its
			// size with the current animation's size.
			visualArea = new VisualArea(new VisualArea.IPositionCallback()
			{

				@Override
				public float getY()
				{return d.position.y;}

				@Override
				public float getX()
				{return d.position.x;}
			}, 999, 999);
		}

		@Override
		public void draw(SpriteBatch sb, Camera c)
		{
			super.draw(sb, c);
			if (!hidden){
				Vector2 pp = getPixelPositionTMP(d.position, 0, 0, false);
				animator.draw(sb, pp.x, pp.y);
			}
		}

		@Override
		public void update(float dTime)
		{
			super.update(dTime);
			animator.update(dTime);

			// Reapplied every frame after the animator advances, so a name changed by actOn since
			// the last frame takes effect here.
			animator.set(animation);

			// The animator's size is scaled down by 8: for example, width 16 and height 24 give a
			// 2 by 3 area.
			visualArea.setSize(animator.getWidth() / 8f, animator.getHeight() / 8f);
		}
	}

	/**
	 * Name of the animation currently requested; the constructor starts it from the data default.
	 */
	private String animation = "";

	private boolean hidden = false;

	public AnimatedEntity(final AnimatedEntityData d, IDestroyCallback dcb)
	{
		super(d, dcb);

		setRepresentation(new AnimatedEntityRepresentation());

		this.animation = d.defaultAnimation;
	}

	@Override
	public int getZ()
	{return d.zIndex;}

	@Override
	protected Body createBody(Vector2 position)
	{
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
	}

	@Override
	public boolean isDead()
	{
		return false;
	}

	@Override
	public void actOn(ScriptObject so)
	{
		if (so instanceof PlayAnimationSO)
		{
			PlayAnimationSO paso = (PlayAnimationSO) so;

			// Only script objects carrying this entity's sid change it; an empty animation name
			// restores the default instead of clearing the animation.
			if (paso.sid == d.sid){
				animation = paso.animation;

				if (animation.equals("")){
					animation = d.defaultAnimation;
				}
			}
		} else if (so instanceof HideSO){
			HideSO hso = (HideSO) so;
			if (hso.sid == d.sid){
				// A true enable hides the sprite and false shows it again; the visual area keeps
				// updating either way.
				hidden = hso.enable;
			}
		}
	}
}
