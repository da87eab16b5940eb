/*
 * Runs the app interactively for a person at a terminal, with two threads sharing one queue. A
 * daemon reader thread moves standard-input lines into the queue and ends them with the END
 * marker. The test thread drains the queue, applying each line as touch or sensor input. Only when
 * the queue is empty does it draw a frame, idle the main looper, print toasts and sleep 50 ms, so
 * a burst of typed lines is applied in full before the next frame. Pausing, stopping and
 * destroying the activity at the end lets toasts raised on the way out be printed too.
 */
package talmetec;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gpu.StandInGL;

/**
 * The start (see README): Robolectric hosts the app as Android would. Reads the device's input
 * from standard input until it ends: "down|move|up <pointer> <x px> <y px>" and
 * "sensor <name> <values...>". Prints each toast and each frame that differs from the last.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/**
	 * A separate String object, compared by identity below, so a typed line reading end is treated
	 * as input rather than ending the run.
	 */
	private static final String END = new String("end");

	@Test
	public void run() throws Exception {
		final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		Thread reader = new Thread() {
			public void run() {
				try {
					BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
					for (String line; (line = in.readLine()) != null;) lines.add(line);
				} catch (Exception e) {
					System.out.println("input: " + e);
				}
				// Added after end of input or after a read error, so the loop always stops once
				// input is gone.
				lines.add(END);
			}
		};
		// Being a daemon, a reader still blocked on standard input does not keep the JVM alive.
		reader.setDaemon(true);
		reader.start();

		Device device = new Device();
		String[] folders = new File(Environment.getExternalStorageDirectory(), "mtcf_patches").list();
		Arrays.sort(folders);
		System.out.println("mtcf_patches in " + Environment.getExternalStorageDirectory() + ": " + Arrays.toString(folders));
		device.surface();

		String last = "";
		// poll() returns null instead of waiting when no line is queued; that case falls through
		// to drawing a frame.
		for (String line = lines.poll(); line != END; line = lines.poll()) {
			if (line != null) {
				String[] w = line.trim().split("\\s+");
				try {
					if (w[0].equals("sensor")) {
						// Every word after the sensor name becomes a value, so "sensor light 42"
						// gives {42}.
						float[] values = new float[w.length - 2];
						for (int i = 2; i < w.length; i++) values[i - 2] = Float.parseFloat(w[i]);
						device.sensor(w[1], values);
					} else {
						device.touch(w[0], Integer.parseInt(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[3]));
					}
				} catch (RuntimeException e) {
					System.out.println("not understood: " + line);
				}
				continue;
			}
			List<StandInGL.Draw> frame = device.frame();
			String now = Device.describe(frame);
			// Frames are compared by their text description, so an unchanged screen prints
			// nothing.
			if (!now.equals(last)) System.out.print("frame:\n" + now);
			last = now;
			Device.idle();
			for (String toast : device.newToasts()) System.out.println("toast: " + toast);
			Thread.sleep(50);
		}
		device.controller.pause().stop().destroy();
		for (String toast : device.newToasts()) System.out.println("toast: " + toast);
		System.out.println("stopped");
	}
}
