/*
 * Runs the GLSurfaceView frame loop and turns queued touch events into finger reports. The UI
 * thread fills events_list, and each onDrawFrame replays it first. ProcessEvent maps each pointer
 * into the units of the orthographic projection set in onSurfaceChanged and hit-tests
 * GraphicObjectDispatcher. It then reports each pointer as in, move or out, both to the dispatcher
 * and as "/finger" messages. The static tables myfingers and last_pos, keyed by pointer id, keep
 * each active pointer's target and last position between events.
 */
package talmetec;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.util.Log;
import android.view.MotionEvent;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import taldanex.dani.main.MTCF_connectionManager;
import taldanex.dani.main.MTCF_preferences;
import taldanex.dani.main.R;
import taldanex.dani.mtcf.objects.GraphicObject;
import taldanex.dani.mtcf.objects.GraphicObjectDispatcher;

public class GLRenderer implements GLSurfaceView.Renderer {

	/**
	 * Start at 1 rather than 0 because ProcessEvent divides by them.
	 */
	public static int Width=1;
	public static int Height=1;
	/**
	 * The longer side over the shorter on the longer axis, and 1 on the other. A 1920x1080 surface
	 * gives xaspect 1.778 and yaspect 1.
	 */
	public static float xaspect=1;
	public static float yaspect=1;
    /**
     * Shared with the UI thread. Each shown access locks the list itself.
     */
    public LinkedList<MotionEvent> events_list;
    Context cntx;
    boolean is_init;
    
    public GLRenderer(final Context context) {

    cntx=context;
    is_init=false;


    GLHelper.Init(context);
    events_list= new LinkedList<MotionEvent>();
    

    // Static, yet every new renderer replaces both tables.
    myfingers= new Hashtable<Integer,GraphicObject>(300);
    last_pos= new Hashtable<Integer,Point>();
	}
    static Hashtable<Integer,GraphicObject> myfingers;
    static Hashtable<Integer,Point> last_pos;


    public void Init(GL10 gl){
    GLMessage.ClearBuffer();
	}


	public void onDrawFrame(GL10 gl) {
		// onSurfaceChanged runs with the stored size while resurface is still true, which makes it
		// skip the init signals. The flag is cleared only afterwards.
		if (MTCF_preferences.resurface){
			this.onSurfaceChanged(gl, Width, Height);
			MTCF_preferences.resurface=false;
		}
		// The list is locked while it is processed and cleared, so a touch queued meanwhile waits
		// for the next frame.
		synchronized(events_list){
			int max=events_list.size();
			for (int i=0; i<max;i++){
				ProcessEvent(this.events_list.get(i));
			}
			events_list.clear();
		}
		
		// Runs once, after the first frame's events have been handled.
		if (!is_init){
			Init(gl);
			is_init=true;
		}

		gl.glLoadIdentity();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		MTCF_preferences.DrawBG(gl);
		
		gl.glPushMatrix();
		GraphicObjectDispatcher.Instance().Draw(gl);
		gl.glPopMatrix();
		
		gl.glPushMatrix();
		// Moves the text 0.1 along z, nearer than scene geometry at z 0 under this projection, so
		// the depth test lets the text draw over the scene.
		gl.glTranslatef(0,0,0.1f);
		GLMessage.DrawText(gl);
		gl.glPopMatrix();
	}


