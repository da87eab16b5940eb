/*
 * Draws a small coloured disc under every active touch. FingerInput keeps one Finger per finger
 * id, adding it on a press, moving it on a move and removing it on a release. Draw paints all
 * current fingers, but only while the finger_feedback preference is on. Layer 200 places this
 * object after lower layers in the dispatcher's draw order.
 */
package taldanex.dani.mtcf.objects;

import talmetec.GLHelper;
import talmetec.GLesGraphic;

import java.util.Hashtable;
import java.util.Iterator;

import javax.microedition.khronos.opengles.GL10;

import taldanex.dani.main.MTCF_preferences;

public class FingerFeedback extends GraphicObject 
{
	/**
	 * This is shared by all fingers and only ever grows. It is the largest size seen so far and is
	 * used to scale colours; it starts just above 0, so a size of 0 gives 0 and not 0/0.
	 */
	static float max_pressure = Float.MIN_VALUE;
	/**
	 * Keyed by finger id; a second press with an id that is already held is ignored.
	 */
	Hashtable<Integer,Finger> fingers;
	boolean collide = false;
	
	public FingerFeedback() 
	{
		super(200);
		fingers = new Hashtable<Integer,Finger>();
	}
	
	public void Init() {}
	
	public void Draw(GL10 gl) 
	{
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		if(MTCF_preferences.finger_feedback)
		{
			gl.glPushMatrix();
			
			
			for (Iterator<Finger> it = fingers.values().iterator(); it.hasNext();) 
			{
				Finger temp = it.next();
				temp.Draw(gl);
			}
			collide = false;
			
			gl.glPopMatrix();
		}
	}


	public void FingerInput(boolean isTarget, int type, int fingerId, float x, float y, float size) 
	{
		// Any type other than 0, 1 or 2 is ignored.
		switch(type)
		{
			case 0://pressed
				if(!fingers.containsKey(fingerId)) fingers.put(fingerId, new Finger(fingerId,x,y,size));
				break;
			case 1://moved
				if(fingers.containsKey(fingerId)) 
				{
						Finger f = fingers.get(fingerId);
						f.Update(x, y, size);
				}
				break;
			case 2: //dismissed.  
				if(fingers.containsKey(fingerId)) fingers.remove(fingerId);
				break;
		}
	}

	
	class Finger
	{
		 private int fid;
		 private float x, y, size;
		 GLesGraphic graphic;
		 
		 public Finger (int fingerId,float x, float y, float size)
		 {
			 fid = fingerId;
			 this.x = x;
			 this.y = y;
			 this.size = size;
			 				 
			 // The fan has a centre vertex, 36 rim vertices spaced 10 degrees apart and a closing
			 // vertex, so it uses 38 vertices and 114 floats. Its radius is 0.04 in GL units.
			 int sections = 36;
			 float radius = 0.04f;
			 float rad = 6.28318f;
			 float [] coords=new float[3*(sections+2)];
			 coords[0]=0f;
			 coords[1]=0f;
			 coords[2]=0f;
			 
			 for(int i = 1; i < sections+1;i++)
			 {
				 coords[i*3] = (float)Math.cos(rad*(i-1) / sections)*radius;
				 coords[i*3+1] = (float)Math.sin(rad*(i-1) / sections)*radius;
				 coords[i*3+2] = 0f;
			 }
			 
			 // closing vertex of the fan, back at angle 0
			 coords[3*(sections+1)] = (float)Math.cos(rad*0) * radius;
			 coords[3*(sections+1)+1] = (float)Math.sin(rad*0)*radius;
			 coords[3*(sections+1)+2] = 0f;
			 
			 graphic = new GLesGraphic(sections+2, coords, GL10.GL_TRIANGLE_FAN);
			 
			 if(max_pressure<size) max_pressure = size;
			 
		 }
		 
		 public void Update(float x, float y, float size)
		 {
			 this.x = x;
			 this.y = y;
			 this.size = size;
			 
			 if(max_pressure<size) max_pressure = size;
		 }
		 
		 
		 public void Draw(GL10 gl)
		 {
			
			 // Blending is on only around each finger, so the half-transparent colour mixes with
			 // what is already drawn.
			 GLHelper.EnableAlphaBlending(gl);

			 gl.glPushMatrix();
			 gl.glTranslatef(x, y, 0f);
			 // A fixed preference colour (channels 0 to 255 scaled to 0 to 1) is used if set.
			 // Otherwise larger sizes shift the colour from blue toward red: a size of 0.3 with a
			 // maximum of 0.6 gives red 0.5 and blue 0.5 at alpha 0.5.
			 if(MTCF_preferences.finger_color) gl.glColor4f( MTCF_preferences.f_red / 255f, MTCF_preferences.f_green / 255f, MTCF_preferences.f_blue / 255f, 1.0f);
			 else gl.glColor4f(size/max_pressure, 0.0f, 1.0f - (size/max_pressure), 0.5f);
			 graphic.Draw(gl);
			 gl.glPopMatrix();
			 
			 GLHelper.DisableAlphaBlending(gl);
		 }
		 
		 public int GetId() { return fid; }
		 public float GetX() { return x; }
		 public float GetY() { return y; }
		 public float GetSize() { return size; }
		 
	}

}
