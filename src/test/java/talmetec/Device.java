/*
 * Launches MTCF with the launcher intent through Robolectric, with PdService bound to its real
 * binder. It finds the activity's GL surface and renderer, and calls the renderer directly on the
 * test thread with StandInGL, which records each draw in a list. touch builds multi-pointer
 * MotionEvents from the pointers currently held, and sensor sends readings to registered
 * listeners. The static helpers read a recorded frame back as text runs, bounding boxes and a
 * readable dump.
 */
package talmetec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Toast;

import gpu.StandInGL;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

import org.puredata.android.service.PdService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import taldanex.dani.main.MTCF;

/**
 * The device's part, for the start and the tests: launches MTCF as a launcher does, gives the
 * surface's own renderer the stand-in GL, and delivers touches and sensor readings.
 */
public class Device {

	/**
	 * Parallel to TYPES: a name's index gives its sensor type.
	 */
	static final String[] SENSORS = { "accelerometer", "magneticfield", "gyroscope", "light", "proximity",
			"linearacceleration", "rotationvector", "gravity" };
	static final int[] TYPES = { Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_GYROSCOPE,
			Sensor.TYPE_LIGHT, Sensor.TYPE_PROXIMITY, Sensor.TYPE_LINEAR_ACCELERATION, Sensor.TYPE_ROTATION_VECTOR,
			Sensor.TYPE_GRAVITY };

	public final Application app = RuntimeEnvironment.getApplication();
	public final ActivityController<MTCF> controller;
	public final MTCF activity;
	public final GLSurface surface;
	public final GLRenderer renderer;
	public final StandInGL gl = new StandInGL();
	public final PdService pd = Robolectric.setupService(PdService.class);
	private final SensorManager sensors;
	/**
	 * Holds the pointers currently down, in the order they went down; that order sets each
	 * pointer's index in an event.
	 */
	private final LinkedHashMap<Integer, float[]> pointers = new LinkedHashMap<Integer, float[]>();
	private long downTime;
	private int toastsSeen = 0;

