/*
 * Drives the app's text, figure and wave elements with OSC messages sent through AppCase.send. It
 * checks the draws that the next frame records: counts, colours, bounding boxes, order in the
 * frame, and the text read back from glyphs. Each check depends on the app applying a message
 * before the next frame is drawn. Commands that are missing their values are expected to leave the
 * element and the later messages unchanged.
 */
package talmetec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gpu.StandInGL;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;

import taldanex.dani.main.MTCF_preferences;

public class ElementsTest extends AppCase {

	/**
	 * Builds an id, then "wav", then count samples: 999 everywhere except 0 at index 50.
	 */
	private static Object[] wave(int id, Object sample, int count) {
		Object[] args = new Object[2 + count];
		args[0] = id;
		args[1] = "wav";
		for (int i = 0; i < count; i++) args[2 + i] = i == 50 ? sample : 999;
		return args;
	}

	private List<StandInGL.Draw> strips() {
		List<StandInGL.Draw> found = new ArrayList<StandInGL.Draw>();
		for (StandInGL.Draw d : frame()) if (d.mode == GL10.GL_LINE_STRIP) found.add(d);
		return found;
	}

	@Test
	public void textIsWrittenPlacedAndCleared() {
		// The word and numbers are joined with spaces, and 0.5f prints as 0.5.
		send("/text", 5, "write", "score", 12, 0.5f);
		assertTrue(texts().contains("score 12 0.5"));
		send("/text", 5, "position", 0.5f, 0.25f, 0f);
		// A run's entries 1 and 2 hold the scene position of its first glyph.
		Object[] run = Device.runs(device.frame()).get(0);
		assertEquals(0.5f, (Float) run[1], 1e-3);
		assertEquals(0.25f, (Float) run[2], 1e-3);
		send("/text", 5, "clear");
		assertTrue(texts().isEmpty());
	}

	@Test
	public void figuresAreBuiltFilledStrokedAndTextured() {
		// A rectangle centred at (0.5, 0.5), 0.2 wide and 0.4 high, spans 0.4..0.6 and 0.3..0.7.
		send("/figure", 1, "addrectangle", 0.5f, 0.5f, 0.2f, 0.4f);
		send("/figure", 1, "color", 0, 200, 0);
		List<StandInGL.Draw> filled = triangles(frame(), 0, 200, 0);
		assertEquals(2, filled.size());
		assertArrayEquals(new float[] { 0.4f, 0.3f, 0.6f, 0.7f }, Device.extent(filled), 1e-4f);

		send("/figure", 1, "drawstroke", 1);
		send("/figure", 1, "strokecolor", 255, 0, 0);
		// Turning fill off removes the filled triangles, leaving only the stroke.
		send("/figure", 1, "drawpolygon", 0);
		List<StandInGL.Draw> frame = frame();
		assertEquals(0, triangles(frame, 0, 200, 0).size());
		StandInGL.Draw stroke = frame.get(frame.size() - 1);
		assertEquals(GL10.GL_LINE_STRIP, stroke.mode);
		// The outline has 5 vertices: four corners plus the first again to close it.
		assertEquals(5, stroke.count);
		assertEquals(1f, stroke.color[0], 0);

		send("/figure", 2, "addcircle", 1f, 0.5f, 0.1f, 12);
		send("/figure", 2, "color", 0, 0, 200);
		// A 12-point circle gives 12 − 2 = 10 triangles.
		assertEquals(10, triangles(frame(), 0, 0, 200).size());
		send("/figure", 2, "addvertex", 1.2f, 0.5f);
		// One more vertex gives 13 points and 11 triangles.
		assertEquals(11, triangles(frame(), 0, 0, 200).size());
		send("/figure", 2, "clearvertex");
		send("/figure", 2, "addvertex", 0f, 0f, 0.1f, 0f, 0f, 0.1f);
		// clearvertex empties the outline, and three new vertices make one triangle.
		assertEquals(1, triangles(frame(), 0, 0, 200).size());

		send("/figure", 3, "addrectangle", 1f, 0.2f, 0.1f, 0.1f);
		send("/figure", 3, "texture", MTCF_preferences.bg_image_path + "/mtcf_patches/backgrounds/orange.png");
		int textured = 0;
		// The two triangles of the textured rectangle are counted.
		for (StandInGL.Draw d : frame()) if (d.texture != 0 && d.count == 3) textured++;
		assertEquals(2, textured);
	}

