/*
 * Exercises the app's input handling through the AppCase harness and checks both what reaches the
 * OSC peer and what the recorded frames draw. It covers sensor readings gated by /sensors flags,
 * touches reported as /finger and /figure messages, hit testing against figures, the figure matrix
 * report and the background. Most steps send a message or input, call frame() so the app acts on
 * it, then read back the peer's messages or the frame's draw list; the helpers delivered, tap and
 * circles wrap that pattern. Tests that change MTCF_preferences flags set them back before they
 * end.
 */
package talmetec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.illposed.osc.OSCMessage;

import gpu.StandInGL;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import taldanex.dani.main.MTCF_preferences;

public class InputTest extends AppCase {

	/** Sends a reading and says whether the peer got it. */
	private boolean delivered(String sensor, float value) throws Exception {
		device.sensor(sensor, value, 0, 0);
		// True when any /sensors message gathered by all() names this sensor as its first
		// argument; the value itself is never compared.
		for (List<Object> m : all("/sensors")) if (m.get(0).equals(sensor)) return true;
		return false;
	}

	/** Touches one point and gives the figure hit, or -1. */
	private int tap(float x, float y) throws Exception {
		// Waiting for /finger after each event lets the app report it before the next, and going
		// up before returning leaves no finger held for the next tap.
		touch("down", 0, x, y);
		int hit = -1;
		// The figure id is the first argument of a /figure/addfinger among the messages up to the
		// /finger; if there is none, hit stays -1.
		for (OSCMessage m : until("/finger"))
			if (m.getAddress().equals("/figure/addfinger")) hit = (Integer) m.getArguments()[0];
		touch("up", 0, x, y);
		until("/finger");
		return hit;
	}

	/** The finger feedback circles of a frame, as their centres. */
	private List<float[]> circles() {
		List<float[]> found = new ArrayList<float[]>();
		// Only draws of exactly 38 vertices count as feedback circles. Each entry keeps the first
		// vertex, which touchesAreSentAndReportedToTheFigureUnderThem shows to be the finger
		// position, followed by the draw's red, green and blue.
		for (StandInGL.Draw d : frame()) if (d.count == 38) found.add(new float[] { d.xy[0], d.xy[1], d.color[0], d.color[1], d.color[2] });
		return found;
	}

	@Test
	public void sensorReadingsGoToThePeerWhileEnabled() throws Exception {
		// The frame lets the enable take effect before the reading is sent.
		send("/sensors", "light", 1);
		frame();
		device.sensor("light", 42f);
		assertArgs(next("/sensors"), "light", 42f);
		// Accelerometer was never enabled, so this reading must not reach the peer; the last
		// assertion covers it because all() would include it.
		device.sensor("accelerometer", 1f, 2f, 3f);
		send("/sensors", "light", 0);
		frame();
		// After the disable, delivered sends a fresh reading and must find no light message.
		assertTrue(!delivered("light", 7f));
		assertTrue("not enabled", !delivered("accelerometer", 1f));
	}

	@Test
	public void sensorFlagsSurviveOthersAndResumeAndClearOnReset() throws Exception {
		send("/sensors", "accelerometer", 1);
		send("/sensors", "gravity", 1);
		// Disabling gravity must leave accelerometer delivering, because the remaining flags are
		// registered again.
		send("/sensors", "gravity", 0);
		frame();
		assertTrue("disabling one registers the rest again", delivered("accelerometer", 1f));
		assertTrue(!delivered("gravity", 1f));
		// Pause stops delivery, and resume restores it without a new /sensors message.
		device.controller.pause();
		assertTrue(!delivered("accelerometer", 1f));
		device.controller.resume();
		assertTrue(delivered("accelerometer", 1f));
		// A reset clears every flag, so accelerometer stops too.
		send("/mtcf", "reset");
		frame();
		assertTrue(!delivered("accelerometer", 1f));
	}

