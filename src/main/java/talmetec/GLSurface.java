package talmetec;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import taldanex.dani.mtcf.objects.FingerFeedback;
import taldanex.dani.mtcf.objects.managers.MtcfManager;

public class GLSurface extends GLSurfaceView  {
  
	MtcfManager mtcf_manager;
	int q=0;
	GLRenderer myrenderer;
	
	public GLSurface(final Context context) {
	    super(context);
    	Populate();

    	myrenderer = new GLRenderer(this.getContext());
    	this.setRenderer(myrenderer);
	}


    
    FingerFeedback feedback;
    private void Populate(){
    	feedback=new FingerFeedback();
    	mtcf_manager=MtcfManager.Instance();
    }

	

    /**
     * A copy of each event is only queued here, as the framework reuses the event once this
     * returns; the renderer consumes them on its own thread at the next frame. Returning true
     * keeps the rest of the gesture coming.
     */
    public boolean onTouchEvent(MotionEvent e) {
    	synchronized(myrenderer.events_list){
    		myrenderer.events_list.add(MotionEvent.obtain(e));
    	}
     return true;
    }

    
}
