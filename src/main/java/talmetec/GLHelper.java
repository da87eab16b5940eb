/*
 * Static GL helpers: Init stores a context in a shared static field for later resource loading,
 * and the blending pair turns standard alpha blending on and off around draws.
 */
package talmetec;

import android.content.Context;

import javax.microedition.khronos.opengles.GL10;

public class GLHelper {

	// the application context, for loading resources on the GL thread
	public static Context context;

	public static void Init(Context c){
		context = c;
	}

	public static void EnableAlphaBlending(GL10 gl){
		gl.glEnable(GL10.GL_BLEND);
		// Each pixel becomes source × alpha + destination × (1 − alpha).
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}

	public static void DisableAlphaBlending(GL10 gl){
		gl.glDisable(GL10.GL_BLEND);
	}
}
