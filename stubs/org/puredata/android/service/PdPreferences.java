/*
 * Stand-in for libpd's audio settings screen: sample rate and channel counts, kept in the
 * default shared preferences where PdService reads them.
 */
package org.puredata.android.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

public class PdPreferences extends PreferenceActivity {

	static final String[] KEYS = { "srate", "inchannels", "outchannels" };
	static final String[] DEFAULTS = { "44100", "1", "2" };
	private static final String[] TITLES = { "Sample rate", "Input channels", "Output channels" };

	// fills in the settings not chosen yet
	public static void initPreferences(Context context) {
		// Defaults are fixed values here, whereas libpd's initPreferences takes them from the
		// device's suggested audio parameters.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		for (int i = 0; i < KEYS.length; i++) {
			if (!prefs.contains(KEYS[i])) editor.putString(KEYS[i], DEFAULTS[i]);
		}
		editor.commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
		for (int i = 0; i < KEYS.length; i++) {
			EditTextPreference preference = new EditTextPreference(this);
			preference.setKey(KEYS[i]);
			preference.setTitle(TITLES[i]);
			screen.addPreference(preference);
		}
		setPreferenceScreen(screen);
	}
}
