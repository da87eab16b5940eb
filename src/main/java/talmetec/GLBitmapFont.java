/*
 * Draws text strings with one shared GLText font built from the Roboto-Regular.ttf asset.
 * Initialize loads the font and then sets is_initialized. Until that flag is set, draw returns at
 * once, so text requested before the first surface setup is skipped.
 */
package talmetec;

import android.content.res.AssetManager;
import android.util.Log;

import com.android.texample.GLText;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class GLBitmapFont {

	static GLText glText;
	static FloatBuffer face;
	static FloatBuffer fontTex;
	static int font_tex;
	
	static boolean is_initialized=false;
	/**
	 * GLRenderer calls this from onSurfaceChanged, so the font is rebuilt on every surface change.
	 */
	public static void Initialize(GL10 gl, AssetManager manag, int texture ){
		Log.i("font","creating font");
         glText = new GLText(gl,manag);
		Log.i("font","loading font");
         glText.load( "Roboto-Regular.ttf", 28, 2, 2);  // Create Font (Height: 28 Pixels / X+Y Padding 2 Pixels)
			Log.i("font","done font");
		is_initialized=true;
	}
	
	public static void draw(GL10 gl, String text){
	      if (!is_initialized) return;

	      gl.glPushMatrix();
	      // Glyphs are laid out in font pixels. Scaling by 0.0025 turns the 28-pixel height into
	      // 0.07 units, and the push and pop keep this scale out of the caller's matrix.
	      gl.glScalef(0.0025f,0.0025f,1f);
           
              gl.glEnable( GL10.GL_TEXTURE_2D );                        // Enable Texture Mapping
              gl.glEnable(GL10.GL_BLEND); 
	      // Source-alpha blending lets the transparent parts of each glyph show what is behind it.
	      // Blending and texturing are both switched off again once the string is drawn.
	      gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
              glText.begin( 1.0f, 1.0f, 1.0f, 1.0f );         // Begin Text Rendering (Set Color WHITE)
              glText.draw( text, 0, 0 );
              glText.end();
              gl.glDisable(GL10.GL_BLEND);
              gl.glDisable( GL10.GL_TEXTURE_2D );                // Disable Texture Mapping
              
	      gl.glPopMatrix();

	}

}
