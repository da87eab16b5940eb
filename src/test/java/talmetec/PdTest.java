/*
 * Runs the app with a Pure Data patch in place of an OSC peer and checks the link both ways.
 * Messages a patch sends to from_pd_mtcf act on the surface, and touches reach the patch on
 * from_mtcf. Progress shows only through toasts, so waitFor drives the main looper until the
 * expected toast appears. connectPd chooses a patch, switches OSC off, starts the connection and
 * waits for the core's toast. The other tests check the load error, the old-core choice and an
 * audio restart after a preference change.
 */
package talmetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.puredata.core.PdBase;
import org.puredata.core.PdReceiver;
import org.robolectric.util.ReflectionHelpers;

import taldanex.dani.main.MTCF_connectionManager;
import taldanex.dani.main.MTCF_preferences;
import taldanex.dani.main.PDLibManager;

public class PdTest extends AppCase {

	/** Lets the main looper run, as Android would, until a toast starting with that text shows. */
	static boolean waitFor(Device device, String toast) throws InterruptedException {
		// Polls every 20 ms for up to 10 s. Each pass idles the main looper so that posted work
		// can raise its toast.
		for (long until = System.currentTimeMillis() + 10000; System.currentTimeMillis() < until; Thread.sleep(20)) {
			Device.idle();
			for (String shown : device.newToasts()) if (shown.startsWith(toast)) return true;
		}
		return false;
	}

	private boolean connectPd(String patch) throws InterruptedException {
		MTCF_preferences.Path_patch = Environment.getExternalStorageDirectory() + "/mtcf_patches/" + patch;
		// Zero selects Pd rather than OSC for the Init that follows.
		MTCF_preferences.is_osc_Enabled = 0;
		MTCF_connectionManager.GetInstance().Init();
		return waitFor(device, MTCF_preferences.use_old_core ? "Using old core" : "Using last core");
	}

	@Test
	public void patchDrivesTheSurfaceAndHearsTheApp() throws Exception {
		assertTrue(connectPd("Examples/hello"));
		Notification audio = shadowOf(device.pd).getLastForegroundNotification();
		assertEquals("Return to MTCF.", shadowOf(audio).getContentText().toString());

		PdBase.sendMessage("from_pd_mtcf", "/text", 1, "write", "hello");
		assertTrue(texts().contains("hello"));
		MTCF_preferences.debug_text = true;
		((PdReceiver) ReflectionHelpers.getField(PDLibManager.GetIsntance(), "receiver")).print("loaded");
		assertTrue(texts().contains("pd: loaded"));

		final List<String> toPatch = new ArrayList<String>();
		final Thread[] landing = new Thread[1];
		// Replaces the app's receiver, so from here on messages addressed to the patch are
		// recorded by the test.
		PdBase.setReceiver(new PdReceiver() {
			public void print(String s) {}
			public void receiveBang(String source) {}
			public void receiveFloat(String source, float x) {}
			public void receiveList(String source, Object... args) {}
			public void receiveSymbol(String source, String symbol) {}
			public void receiveMessage(String source, String symbol, Object... args) {
				toPatch.add(source + " " + symbol + " " + Arrays.asList(args));
				// Only the first message after landing is armed starts the thread; landing is
				// cleared first so the second finger's own messages do not start it again. The
				// join waits at most 500 ms, so the second finger lands while the app is still
				// sending finger 0's "in".
				Thread ui = landing[0];
				landing[0] = null;
				if (ui == null) return;
				ui.start();
				try {
					ui.join(500);
				} catch (InterruptedException e) {}
			}
		});
		PdBase.subscribe("from_mtcf");
		touch("down", 0, 0.5f, 0.5f);
		touch("up", 0, 0.5f, 0.5f);
		assertEquals(Arrays.asList("from_mtcf /finger [in, 0, 0.5, 0.5, 1.0]", "from_mtcf /finger [out, 0, 0.5, 0.5, 0.0]"), toPatch);

		// a second finger lands, on the UI thread, while the frame still sends the first one's "in"
		toPatch.clear();
		// Finger 1 at x 900 px arrives as 900/720 = 1.25, after finger 0's in and move.
		Thread ui = landing[0] = new Thread() {
			public void run() {
				device.touch("down", 1, 900, 360);
			}
		};
		touch("down", 0, 0.5f, 0.5f);
		ui.join();
		frame();
		assertEquals(Arrays.asList("from_mtcf /finger [in, 0, 0.5, 0.5, 1.0]", "from_mtcf /finger [move, 0, 0.5, 0.5, 1.0]",
				"from_mtcf /finger [in, 1, 1.25, 0.5, 1.0]"), toPatch);
	}

	@Test
	public void patchThatCannotLoadShowsTheError() throws Exception {
		MTCF_preferences.Path_patch = "/nowhere";
		MTCF_preferences.is_osc_Enabled = 0;
		MTCF_connectionManager.GetInstance().Init();
		assertTrue(waitFor(device, "Error loading patch at: /nowhere"));
	}

	@Test
	public void oldCoreIsUsedWhenChosen() throws Exception {
		MTCF_preferences.use_old_core = true;
		assertTrue(connectPd("Examples/hello"));
		MTCF_preferences.use_old_core = false;
	}

	@Test
	public void audioPreferenceChangeRestartsAudio() throws Exception {
		assertTrue(connectPd("Examples/hello"));
		PreferenceManager.getDefaultSharedPreferences(device.app).edit().putString("srate", "0").commit();
		// A sample rate of 0 is refused when audio restarts, and the failure surfaces as a toast.
		assertTrue(waitFor(device, "java.io.IOException: audio parameters not supported: 0 Hz"));
	}
}
