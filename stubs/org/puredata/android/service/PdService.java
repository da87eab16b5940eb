/*
 * Stand-in for libpd's PdService. No audio runs here; what the user sees of it stays: while
 * "audio" runs, the service is in the foreground with a notification that leads back to the app.
 */
package org.puredata.android.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;

import java.io.IOException;

public class PdService extends Service {

	public class PdBinder extends Binder {
		public PdService getService() {
			return PdService.this;
		}
	}

	private final PdBinder binder = new PdBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * Negative values take the audio preferences; parameters no sound card could take fail.
	 */
	public void initAudio(int srate, int nic, int noc, float millis) throws IOException {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		try {
			if (srate < 0) srate = Integer.parseInt(prefs.getString(PdPreferences.KEYS[0], PdPreferences.DEFAULTS[0]));
			if (nic < 0) nic = Integer.parseInt(prefs.getString(PdPreferences.KEYS[1], PdPreferences.DEFAULTS[1]));
			if (noc < 0) noc = Integer.parseInt(prefs.getString(PdPreferences.KEYS[2], PdPreferences.DEFAULTS[2]));
		} catch (NumberFormatException e) {
			throw new IOException("unreadable audio settings: " + e.getMessage());
		}
		// The resolved values are only checked and then dropped: nothing is opened or kept,
		// whereas libpd's initAudio sets up its audio with them.
		if (srate <= 0 || nic < 0 || noc < 0)
			throw new IOException("audio parameters not supported: " + srate + " Hz, " + nic + " in, " + noc + " out");
	}

	public void startAudio(Intent intent, int icon, String title, String description) {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		manager.createNotificationChannel(new NotificationChannel("pd", "Pure Data", NotificationManager.IMPORTANCE_LOW));
		PendingIntent pending = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new Notification.Builder(this, "pd")
				.setSmallIcon(icon).setContentTitle(title).setContentText(description)
				.setContentIntent(pending).setOngoing(true).build();
		startForeground(1, notification);
	}

	public void stopAudio() {
		stopForeground(true);
	}
}
