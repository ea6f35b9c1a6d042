import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import org.junit.Test;

import utils.Direction4;
import utils.Direction4Utils;
import utils.DrawUtils;
import utils.MathUtils;
import utils.TextureLoader;

/** The geometry that the map editor's tools, the fluids and the drawing of entities rest on. */
public class UtilsTest extends GdxTest {
	@Test
	public void directionsAndPolygonPiecesAreWhatTheyDescribe() {
		// a line drawn to the left and a little down is a left one, as one a little up is
		assertEquals(Direction4.Left, Direction4Utils.discretizeDirection((float) (-0.9 * Math.PI)));
		assertEquals(Direction4.Left, Direction4Utils.discretizeDirection((float) (0.9 * Math.PI)));
		assertEquals(Direction4.Down, Direction4Utils.discretizeDirection((float) (-0.6 * Math.PI)));

		// a fluid's outline with a corner on its bottom edge: its convex pieces cover it (area 10), without the flat one
		Vector2[] outline = { new Vector2(0, 0), new Vector2(2, 2), new Vector2(4, 6), new Vector2(6, 3), new Vector2(2, 1) };
		// The pieces' signed areas are summed. The outline in the order given has signed area -10.
		float area = 0;
		for (Vector2[] piece : MathUtils.convexifyPolygon(outline))
			for (int i = 0; i < piece.length; i++) {
				// The modulo joins the last corner back to the first, closing the piece.
				Vector2 a = piece[i], b = piece[(i + 1) % piece.length];
				area += (a.x * b.y - b.x * a.y) / 2;
			}
		assertEquals(10, area, 0.01f);
	}

	@Test
	public void aRegionStretchedAlongADirectionStaysCentredOnItsPosition() throws Throwable {
		onGL(() -> {
			float[] centre = new float[2];
			// This batch records the middle of the quad instead of drawing it.
			SpriteBatch sb = new SpriteBatch(1) {
				@Override
				public void draw(TextureRegion region, float x, float y, float originX, float originY, float width, float height,
						float scaleX, float scaleY, float rotation) {
					// the middle of the drawn quad: its origin plus the rotated way from there
					Vector2 half = new Vector2(width / 2 - originX, height / 2 - originY).rotate(rotation);
					centre[0] = x + originX + half.x;
					centre[1] = y + originY + half.y;
				}
			};
			// the sky elevator's strap, as it draws it
			TextureRegion strap = TextureLoader.loadPacked("entities", "skyElevatorStrap");
			DrawUtils.drawStretched(sb, strap, 100, 50, 32, strap.getRegionHeight(), (float) Math.PI / 3f);
			sb.dispose();
			assertEquals(100, centre[0], 0.01f);
			assertEquals(50, centre[1], 0.01f);
		});
	}
}