	@Test
	public void figureCommandsWithoutTheirValueLeaveTheMessagesAfterThem() {
		send("/figure", 1, "addrectangle", 0.5f, 0.5f, 0.2f, 0.4f);
		send("/figure", 1, "color", 0, 200, 0);
		// Commands without their values must not disturb later messages.
		send("/figure", 1);
		for (String command : new String[] { "texture", "drawpolygon", "drawstroke", "strokewidth", "touchenable" })
			send("/figure", 1, command);
		send("/figure", 2, "addrectangle", 1f, 0.5f, 0.2f, 0.2f);
		send("/figure", 2, "color", 0, 0, 200);
		List<StandInGL.Draw> frame = frame();
		// Both figures still draw two triangles, so the bare commands changed nothing.
		assertEquals(2, triangles(frame, 0, 200, 0).size());
		assertEquals(2, triangles(frame, 0, 0, 200).size());
	}

	@Test
	public void waveIsDrawnBetweenItsEndPoints() {
		send("/wave", 1, "p1", 0.2f, 0.5f);
		send("/wave", 1, "p2", 1.2f, 0.5f);
		send("/wave", wave(1, 0, 100));
		List<StandInGL.Draw> strips = strips();
		assertEquals(1, strips.size());
		StandInGL.Draw w = strips.get(0);
		// There are 102 vertices: a zero point at each end plus 100 samples.
		assertEquals(102, w.count);
		assertEquals(0.2f, w.xy[0], 1e-4);
		// Vertex 0 is the start point at p1, and vertex 100 (x at index 200) is the last sample,
		// at p2.
		assertEquals("the last sample is at p2", 1.2f, w.xy[2 * 100], 1e-4);
		// Vertex 1 is sample 0 (999), drawn at 0.51; vertex 51 is sample 50 (0), drawn at 0.49.
		assertEquals("999 is the top", 0.51f, w.xy[3], 1e-4);
		assertEquals("0 is the bottom", 0.49f, w.xy[2 * 51 + 1], 1e-4);

		send("/wave", 1, "disable_startendzero");
		send("/wave", wave(1, 0, 100));
		// Without the end points, only the 100 samples are drawn.
		assertEquals(100, strips().get(0).count);
	}

	@Test
	public void waveKeepsItsLastGoodSamples() {
		send("/wave", wave(1, 0, 100));
		float[] good = strips().get(0).xy;
		send("/wave", wave(1, 0f, 100));
		send("/wave", wave(1, 999, 99));
		// A delta of 0 requires exactly the previous coordinates.
		assertArrayEquals("a float sample or a short wave is dropped", good, strips().get(0).xy, 0);
		send("/wave", 1, "hidden", 1);
		// A hidden wave draws no line strip.
		assertTrue(strips().isEmpty());
	}

	@Test
	public void sharedCommandsActOnTextFiguresAndWaves() {
		for (String address : new String[] { "/text", "/figure", "/wave" }) {
			if (address.equals("/text")) send(address, 1, "write", "x");
			if (address.equals("/figure")) send(address, 1, "addrectangle", 0.5f, 0.5f, 0.2f, 0.2f);
			if (address.equals("/wave")) send("/wave", wave(1, 0, 100));
			// Hiding must lower the draw count, and unhiding must restore exactly the same count.
			int shown = frame().size();
			send(address, 1, "hide");
			assertTrue(address, frame().size() < shown);
			send(address, 1, "unhide");
			assertEquals(address, shown, frame().size());
			send(address, 1, "rm");
			assertTrue(address, frame().size() < shown);
		}
	}

	@Test
	public void sharedCommandsPlaceAndColourAnElement() {
		send("/figure", 1, "addrectangle", 0f, 0f, 0.2f, 0.2f);
		send("/figure", 1, "color", 10, 20, 30, 128);
		// Alpha 128 becomes 128/255.
		assertEquals(128 / 255f, triangles(frame(), 10, 20, 30).get(0).color[3], 1e-4);
		send("/figure", 1, "color", 40, 50);
		// With only two values the old colour stays, so both triangles still match 10, 20, 30.
		assertEquals("too few values leave the colour", 2, triangles(frame(), 10, 20, 30).size());

		send("/figure", 1, "position", 1f, 0.5f, 0f);
		// Moving to (1, 0.5) shifts the 0.2 square to 0.9..1.1 and 0.4..0.6.
		assertArrayEquals(new float[] { 0.9f, 0.4f, 1.1f, 0.6f }, Device.extent(triangles(frame(), 10, 20, 30)), 1e-4f);
		// Two values leave the position unchanged.
		send("/figure", 1, "position", 5f, 5f);
		assertArrayEquals("too few values leave the position", new float[] { 0.9f, 0.4f, 1.1f, 0.6f },
				Device.extent(triangles(frame(), 10, 20, 30)), 1e-4f);
		send("/figure", 1, "position", 0f, 0f, 90f);
		send("/figure", 1, "transform", "t", 0.5f, 0.5f, "S", 2);
		// The extent shows the square doubled to 0.4 wide around (0.5, 0.5); the 90 in position
		// does not change the extent of a square.
		assertArrayEquals(new float[] { 0.3f, 0.3f, 0.7f, 0.7f }, Device.extent(triangles(frame(), 10, 20, 30)), 1e-4f);
		// After an empty transform, the square is placed by the matrix alone.
		send("/figure", 1, "transform", "");
		send("/figure", 2, "addrectangle", 1f, 0.5f, 0.2f, 0.2f);
		send("/figure", 2, "color", 0, 200, 0);
		send("/text", 3, "write", "x");
		send("/text", 3, "position", 0.5f, 0.25f, 0f);
		// The column-major matrix has translation in entries 12 and 13, putting the square at
		// (0.5, 0.25).
		send("/figure", 1, "matrix", 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0.5f, 0.25f, 0, 1);
		List<StandInGL.Draw> frame = frame();
		assertArrayEquals(new float[] { 0.4f, 0.15f, 0.6f, 0.35f }, Device.extent(triangles(frame, 10, 20, 30)), 1e-4f);
		assertArrayEquals("the matrix moves its figure alone", new float[] { 0.9f, 0.4f, 1.1f, 0.6f },
				Device.extent(triangles(frame, 0, 200, 0)), 1e-4f);
		// The text keeps its own y of 0.25.
		assertEquals(0.25f, (Float) Device.runs(frame).get(0)[2], 1e-3);
		// A one-value matrix is treated as the identity, so the square sits at the origin.
		send("/figure", 1, "matrix", 2);
		assertArrayEquals("a short matrix is the identity", new float[] { -0.1f, -0.1f, 0.1f, 0.1f },
				Device.extent(triangles(frame(), 10, 20, 30)), 1e-4f);
	}