	public Device() {
		// the Pd service answers a bind with its real binder, as Android's would
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PdService.class), pd.onBind(null));
		// Toasts shown before this launch are skipped by newToasts.
		toastsSeen = shadowOf(app).getShownToasts().size();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup() runs create, start and resume, plus the visible step.
		controller = Robolectric.buildActivity(MTCF.class, launch).setup();
		activity = controller.get();
		// The GL surface is the first child of the content view.
		surface = (GLSurface) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		renderer = surface.myrenderer;
		sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		for (int type : TYPES) shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
		// Runs the work that start-up posted to the main looper.
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The GL thread's first calls: surface created, then sized 1280x720. */
	public void surface() {
		// Called directly on the test thread, so the surface is created and sized before the first
		// frame.
		renderer.onSurfaceCreated(gl.gl, null);
		renderer.onSurfaceChanged(gl.gl, 1280, 720);
	}

	public List<StandInGL.Draw> frame() {
		renderer.onDrawFrame(gl.gl);
		return gl.frame;
	}

	/** A touch in screen pixels: "down", "move" or "up" of one pointer, the others held. */
	public void touch(String what, int id, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// The gesture's down time is set when the first pointer goes down, and stays until all
		// pointers are up.
		if (pointers.isEmpty()) downTime = now;
		// A move or up for a pointer that is not down is ignored.
		if (what.equals("down")) pointers.put(id, new float[] { x, y });
		else if (pointers.containsKey(id)) pointers.put(id, new float[] { x, y });
		else return;
		// The pointer index comes from insertion order. For example, with pointers 3 and then 7
		// held, lifting 7 gives ACTION_POINTER_UP | (1 << 8).
		int index = new ArrayList<Integer>(pointers.keySet()).indexOf(id), action;
		if (what.equals("move")) action = MotionEvent.ACTION_MOVE;
		else if (pointers.size() == 1) action = what.equals("down") ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP;
		else action = (what.equals("down") ? MotionEvent.ACTION_POINTER_DOWN : MotionEvent.ACTION_POINTER_UP)
				| (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		// n is counted before an up pointer is removed, so the up event still lists the lifted
		// pointer.
		int n = pointers.size(), i = 0;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (Integer pid : pointers.keySet()) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = pid;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = pointers.get(pid)[0];
			coords[i].y = pointers.get(pid)[1];
			coords[i].pressure = 1f;
			i++;
		}
		if (what.equals("up")) pointers.remove(id);
		// Sends n pointers with meta state 0, precision 1 and no flags.
		MotionEvent event = MotionEvent.obtain(downTime, now, action, n, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
		surface.onTouchEvent(event);
		// as Android does once the view has handled it
		event.recycle();
	}

	/** A reading of one of the eight sensors, delivered to the listeners registered for it. */
	public void sensor(String name, float... values) {
		// An unknown name sends nothing.
		for (int k = 0; k < SENSORS.length; k++) {
			if (!SENSORS[k].equals(name)) continue;
			Sensor sensor = sensors.getDefaultSensor(TYPES[k]);
			shadowOf(sensors).sendSensorEventToListeners(new SensorEvent(sensor, SensorManager.SENSOR_STATUS_ACCURACY_HIGH, System.nanoTime(), values), sensor);
		}
	}

	/** Texts shown since the last call. */
	public List<String> newToasts() {
		List<Toast> shown = shadowOf(app).getShownToasts();
		List<String> texts = new ArrayList<String>();
		for (; toastsSeen < shown.size(); toastsSeen++)
			texts.add((String) ReflectionHelpers.getField(shadowOf(shown.get(toastsSeen)), "text"));
		return texts;
	}

	private static boolean glyph(StandInGL.Draw d) {
		// A glyph is a textured quad drawn as a 4-vertex fan; other draws end a text run.
		return d.uv != null && d.count == 4 && d.mode == GL10.GL_TRIANGLE_FAN;
	}

	/**
	 * The texts a frame drew, each with the scene position of its first glyph: the font's quads
	 * are cells of a 16 x 8 grid by character code, so a quad's lowest texture corner tells its
	 * character. A run ends at any other draw, a new line or a step back.
	 */
	public static List<Object[]> runs(List<StandInGL.Draw> frame) {
		List<Object[]> runs = new ArrayList<Object[]>();
		StringBuilder run = null;
		float lastX = 0, lastY = 0;
		for (StandInGL.Draw d : frame) {
			if (!glyph(d)) {
				run = null;
				continue;
			}
			// A new run starts at the first glyph, when y changes, or when x does not increase.
			if (run == null || d.xy[1] != lastY || d.xy[0] <= lastX) {
				run = new StringBuilder();
				runs.add(new Object[] { run, d.xy[0], d.xy[1] });
			}
			// uv[0..1] and uv[4..5] are opposite corners, so their minima give the cell's low
			// corner.
			float u = Math.min(d.uv[0], d.uv[4]), v = Math.min(d.uv[1], d.uv[5]);
			// Row × 16 + column gives the character; for example, u = 0.0625 and v = 0.5 give 4 ×
			// 16 + 1 = 65, which is 'A'.
			run.append((char) (Math.round(v * 8) * 16 + Math.round(u * 16)));
			lastX = d.xy[0];
			lastY = d.xy[1];
		}
		return runs;
	}

	public static List<String> texts(List<StandInGL.Draw> frame) {
		List<String> texts = new ArrayList<String>();
		for (Object[] run : runs(frame)) texts.add(run[0].toString());
		return texts;
	}

	/** The scene box the draws cover: min x, min y, max x, max y. */
	public static float[] extent(List<StandInGL.Draw> draws) {
		// Starts at the opposite extremes, so an empty list gives MAX and −MAX.
		float[] e = { Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE };
		for (StandInGL.Draw d : draws)
			for (int k = 0; k < d.xy.length; k += 2) {
				e[0] = Math.min(e[0], d.xy[k]); e[1] = Math.min(e[1], d.xy[k + 1]);
				e[2] = Math.max(e[2], d.xy[k]); e[3] = Math.max(e[3], d.xy[k + 1]);
			}
		return e;
	}

	/** One line a draw call, then one a text. */
	public static String describe(List<StandInGL.Draw> frame) {
		StringBuilder out = new StringBuilder();
		for (StandInGL.Draw d : frame) {
			// Glyphs are left out here and listed afterwards as text runs.
			if (glyph(d)) continue;
			float[] e = extent(Collections.singletonList(d));
			// Locale.ROOT keeps the decimal point fixed.
			out.append(String.format(Locale.ROOT, "  mode %d, %d vertices, colour %.2f %.2f %.2f %.2f, texture %d, x %.3f..%.3f y %.3f..%.3f%n",
					d.mode, d.count, d.color[0], d.color[1], d.color[2], d.color[3], d.texture, e[0], e[2], e[1], e[3]));
		}
		for (Object[] run : runs(frame))
			out.append(String.format(Locale.ROOT, "  text \"%s\" at %.3f %.3f%n", run[0], run[1], run[2]));
		return out.toString();
	}
}
