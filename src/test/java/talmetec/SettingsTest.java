/*
 * Opens SettingsActivity fresh before each test and works it as a user would. Clicks go through
 * performClick followed by an idle of the main looper. List dialogs are read and answered through
 * Robolectric's shadow of the latest alert dialog, and widgets inside a dialog are found by
 * walking its view tree. Results are checked in the static MTCF_preferences fields, the activity's
 * views, toasts, the messages the peer received and the next frame.
 */
package talmetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.puredata.android.service.PdPreferences;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import taldanex.dani.main.FileManager;
import taldanex.dani.main.MTCF_preferences;
import taldanex.dani.main.R;
import taldanex.dani.main.SettingsActivity;

public class SettingsTest extends AppCase {

	private SettingsActivity settings;

	@Before
	public void openSettings() {
		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	private void click(int id) {
		settings.findViewById(id).performClick();
		// Idling after the click lets work that the click posted to the main looper finish before
		// the test looks at the result.
		Device.idle();
	}

	private static List<String> items() {
		// Reads the most recent alert dialog, so it must be called after the click that opened it.
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		List<String> items = new ArrayList<String>();
		for (CharSequence item : dialog.getItems()) items.add(item.toString());
		return items;
	}

	/**
	 * Walks depth-first, so found lists matching views in layout order; a matching ViewGroup is
	 * still searched inside.
	 */
	private static void collect(View view, Class<?> type, List<View> found) {
		if (type.isInstance(view)) found.add(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), type, found);
	}

	private boolean enabled(int id) {
		return settings.findViewById(id).isEnabled();
	}

	@Test
	public void connectionModesExcludeEachOtherAndEnableTheirControls() {
		// Checking Pd unchecks OSC and sets is_osc_Enabled to 0. It disables the OSC address and
		// port controls and enables the Pd ones.
		click(R.id.checkBox_pdlib);
		assertFalse(((CheckBox) settings.findViewById(R.id.checkBox_osc)).isChecked());
		assertEquals(0, MTCF_preferences.is_osc_Enabled);
		assertFalse(enabled(R.id.edit_ip_addr) || enabled(R.id.btn_set_ip_port));
		assertTrue(enabled(R.id.btn_set_pdpath) && enabled(R.id.btn_pd_properties));
		click(R.id.checkBox_pdlib);
		assertTrue("unchecking one checks the other", ((CheckBox) settings.findViewById(R.id.checkBox_osc)).isChecked());
		assertEquals(1, MTCF_preferences.is_osc_Enabled);
		assertTrue(enabled(R.id.edit_ip_addr) && enabled(R.id.edit_outgoing_port) && enabled(R.id.btn_set_ip_port));
		assertFalse(enabled(R.id.btn_set_pdpath) || enabled(R.id.btn_pd_properties));
	}

	@Test
	public void addressAndPortsAreStoredAndReconnect() throws Exception {
		// Drains a /connect already received, so the next one must come from this click.
		next("/connect");
		((EditText) settings.findViewById(R.id.edit_incomming_port)).setText("1240");
		((EditText) settings.findViewById(R.id.edit_ip_addr)).setText("localhost");
		click(R.id.btn_set_ip_port);
		assertEquals(1240, MTCF_preferences.incoming_port);
		assertEquals("localhost", MTCF_preferences.IP_addr);
		// The reconnect carries 1235, the outgoing port, which this click left unchanged.
		assertArgs(next("/connect"), 1235);
		assertTrue(device.newToasts().contains("Address and ports set"));

		((EditText) settings.findViewById(R.id.edit_incomming_port)).setText("1241");
		((EditText) settings.findViewById(R.id.edit_outgoing_port)).setText("12x");
		click(R.id.btn_set_ip_port);
		assertEquals(Arrays.asList("Ports must be numbers"), device.newToasts());
		assertEquals(1235, MTCF_preferences.outgoing_port);
		assertEquals("neither port is stored", 1240, MTCF_preferences.incoming_port);
		assertTrue("no reconnect", all("/connect").isEmpty());
	}

	@Test
	public void choosingAPatchSwitchesToPdAndConnects() throws Exception {
		click(R.id.btn_set_pdpath);
		// Only hello is offered from the bundled patches. Choosing it stores its full path,
		// selects Pd and starts it, and the core's toast confirms the connection.
		assertEquals(Arrays.asList("hello"), items());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(new File(Environment.getExternalStorageDirectory(), "mtcf_patches/Examples/hello").getPath(), MTCF_preferences.Path_patch);
		assertEquals(0, MTCF_preferences.is_osc_Enabled);
		assertEquals("hello", ((TextView) settings.findViewById(R.id.text_pdpath_final)).getText().toString());
		assertTrue(PdTest.waitFor(device, "Using last core"));
	}

