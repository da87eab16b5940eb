/*
 * Sets up each test. Before the test it opens an OSC listener on port 1235, creates a Device,
 * sizes its surface and draws a first frame; after the test it walks the activity to destroy and
 * closes the port. Messages the listener receives go into a queue, and until, next and all drain
 * it in arrival order, so each message is seen once. send hands a message straight to the app's
 * connection manager without using the network. frame, texts, triangles and touch read and drive
 * the renderer.
 */
package talmetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.illposed.osc.OSCListener;
import com.illposed.osc.OSCMessage;
import com.illposed.osc.OSCPortIn;

import gpu.StandInGL;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import taldanex.dani.main.MTCF_connectionManager;

/**
 * Each test starts the app as a launcher does, its surface sized by the stand-in GL, with a peer
 * listening where the app sends OSC; the app is destroyed after it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase implements OSCListener {

	protected Device device;
	private OSCPortIn peer;
	/**
	 * The listener thread fills this queue and the test thread drains it.
	 */
	private final BlockingQueue<OSCMessage> received = new LinkedBlockingQueue<OSCMessage>();

	@Before
	public void launch() throws Exception {
		peer = new OSCPortIn(1235);
		// The pattern matches every address, so all messages are queued.
		peer.addListener("/.*", this);
		peer.startListening();
		device = new Device();
		device.surface();
		// A first frame is drawn once the surface has its size.
		device.frame();
	}

	@After
	public void close() {
		// The port is closed so the next test can listen on 1235 again.
		device.controller.pause().stop().destroy();
		peer.stopListening();
		peer.close();
	}

	@Override
	public void acceptMessage(Date time, OSCMessage message) {
		received.add(message);
	}

	/** The messages the peer gets up to the first at that address. */
	protected List<OSCMessage> until(String address) throws InterruptedException {
		List<OSCMessage> got = new ArrayList<OSCMessage>();
		// Waits up to 5 seconds for each message; messages before the wanted address are consumed
		// too.
		for (OSCMessage m; (m = received.poll(5, TimeUnit.SECONDS)) != null;) {
			got.add(m);
			if (m.getAddress().equals(address)) return got;
		}
		// assertNotNull on null always fails, with a message naming the address; the return after
		// it is never reached.
		assertNotNull("no " + address + " arrived", null);
		return null;
	}

	/** The arguments of the next message the peer gets at that address, skipping others. */
	protected List<Object> next(String address) throws InterruptedException {
		List<OSCMessage> got = until(address);
		// The last message that until collected is the one at the address.
		return Arrays.asList(got.get(got.size() - 1).getArguments());
	}

	/** Compares OSC arguments, floats to within 0.001. */
	protected static void assertArgs(List<Object> got, Object... expected) {
		// The argument count is checked first, with the whole list as the failure message.
		assertEquals(got.toString(), expected.length, got.size());
		for (int i = 0; i < expected.length; i++) {
			// Only Float expectations get the tolerance; other values use equals, so Integer 1
			// does not match Float 1f.
			if (expected[i] instanceof Float) assertEquals(got.toString(), (Float) expected[i], (Float) got.get(i), 1e-3);
			else assertEquals(got.toString(), expected[i], got.get(i));
		}
	}

	/** Messages at that address that arrive within half a second. */
	protected List<List<Object>> all(String address) throws InterruptedException {
		List<List<Object>> found = new ArrayList<List<Object>>();
		// Drains until the peer has been quiet for 500 ms; messages at other addresses are
		// discarded.
		for (OSCMessage m; (m = received.poll(500, TimeUnit.MILLISECONDS)) != null;)
			if (m.getAddress().equals(address)) found.add(Arrays.asList(m.getArguments()));
		return found;
	}

	/** A message as the OSC listener hands it to the app. */
	protected static void send(String address, Object... args) {
		MTCF_connectionManager.GetInstance().acceptMessage(new Date(), new OSCMessage(address, args));
	}

	protected List<StandInGL.Draw> frame() {
		// Returns a copy, separate from the list the GL object holds.
		return new ArrayList<StandInGL.Draw>(device.frame());
	}

	protected List<String> texts() {
		return Device.texts(device.frame());
	}

	/** Untextured filled triangles of that colour (0..255), as a figure draws them. */
	protected static List<StandInGL.Draw> triangles(List<StandInGL.Draw> frame, int r, int g, int b) {
		List<StandInGL.Draw> found = new ArrayList<StandInGL.Draw>();
		for (StandInGL.Draw d : frame)
			if (d.mode == GL10.GL_TRIANGLE_FAN && d.count == 3 && Math.abs(d.color[0] * 255 - r) < 0.5
					&& Math.abs(d.color[1] * 255 - g) < 0.5 && Math.abs(d.color[2] * 255 - b) < 0.5)
				found.add(d);
		return found;
	}

	/** Screen pixels of a scene point on the 1280x720 surface. */
	protected void touch(String what, int id, float x, float y) {
		// One scene unit is 720 pixels, and scene y grows upward while screen y grows downward;
		// (0.5, 0.25) becomes pixel (360, 540).
		device.touch(what, id, x * 720, (1 - y) * 720);
		// A frame is drawn after the touch so the renderer handles it.
		device.frame();
	}
}
