/*
 * Checks the app's start and lifecycle end to end. It covers unpacking content folders to external
 * storage and toasting the core version, saving and reloading preferences across a restart, and
 * the OSC handshake and UDP input. It also covers debug text for port errors and the options menu.
 * Tests that destroy the activity create a new Device so the shared close() still has one to stop.
 */
package talmetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.view.WindowManager;
import android.webkit.WebView;

import java.io.File;
import java.io.FileWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import com.illposed.osc.OSCMessage;

import taldanex.dani.main.FileManager;
import taldanex.dani.main.MTCF;
import taldanex.dani.main.MTCF_connectionManager;
import taldanex.dani.main.MTCF_preferences;
import taldanex.dani.main.R;
import taldanex.dani.main.SettingsActivity;

public class AppTest extends AppCase {

	private static File patches(String path) {
		// Content is unpacked under mtcf_patches in external storage.
		return new File(Environment.getExternalStorageDirectory(), "mtcf_patches/" + path);
	}

	private static void write(File file, String text) throws Exception {
		FileWriter w = new FileWriter(file);
		w.write(text);
		w.close();
	}

	@Test
	public void startUnpacksTheContentFoldersFullScreenInLandscape() {
		for (String f : new String[] { "backgrounds/blue.png", "webcontent/help/help.html", "core/coreinfo",
				"Examples/hello/main.pd", "core_old/coreinfo" })
			assertTrue(f, patches(f).isFile());
		// newToasts returns each toast once, so this checks the toasts shown since Device was
		// created.
		assertTrue(device.newToasts().contains("core version: 0.2.1"));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, device.activity.getRequestedOrientation());
		assertTrue((device.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
	}

	@Test
	public void startUnpacksOnlyWhatIsMissingOrOutdated() throws Exception {
		// Setup: webcontent is marked outdated and core current, one example and one background
		// are deleted, and core_old's marker is changed.
		write(patches("webcontent/webcontentversion"), "0.9");
		write(patches("core/coreinfo"), "0.2.1");
		patches("Examples/hello/main.pd").delete();
		write(patches("core_old/coreinfo"), "old");
		patches("backgrounds/blue.png").delete();
		// The app is destroyed and started again so unpacking runs against the changed files.
		device.controller.pause().stop().destroy();
		// Toasts from the first start are consumed so only the restart's toasts are compared.
		device.newToasts();
		device = new Device();

		// A webcontent version of 0.9 is older, so the folder is unpacked again and the version
		// file reads 1.0.
		assertEquals("1.0", FileManager.GetFirstLineof("/webcontent", "webcontentversion"));
		// The core version already matched, so the deleted example is not restored.
		assertFalse("core is current, so examples stay as they are", patches("Examples/hello/main.pd").exists());
		// core_old is not overwritten on restart.
		assertEquals("old", FileManager.GetFirstLineof("/core_old", "coreinfo"));
		// The backgrounds folder still exists, so its missing file is not restored.
		assertFalse("backgrounds exists", patches("backgrounds/blue.png").exists());
		assertEquals(Arrays.asList("Webcontent folder created.", "core version: 0.2.1"), device.newToasts());
		// A missing file or folder gives an empty string, not an exception.
		assertEquals("", FileManager.GetFirstLineof("/core", "missing"));
		assertEquals("", FileManager.GetFirstLineof("/nowhere", "coreinfo"));
	}

	@Test
	public void settingsAreSavedOnStopAndReadBackOnTheNextStart() {
		MTCF_preferences.incoming_port = 4321;
		MTCF_preferences.IP_addr = "127.0.0.2";
		MTCF_preferences.debug_text = true;
		MTCF_preferences.finger_feedback = false;
		MTCF_preferences.bg_red = 7;
		MTCF_preferences.use_old_core = true;
		// Pausing and stopping is what writes the preferences.
		device.controller.pause().stop();
		SharedPreferences saved = device.activity.getSharedPreferences(MTCF.PREFS_NAME, 0);
		assertEquals(4321, saved.getInt("incoming_port", 0));

		// The static fields are overwritten so that the values seen after the next create must
		// have been read back.
		MTCF_preferences.incoming_port = 1;
		MTCF_preferences.debug_text = false;
		MTCF_preferences.use_old_core = false;
		// Creating a second activity reads the saved preferences into the static fields.
		ActivityController<MTCF> again = Robolectric.buildActivity(MTCF.class).create();
		assertEquals(4321, MTCF_preferences.incoming_port);
		assertEquals("127.0.0.2", MTCF_preferences.IP_addr);
		assertTrue(MTCF_preferences.debug_text);
		assertFalse(MTCF_preferences.finger_feedback);
		assertEquals(7, MTCF_preferences.bg_red);
		assertTrue(MTCF_preferences.use_old_core);
		again.destroy();
		// The first activity is resumed again so close() can pause it.
		device.controller.resume();
	}

	@Test
	public void oscPeerIsToldThePortsAndDrivesTheSurfaceUntilDestroy() throws Exception {
		// The app sends /connect and then /init, each carrying 1235, the port of the listener that
		// AppCase opens.
		assertEquals(Arrays.<Object>asList(1235), next("/connect"));
		assertEquals(Arrays.<Object>asList(1235), next("/init"));
		DatagramSocket socket = new DatagramSocket();
		byte[] bytes = new OSCMessage("/text", new Object[] { 1, "write", "hi" }).getByteArray();
		// Sent as a real UDP datagram to port 1234, where the app listens.
		socket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getLoopbackAddress(), 1234));
		long until = System.currentTimeMillis() + 5000;
		while (!texts().contains("hi") && System.currentTimeMillis() < until) Thread.sleep(20);
		assertTrue(texts().contains("hi"));

