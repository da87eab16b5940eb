/*
 * A do-nothing graphic object on layer -1, which the dispatcher returns when a touch hits no
 * object.
 */
package taldanex.dani.mtcf.objects;

import javax.microedition.khronos.opengles.GL10;

public class EmptyObject extends GraphicObject 
{
	
	public EmptyObject() 
	{
		super(-1);
	}

	public void FingerInput(boolean isTarget, int type, int fingerId, float x, float y, float size) {}
	
	public void Init() {}
	
	public void Draw(GL10 gl) {}
}