	@Test
	public void touchesAreSentAndReportedToTheFigureUnderThem() throws Exception {
		send("/figure", 4, "addrectangle", 0.5f, 0.5f, 0.2f, 0.2f);
		// Finger colour 0, 255, 255 reappears below as circle colour 0, 1, 1, with each channel
		// divided by 255.
		send("/mtcf", "fingercolor", 0, 255, 255);
		frame();
		touch("down", 0, 0.5f, 0.5f);
		// The arguments are figure id, finger id, x, y and a last value that is 1 while the finger
		// is down and 0 on up.
		assertArgs(next("/figure/addfinger"), 4, 0, 0.5f, 0.5f, 1f);
		assertArgs(next("/finger"), "in", 0, 0.5f, 0.5f, 1f);
		float[] circle = circles().get(0);
		assertArrayEquals("a circle in the finger colour around the finger", new float[] { 0.5f, 0.5f, 0, 1, 1 }, circle, 1e-4f);
		touch("move", 0, 0.55f, 0.5f);
		assertArgs(next("/figure/finger"), 4, 0, 0.55f, 0.5f, 1f);
		assertArgs(next("/finger"), "move", 0, 0.55f, 0.5f, 1f);
		// Turning feedback off hides the circle of a finger that is still held. Turning it on
		// again after the up still shows none, since no finger remains.
		MTCF_preferences.finger_feedback = false;
		assertTrue(circles().isEmpty());
		touch("up", 0, 0.55f, 0.5f);
		assertArgs(next("/figure/rmfinger"), 4, 0, 0.55f, 0.5f, 0f);
		assertArgs(next("/finger"), "out", 0, 0.55f, 0.5f, 0f);
		MTCF_preferences.finger_feedback = true;
		assertTrue(circles().isEmpty());
	}

	@Test
	public void severalFingersAreTrackedEachToItsOwnOut() throws Exception {
		touch("down", 0, 0.2f, 0.2f);
		touch("down", 1, 0.8f, 0.8f);
		touch("move", 1, 0.9f, 0.8f);
		touch("up", 1, 0.9f, 0.8f);
		touch("move", 0, 0.3f, 0.2f);
		touch("up", 0, 0.3f, 0.2f);
		List<String> seen = new ArrayList<String>();
		// Each until() call collects messages up to the next /finger, and only the last is kept.
		// Six touches give nine reports, because finger 0, held throughout, gets a move 0 between
		// finger 1's events.
		while (seen.size() < 9) {
			List<OSCMessage> got = until("/finger");
			Object[] m = got.get(got.size() - 1).getArguments();
			seen.add(m[0] + " " + m[1]);
		}
		assertEquals("[in 0, move 0, in 1, move 0, move 1, move 0, out 1, move 0, out 0]", seen.toString());
	}

	@Test
	public void touchesKeepTheirPlaceWhenQueuedOrOnAPortraitSurface() throws Exception {
		// These are raw pixels, and both events are taken before one frame; they come out in
		// order. Both axes are divided by 720 px, so (360, 360) → (0.5, 0.5) and x 720 → 1.
		device.touch("down", 0, 360, 360);
		device.touch("move", 0, 720, 360);
		frame();
		assertArgs(next("/finger"), "in", 0, 0.5f, 0.5f, 1f);
		assertArgs(next("/finger"), "move", 0, 1f, 0.5f, 1f);
		touch("up", 0, 1f, 0.5f);
		next("/finger");
		// On a 720 × 1280 portrait surface the unit is the 720 px width and y runs up from the
		// bottom. So (360, 960) px → (360/720, (1280 − 960)/720) = (0.5, 0.444), written here as
		// 0.25 * 1280 / 720.
		device.renderer.onSurfaceChanged(device.gl.gl, 720, 1280);
		device.touch("down", 1, 360, 960);
		frame();
		assertArgs(next("/finger"), "in", 1, 0.5f, 0.25f * 1280 / 720, 1f);
		device.touch("up", 1, 360, 960);
		frame();
	}