		device.controller.pause().stop().destroy();
		// After destroy the app reports it is not connected, has cleared its elements and stops
		// reading port 1234.
		assertFalse(MTCF_connectionManager.GetInstance().IsConnected());
		assertFalse("destroy resets the elements", texts().contains("hi"));
		socket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getLoopbackAddress(), 1234));
		Thread.sleep(300);
		assertFalse("no longer listening", texts().contains("hi"));
		socket.close();
		// A fresh Device so close() has a live activity to stop.
		device = new Device();
	}

	@Test
	public void debugTextShowsPermanentLinesAndPortErrorsWhileOn() {
		MTCF_preferences.debug_text = true;
		MTCF_preferences.outgoing_port = 80;
		MTCF_connectionManager.GetInstance().Init();
		// The error line is drawn as text while debug_text is on.
		assertTrue(texts().contains("mMTCF: unable to set port 80"));
		MTCF_preferences.debug_text = false;
		// Turning the flag off hides the line on the very next frame.
		assertFalse(texts().contains("mMTCF: unable to set port 80"));
		// The outgoing port is set back to 1235 for later tests.
		MTCF_preferences.outgoing_port = 1235;
	}

	@Test
	public void menuOpensSettingsAboutAndHelp() {
		MTCF activity = device.activity;
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertEquals(3, menu.size());
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.settings));
		// The settings item starts SettingsActivity.
		assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		for (String page : new String[] { "about", "help" }) {
			activity.onOptionsItemSelected(new RoboMenuItem(page.equals("about") ? R.id.about : R.id.help));
			ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
			assertEquals(page, dialog.getTitle().toString());
			// The about and help dialogs show a WebView that loads the unpacked page file.
			String url = shadowOf((WebView) dialog.getView()).getLastLoadedUrl();
			assertTrue(url, url.endsWith("/mtcf_patches/webcontent/" + page + "/" + page + ".html"));
			// The URL is a file URL whose path exists on disk.
			assertTrue(new File(url.substring("file://".length())).isFile());
		}
	}
}
