/*
 * Loads images into OpenGL ES textures and caches their ids by name in one shared instance. Files
 * are decoded from a path, while Android resources use the key "RESOURCE <id>". Either way the
 * bitmap is sized to power-of-two dimensions, flipped vertically and uploaded with linear
 * filtering and repeat wrapping. Reload loads every cached name again, giving each a fresh texture
 * id.
 */
package talmetec;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.opengl.GLUtils;
import android.util.Log;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

public class TextureLoader
{
	private final String TAG = "texture";
	
	/**
	 * Maps a file path or a "RESOURCE <id>" key to its GL texture id; failed loads are never
	 * stored, so they are tried again on the next call.
	 */
	Hashtable<String,Integer> loaded_textures; 
	
	private static TextureLoader instance; 
	
	/**
	 * Stays -1 until the first path-based load queries GL_MAX_TEXTURE_SIZE, which needs a current
	 * GL context.
	 */
	int maximum_textrue_size;
	
	private TextureLoader()
	{
		loaded_textures = new Hashtable<String,Integer>();
		maximum_textrue_size = -1;
	}
	
	public static TextureLoader Instance()
	{
		if(instance == null)
		{
			instance = new TextureLoader();
		}
		
		return instance;
	}
	
	public int loadTexture(GL10 gl,int resource)
	{
		//check to se if texture is already loaded
		String id_texture = "RESOURCE " + resource;
		// The key format matches the check in loadTexture(GL10, String), so Reload can route
		// resource textures back to this method.
		if(loaded_textures.containsKey(id_texture))
		{
			return loaded_textures.get(id_texture);
		
		}
		else
		{	
			Matrix flip = new Matrix();
			flip.postScale(1f, -1f);
			
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inScaled = false; // Do not treat the resource like an image in the drawable folder which is subject to screen resolution compatibilities.
			
			 // Get the DisplayMetrics of the phone.
		    Resources resources = GLHelper.context.getResources();
		    Drawable image = resources.getDrawable(resource);
		    
		    float density = resources.getDisplayMetrics().density;
		    
		    // The drawable's intrinsic size divided by the display density, rounded up to powers
		    // of two, sets the region cut from the unscaled decode; for example, 300 becomes 512.
		    int originalWidth = (int) (image.getIntrinsicWidth() / density);
		    int originalHeight = (int) (image.getIntrinsicHeight() / density);
		    
		    int powWidth = getNextHighestPO2( originalWidth );
		    int powHeight = getNextHighestPO2( originalHeight );
		    
		    image.setBounds( 0, 0, powWidth, powHeight );
		    
			Bitmap temp = BitmapFactory.decodeResource(GLHelper.context.getResources(), resource, opts);			
			
			// The flip matrix mirrors the rows, so the first row uploaded is the image's bottom
			// row.
			Bitmap bmp = Bitmap.createBitmap(temp, 0, 0, powWidth, powHeight, flip, true);
			temp.recycle();
			int id_t = loadGLTextureFromBitmap(bmp, gl);
			bmp.recycle();
			
			loaded_textures.put(id_texture, id_t);
			
			Log.i(TAG,"Texture Loaded name: "+id_texture+ "  id: "+id_t);
			
			return id_t;
		 	    
		}
	}
	
	/**
	 * Creates one texture name and leaves it bound, sets filtering and wrapping, and uploads the
	 * bitmap as mip level 0; the caller still recycles the bitmap afterwards.
	 */
	public int loadGLTextureFromBitmap(Bitmap bitmap,GL10 gl)
	{
		int textures[] = new int[1];
			
		//Generate one texture pointer...
		gl.glGenTextures(1, textures, 0);
		//...and bind it to our array
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
		
		//Create linear filtered texture
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

		// Repeat the texture in both directions
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
	
		//Upload the bitmap
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		return textures[0];
	}
	
	public int loadTexture(GL10 gl, String path)
	{
		// get max texture size
		if (this.maximum_textrue_size == -1) {
			int[] tmp_maxTextureSize = new int[1];
			gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, tmp_maxTextureSize, 0);
			Log.d(TAG,"Max texture size = " + tmp_maxTextureSize[0]);
			this.maximum_textrue_size = tmp_maxTextureSize[0];
		}
		
		// check if already loaded
		int id = -1;
		if(loaded_textures.containsKey(path))
		{
			id = loaded_textures.get(path);
		}
		// check if resource
		else if (path.contains("RESOURCE ")) {
			// "RESOURCE " is 9 characters long, so substring(9) leaves only the numeric id; for
			// example, "RESOURCE 42" gives 42.
			String resource_str = path.substring(9);
			int resource = Integer.parseInt(resource_str);
			id = loadTexture(gl, resource);
		}
		else
		{
			Matrix flip = new Matrix();
			flip.postScale(1f, -1f);
			
			//get bitmap
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			
			// check if its not null
	        if(bitmap == null)
	        {
	        	Log.e(TAG, "texture " + path + " not found!");
	        	id = -1;
	        }
	        // check if too big
	        else if (bitmap.getWidth() > this.maximum_textrue_size || bitmap.getHeight() > this.maximum_textrue_size) {
	        	Log.e(TAG, "Texture too big. " + bitmap.getWidth() + " " + bitmap.getHeight());
	        	id = -1;
			}
	        else
	        {	            	
            	// size it to be a power of 2 in dimensions
            	int width = getNextHighestPO2( bitmap.getWidth() );
        		int height = getNextHighestPO2( bitmap.getHeight() );
        		
        		// Scaling stretches the image to the power-of-two size rather than padding it; for
        		// example, 300x200 becomes 512x256.
        		Bitmap bmp_resized = Bitmap.createScaledBitmap(bitmap, width, height, true);
    			Bitmap bmp_resized_flipped = Bitmap.createBitmap(bmp_resized, 0, 0, width, height, flip, true);
    			
    			// clean stuff up
    			bitmap.recycle();
    			bmp_resized.recycle();
    			
    			Log.d(TAG,"bitmap size " + bmp_resized_flipped.getWidth() + " " + bmp_resized_flipped.getHeight());
    			
				// pass bitmap to opengl
    			id = loadGLTextureFromBitmap(bmp_resized_flipped, gl);
    			bmp_resized_flipped.recycle();
    			
    			loaded_textures.put(path, id);
	        	
				Log.i(TAG,"Texture Loaded name: "+path+ "  id: "+id);

	}
		}
		
		return id;
	}

    public int getNextHighestPO2( int n ) {
        // Spreads the highest set bit of n-1 into all lower bits, then adds one: 300 gives 299,
        // then 511, then 512, while an exact power such as 256 stays 256. The shift by 32 on an
        // int shifts by 0, since Java uses only the low five bits of the count.
        n -= 1;
        n = n | (n >> 1);
        n = n | (n >> 2);
        n = n | (n >> 4);
        n = n | (n >> 8);
        n = n | (n >> 16);
        n = n | (n >> 32);
        
        return n + 1;
    }
	
	public void Reload(GL10 gl)
	{
		Log.i(TAG,"Reloading");
	
		// The cache is copied and cleared first so each loadTexture call below misses the cache
		// and uploads anew, and the loop walks the copy while the original is refilled.
		Hashtable<String,Integer> tmp_hash = (Hashtable<String,Integer>)loaded_textures.clone();

		loaded_textures.clear();

		Set<String> temp = tmp_hash.keySet();
	
		Iterator<String> it = temp.iterator();
	
		while(it.hasNext())
		{
			String s_temp = it.next();

			loadTexture(gl,s_temp);
		}
	}	
}