	/**
	 * The shorter side spans 0..1 and the longer spans 0..ratio. 800x480 gives x 0..1.667 and y
	 * 0..1, and invertY swaps the y bounds so y grows downward like screen pixels.
	 */
	public void onSurfaceChanged(GL10 gl, int width, int height) {
      Width=width;
      Height=height;
	  GLBitmapFont.Initialize(gl,cntx.getAssets(),TextureLoader.Instance().loadTexture(gl, R.drawable.font));
	  gl.glViewport(0, 0, width, height);
      gl.glMatrixMode(GL10.GL_PROJECTION);
      
      gl.glLoadIdentity();                  // Reset The Projection Matrix

      	// Both are reset before one is set, so after a rotation the other axis does not keep the
      	// old ratio.
      	xaspect=1;
		yaspect=1;
      	if (height<width){
			float temp = (float)width/(height);
			xaspect=temp;
         	gl.glViewport(0, 0, width, height);
			if (MTCF_preferences.invertY > 0){
				GLU.gluOrtho2D(gl, 0f, temp*1.0f, 1f, 0f);
			}else{
				GLU.gluOrtho2D(gl, 0f, temp*1.0f, 0f, 1f);
			}
			MTCF_preferences.InitBG(temp,1.0f);
		}
		else{
			// Square surfaces also take this branch, with a ratio of 1.
			float temp = (float)height/(width);
			yaspect=temp;
         	gl.glViewport(0, 0, width, height);
			if (MTCF_preferences.invertY > 0){
				GLU.gluOrtho2D(gl, 0f, 1.0f, temp*1.0f, 0f);
			}else{
				GLU.gluOrtho2D(gl, 0f, 1.0f, 0f, temp*1.0f);
			}
			MTCF_preferences.InitBG(temp,1.0f);
		}

      gl.glMatrixMode(GL10.GL_MODELVIEW);  
      TextureLoader.Instance().Reload(gl);
		  if (!MTCF_preferences.resurface) {
			  GraphicObjectDispatcher.Instance().SendInitSignal();
			  MTCF_connectionManager.GetInstance().InitGraphics();
			  Log.i("mtcf", "RESUMERESUMERESUME");
		  }

   }



	public void onSurfaceCreated(GL10 gl, EGLConfig config) {

      gl.glShadeModel(GL10.GL_SMOOTH );
      gl.glClearColor( 0.5f, 0.5f, 0.5f, 1 );
	  gl.glClearDepthf( 1.0f );

	  gl.glEnable( GL10.GL_DEPTH_TEST);
	  gl.glDepthFunc( GL10.GL_LEQUAL );

      gl.glClearDepthf( 1.0f );

		gl.glEnable(GL10.GL_POINT_SMOOTH);

      gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
      gl.glHint(GL10.GL_POINT_SMOOTH_HINT, GL10.GL_NICEST);
      
	}

	
    
