/*
 * Base class for drawable, touch-aware objects. Its constructor registers each new instance with
 * the dispatcher, sorted by layer.
 */
package taldanex.dani.mtcf.objects;

import android.util.Log;

import javax.microedition.khronos.opengles.GL10;

public abstract class GraphicObject 
{
	protected int layer;
	
	public GraphicObject(int layer)
	{
		this.layer = layer;
		Log.i("gobject", "costruc");
		GraphicObjectDispatcher.Instance().AddGraphicObject(this);
	}
	
	public abstract void FingerInput(boolean isTarget, int type, int fingerId, float x, float y, float size);
	
	public abstract void Init();
	
	/**
	 * By default an object is never hit, so only subclasses that override this can be touch
	 * targets.
	 */
	public boolean Collide(float x, float y) { return false; }
	
	public abstract void Draw(GL10 gl);
	
	int GetLayer() { return layer; }
	
	public void BringTop()
	{
		GraphicObjectDispatcher.Instance().BringTop(this);
	}
	
}
