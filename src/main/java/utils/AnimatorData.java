/*
 * XML-mapped description of one animation strip: Animator cuts numFrames frames of width by height
 * from imageFilename, starting at offsetX, offsetY.
 */
package utils;

import org.simpleframework.xml.Attribute;

public class AnimatorData {
	@Attribute
	public boolean repeat;

	@Attribute
	public String imageFilename;
	@Attribute
	public String name;

	@Attribute
	public int width;
	@Attribute
	public int height;
	@Attribute
	public int offsetX;
	@Attribute
	public int offsetY;
	@Attribute
	public float frameTime;
	@Attribute
	public int numFrames;
}