	/**
	 * Tracks each pointer id across events. An unseen id is hit-tested and reported "in". A known
	 * id that stays down is reported "move". Known ids that lift or are cancelled, plus tracked
	 * ids missing from the event, are reported "out" with their last position and then forgotten.
	 */
	private void ProcessEvent(MotionEvent e){
		//processing thread input
		
		Object[] args= new Object[5];
		if (e==null) return;
		// An up with no tracked fingers has nothing to release.
		if ((myfingers.size()==0)&&(e.getAction()==MotionEvent.ACTION_UP)) return;

		float x = 0;
		float y = 0;
		float size = 0;



		
		// vkey starts as every tracked pointer. Pointers still down are removed in the loop, so
		// whatever is left afterwards gets an "out".
		Enumeration <Integer> keys = myfingers.keys();
		Vector <Integer> vkey=new Vector<Integer>();
		while (keys.hasMoreElements()){
			vkey.add(keys.nextElement());
		}

		int id;
		try{
			for (int i=0; i<e.getPointerCount();i++){
				boolean toerase=false;
				int pointerID=e.getPointerId(i);
				float eventx=e.getX(i);
				float eventy=e.getY(i);
				float eventpressure=e.getPressure(i);
				if (!myfingers.containsKey(pointerID)){
					// Example on 1920x1080 without invertY: a touch at (960,270) gives x =
					// 960/1920*1.778 = 0.889 and y = (1-270/1080)*1 = 0.75.
					x = eventx/Width*xaspect; 
					if (MTCF_preferences.invertY>0){
						y = eventy/Height*yaspect;    
					}
					else{
						y = (1-eventy/Height)*yaspect;    
					}
					size= eventpressure;  
					// The target is chosen once, when the finger goes down. That object then gets
					// this pointer's moves and its out even if the finger leaves it.
					GraphicObject target=GraphicObjectDispatcher.Instance().Collide(x, y);
					myfingers.put(pointerID,target );
					GraphicObjectDispatcher.Instance().RepportFingerInput(target, 0,pointerID, x, y, size);
					// Message layout: type, pointer id, x, y, pressure.
					args[0]="in";
					args[1]=pointerID;
					args[2]=x;
					args[3]=y;
					args[4]=size;
					last_pos.put(pointerID,new Point(x,y));
					MTCF_connectionManager.GetInstance().SendMessage("/finger",args);
				}else{
					//existing finger
					switch (e.getActionMasked()){
					case MotionEvent.ACTION_CANCEL:
						// A cancelled gesture releases every pointer.
						toerase=true;
						break;
					// Only the pointer at getActionIndex is released; the other pointers in the
					// event are treated as moves.
					case MotionEvent.ACTION_UP:
						if (i==e.getActionIndex()){
							toerase=true;
						}
						break;
					case MotionEvent.ACTION_POINTER_UP:
						if (i==e.getActionIndex()){
							toerase=true;
						}
						break;
					}
					if (!toerase){
						x = eventx/Width*xaspect; 
						if (MTCF_preferences.invertY>0){
							y = eventy/Height*yaspect;    
						}
						else{
							y = (1-eventy/Height)*yaspect;    
						}
						size= eventpressure;  
						GraphicObjectDispatcher.Instance().RepportFingerInput(myfingers.get(pointerID), 1,pointerID, x, y, size);
						args[0]="move";
						args[1]=pointerID;
						args[2]=x;
						args[3]=y;
						args[4]=size;
						last_pos.put(pointerID,new Point(x,y));
						MTCF_connectionManager.GetInstance().SendMessage("/finger",args);
					}

				}
				if (!toerase) vkey.remove(Integer.valueOf(pointerID));      //finger still down, not released


			}
		}catch (Exception exce){
			// An exception stops the loop, so pointers not yet visited stay in vkey and are sent
			// "out" below.
			Log.i("input",exce.toString());
		}
		
		// Uses the pointer's last stored position. If there is none, it uses the x and y last
		// computed from this event, or 0 if none was.
		for (int q1=0; q1<vkey.size(); q1++){
		
			args[0]="out";
			args[1]=vkey.get(q1);
			if (last_pos.containsKey(vkey.get(q1))){
				args[2]=last_pos.get(vkey.get(q1)).x;
				args[3]=last_pos.get(vkey.get(q1)).y;
				last_pos.remove(vkey.get(q1));
			}
			else{
				args[2]=x;
				args[3]=y;
			}
			args[4]=size;
			// The casts work because args holds autoboxed Floats. The dispatcher gets pressure 0,
			// while the message carries size.
			GraphicObjectDispatcher.Instance().RepportFingerInput(myfingers.get(vkey.get(q1)), 2,vkey.get(q1), (Float)args[2],(Float)args[3], 0);
			MTCF_connectionManager.GetInstance().SendMessage("/finger",args);
			if (myfingers.containsKey(vkey.get(q1))) myfingers.remove(vkey.get(q1));

		}
		
		// A plain ACTION_UP with a single pointer ends the gesture. Any pointer still tracked,
		// such as one whose up was never seen, is released the same way.
		if ((e.getPointerCount()==1)&&(e.getAction()==MotionEvent.ACTION_UP)){
	  	   
			keys = myfingers.keys();
			while (keys.hasMoreElements()){

				id=keys.nextElement();
				args[0]="out";
				args[1]=id;
				if (last_pos.containsKey(id)){
					args[2]=last_pos.get(id).x;
					args[3]=last_pos.get(id).y;
					last_pos.remove(id);
				}
				else{
					args[2]=x;
					args[3]=y;
				}
				args[4]=size;
				GraphicObjectDispatcher.Instance().RepportFingerInput(myfingers.get(id), 2,id, (Float)args[2],(Float)args[3], 0);
				MTCF_connectionManager.GetInstance().SendMessage("/finger",args);
				if (myfingers.containsKey(id)) myfingers.remove(id);

			}

		}

	    return ;
	}



	
   }