	@Test
	public void layerAndBringTopOrderTheDrawing() {
		send("/figure", 1, "addrectangle", 0.5f, 0.5f, 0.2f, 0.2f);
		send("/figure", 1, "color", 255, 0, 0);
		send("/figure", 2, "addrectangle", 0.5f, 0.5f, 0.2f, 0.2f);
		send("/figure", 2, "color", 0, 255, 0);
		// A later index in the frame means drawn later, so on top.
		assertTrue("later on top", order(255, 0, 0) < order(0, 255, 0));
		send("/figure", 1, "bring_top");
		assertTrue(order(0, 255, 0) < order(255, 0, 0));
		// Layer 9 keeps figure 2 above figure 1 even after bring_top.
		send("/figure", 2, "layer", 9);
		assertTrue(order(255, 0, 0) < order(0, 255, 0));
		send("/figure", 1, "bring_top");
		assertTrue("a higher layer stays on top", order(255, 0, 0) < order(0, 255, 0));
		send("/figure", 2, "layer", -4);
		// Layer −4 is treated as 0, which puts figure 2 back under figure 1.
		assertTrue("a negative layer is 0", order(0, 255, 0) < order(255, 0, 0));
	}

	private int order(int r, int g, int b) {
		List<StandInGL.Draw> frame = frame();
		// Returns the frame index of the first matching triangle.
		return frame.indexOf(triangles(frame, r, g, b).get(0));
	}

	@Test
	public void globalCommandsSetBackgroundTextAndReset() {
		send("/mtcf", "background", 255, 0, 51);
		frame();
		// The frame's first draw carries the background colour: 255, 0, 51 gives 1, 0, 0.2.
		assertArrayEquals(new float[] { 1, 0, 0.2f, 1 }, frame().get(0).color, 1e-4f);

		send("/text", 1, "write", "ab");
		float[] normal = Device.extent(glyphs());
		send("/mtcf", "textsize", 2);
		float[] twice = Device.extent(glyphs());
		// Text size 2 doubles the glyphs' height.
		assertEquals(2 * (normal[3] - normal[1]), twice[3] - twice[1], 1e-4);

		send("/mtcf", "inverty", 1);
		float[] inverted = Device.extent(glyphs());
		// With inverty, the glyphs' y values grow downward from the text's point, so the extent's
		// low y goes below 0.
		assertEquals("text hangs down from its point", -(twice[3] - twice[1]), inverted[1] - inverted[3], 1e-4);
		assertTrue(inverted[1] < 0);

		send("/figure", 1, "addrectangle", 0.5f, 0.5f, 0.2f, 0.2f);
		send("/mtcf", "reset");
		frame();
		assertTrue(texts().isEmpty());
		assertEquals(1f, MTCF_preferences.textSize, 0);
		assertEquals(0, MTCF_preferences.invertY);
		// After reset only two draws remain, and text size and inversion are back at 1 and 0.
		assertEquals("only the background is left", 2, frame().size());
	}

	private List<StandInGL.Draw> glyphs() {
		List<StandInGL.Draw> found = new ArrayList<StandInGL.Draw>();
		// Glyphs are counted here by texture coordinates and 4 vertices, whatever the draw mode.
		for (StandInGL.Draw d : frame()) if (d.uv != null && d.count == 4) found.add(d);
		return found;
	}
}