	@Test
	public void figuresAreHitWhereTheyAreDrawn() throws Exception {
		// The six corners trace an L: a 0.1-high foot along x from 0 to 0.4 and a 0.1-wide arm up
		// y to 0.4. That leaves the notch around (0.3, 0.3) empty.
		send("/figure", 1, "addvertex", 0f, 0f, 0.4f, 0f, 0.4f, 0.1f, 0.1f, 0.1f, 0.1f, 0.4f, 0f, 0.4f);
		frame();
		assertEquals("in the arm of the L", 1, tap(0.05f, 0.3f));
		assertEquals("in its notch", -1, tap(0.3f, 0.3f));
		// Position (1, 0, 0) shifts the L one unit along x, so the arm point becomes (1.05, 0.3).
		send("/figure", 1, "position", 1f, 0f, 0f);
		frame();
		assertEquals(1, tap(1.05f, 0.3f));
		assertEquals("moved away", -1, tap(0.05f, 0.3f));

		// Counted about its centre (1.1, 0.2), rectangle 2 covers (1.05, 0.05), which also lies in
		// the moved L's foot. The tap therefore lands on two figures and the order between them
		// decides.
		send("/figure", 2, "addrectangle", 1.1f, 0.2f, 0.4f, 0.4f);
		frame();
		assertEquals("the later one is on top", 2, tap(1.05f, 0.05f));
		send("/figure", 1, "layer", 5);
		frame();
		assertEquals("the higher layer wins", 1, tap(1.05f, 0.05f));
		// With touch disabled, figure 1 is passed over even though it is on top; hiding figure 2
		// then leaves no hit at all.
		send("/figure", 1, "touchenable", 0);
		frame();
		assertEquals(2, tap(1.05f, 0.05f));
		send("/figure", 2, "hide");
		frame();
		assertEquals(-1, tap(1.05f, 0.05f));
	}

	@Test
	public void matrixOfAFigureIsSentOnceAfterEachMove() throws Exception {
		send("/figure", 3, "addrectangle", 0.5f, 0.5f, 0.2f, 0.2f);
		// There are two frames after each change, so a matrix sent every frame would give four
		// messages rather than two.
		frame();
		frame();
		send("/figure", 3, "position", 1f, 0.25f, 0f);
		frame();
		frame();
		// Argument 0 is the figure id and arguments 1–16 are the matrix, so 13 and 14 are its
		// elements 12 and 13. Those are the x, y translation in column-major order: 1 and 0.25
		// after the move.
		List<List<Object>> sent = all("/figure/matrix");
		assertEquals(2, sent.size());
		assertEquals(3, sent.get(1).get(0));
		assertEquals(1f, (Float) sent.get(1).get(13), 1e-4);
		assertEquals(0.25f, (Float) sent.get(1).get(14), 1e-4);
	}

	@Test
	public void backgroundIsAColourOrAnImage() {
		// The first draw of a frame is the background: by default colour 25, 25, 125 over 255, and
		// untextured.
		assertArrayEquals(new float[] { 25 / 255f, 25 / 255f, 125 / 255f, 1 }, frame().get(0).color, 1e-4f);
		assertEquals(0, frame().get(0).texture);
		MTCF_preferences.bg_image_path = Environment.getExternalStorageDirectory() + "/mtcf_patches/backgrounds/blue.png";
		MTCF_preferences.use_image_as_background = true;
		MTCF_preferences.UpdateBGColors();
		List<StandInGL.Draw> frame = frame();
		// The image takes two draws, both textured and with a white colour.
		for (StandInGL.Draw bg : frame.subList(0, 2)) {
			assertTrue(bg.texture != 0);
			assertArrayEquals(new float[] { 1, 1, 1, 1 }, bg.color, 0);
		}
		// A span of 1.778 wide by 1 high is the whole screen in scene units, its width over its
		// height.
		float[] corners = Device.extent(frame.subList(0, 2));
		assertArrayEquals("the image covers the screen", new float[] { 0, 0, 1.778f, 1 }, corners, 1e-3f);
		MTCF_preferences.use_image_as_background = false;
	}
}