	@Test
	public void patchesAreFoldersHoldingMainPd() throws Exception {
		// Of these three files only mine counts, because the file must be named main.pd exactly;
		// Main.pd and main.pdx make no patch.
		for (String f : new String[] { "mine/main.pd", "Examples/caps/Main.pd", "Examples/other/main.pdx" }) {
			File file = new File(Environment.getExternalStorageDirectory(), "mtcf_patches/" + f);
			file.getParentFile().mkdirs();
			file.createNewFile();
		}
		click(R.id.btn_set_pdpath);
		assertEquals(Arrays.asList("hello", "mine"), items());

		// With patch_files cleared and both folders deleted, the click shows a toast in place of a
		// dialog. The newToasts call before it drains older toasts so that only this one is
		// compared.
		MTCF_preferences.patch_files = null;
		FileManager.Delete("/Examples");
		FileManager.Delete("/mine");
		device.newToasts();
		click(R.id.btn_set_pdpath);
		assertEquals(Arrays.asList("Any puredata-mtcf patch found"), device.newToasts());
	}

	@Test
	public void audioPropertiesOpenPdsSettingsScreen() {
		click(R.id.checkBox_pdlib);
		click(R.id.btn_pd_properties);
		assertEquals(PdPreferences.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void oldCoreCheckboxChoosesTheCore() {
		assertFalse(((CheckBox) settings.findViewById(R.id.checkBox_core)).isChecked());
		click(R.id.checkBox_core);
		assertTrue(MTCF_preferences.use_old_core);
		click(R.id.checkBox_core);
		assertFalse(MTCF_preferences.use_old_core);
	}

	@Test
	public void backgroundImagesAreListedAndChosen() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "mtcf_patches/backgrounds");
		// Upper-case LOUD.PNG is listed and notes.txt is not, so the png extension matches in
		// either case. "none" follows the three images, at index 3.
		new File(folder, "LOUD.PNG").createNewFile();
		new File(folder, "notes.txt").createNewFile();
		click(R.id.btn_set_bg);
		List<String> items = items();
		assertEquals(new HashSet<String>(Arrays.asList("blue.png", "orange.png", "LOUD.PNG", "none")), new HashSet<String>(items));
		assertEquals("none", items.get(3));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(items.indexOf("blue.png"));
		assertEquals(new File(folder, "blue.png").getPath(), MTCF_preferences.bg_image_path);
		assertTrue(MTCF_preferences.use_image_as_background);
		assertEquals("blue.png", ((TextView) settings.findViewById(R.id.background_description)).getText().toString());
		click(R.id.btn_set_bg);
		// Choosing "none" turns the image background off.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		assertFalse(MTCF_preferences.use_image_as_background);

		MTCF_preferences.background_files = null;
		FileManager.Delete("/backgrounds");
		device.newToasts();
		click(R.id.btn_set_bg);
		assertEquals(Arrays.asList("No backgrounds found, using rgb color..."), device.newToasts());
	}

	@Test
	public void colourPickerStartsAtTheBackgroundColourAndSetsIt() {
		// Set first so the test can see that choosing a colour turns the image off.
		MTCF_preferences.use_image_as_background = true;
		click(R.id.btn_set_color);
		Dialog dialog = ShadowDialog.getLatestDialog();
		List<View> bars = new ArrayList<View>(), buttons = new ArrayList<View>();
		collect(dialog.getWindow().getDecorView(), SeekBar.class, bars);
		collect(dialog.getWindow().getDecorView(), Button.class, buttons);
		// The bars start at the current background colour, 25, 25, 125, even while an image is in
		// use.
		assertEquals(Arrays.asList(25, 25, 125), Arrays.asList(((SeekBar) bars.get(0)).getProgress(),
				((SeekBar) bars.get(1)).getProgress(), ((SeekBar) bars.get(2)).getProgress()));
		((SeekBar) bars.get(0)).setProgress(200);
		// The last button found applies the colour. bg_red becomes 200 while the others stay, the
		// dialog closes, and the next frame's background red is 200/255.
		buttons.get(buttons.size() - 1).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(Arrays.asList(200, 25, 125), Arrays.asList(MTCF_preferences.bg_red, MTCF_preferences.bg_green, MTCF_preferences.bg_blue));
		assertFalse(MTCF_preferences.use_image_as_background);
		assertEquals("r:200 g:25 b:125", ((TextView) settings.findViewById(R.id.background_description)).getText().toString());
		assertEquals(200 / 255f, frame().get(0).color[0], 1e-4);
	}

	@Test
	public void togglesSwitchDebugTextAndFingerFeedback() {
		// Each toggle click flips its preference from its starting value: debug text goes on and
		// finger feedback goes off.
		click(R.id.toggle_debug_text);
		assertTrue(MTCF_preferences.debug_text);
		click(R.id.toggle_fingerfeedback_text);
		assertFalse(MTCF_preferences.finger_feedback);
	}
}
