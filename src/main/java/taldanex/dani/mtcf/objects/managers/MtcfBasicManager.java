/*
 * Base for message-driven managers. QueueMtcfMessage accepts only messages whose id exactly equals
 * the path given to the constructor. Every Draw call then drains that queue through the subclass's
 * ProcessMessage, so messages are handled during the rendering pass rather than when they arrive.
 * Subclasses also inherit GetFloat and GetInteger, which convert loosely typed message arguments.
 */
package taldanex.dani.mtcf.objects.managers;

import android.util.Log;

import com.illposed.osc.OSCListener;

import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Queue;

import javax.microedition.khronos.opengles.GL10;

import taldanex.dani.mtcf.objects.GraphicObject;

public abstract class MtcfBasicManager extends GraphicObject {

	private Queue<MtcfMessage> mtcf_messages = null;
	OSCListener listener = null;
	private String path;
	
	public MtcfBasicManager(String path){
		super(-1);
		this.path = path;
		mtcf_messages = new LinkedList<MtcfMessage>();
	
	}
	
	@Override
	 public final void Draw(GL10 gl) {
		 FetchMessages();
	 }

	/**
	 * Polls until the queue is empty. If ProcessMessage throws, the remaining queued messages are
	 * discarded and a fresh list replaces the queue, so later frames start from an empty queue.
	 */
	protected final void FetchMessages(){
		try{
			if(mtcf_messages.size()>=1){
				try{
					MtcfMessage tmp_message = mtcf_messages.poll();
					while(tmp_message!=null){
						ProcessMessage(tmp_message);
						tmp_message = mtcf_messages.poll();
					}
				}catch(Exception e)
				{
					mtcf_messages.clear();
					mtcf_messages = new LinkedList<MtcfMessage>();
					Log.i("ie fetchMessage","error "+e.toString()+"|||"+this.toString());
				}
			  }
		}catch(NoSuchElementException e)
		{
			Log.i("fetchMessage","nse error "+e.toString()+"|||"+this.toString());
		}
		catch(Exception e){
			Log.i("fetchMessage","e error "+e.toString()+"|||"+this.toString());
		}
	}
	
	@Override
	public final void Init(){}
	public abstract void Reset();
	
	public abstract void ProcessMessage(MtcfMessage mtcf_message);
	
	public void QueueMtcfMessage(MtcfMessage mtcf_message){
		// Needs an exact string match; a message for any other path is dropped without notice.
		if(path.compareTo(mtcf_message.id)==0){
			mtcf_messages.add(mtcf_message);
		}
	}
	
	@Override
	public final void FingerInput(boolean target, int type, int id, float x, float y, float area){}

	// -999 marks a value that could not be converted
	public static float GetFloat(Object object)
	{
		// -999 is both the failure result and the test for trying Integer next, so a real Float of
		// -999 also goes on to the Integer attempt, which fails and leaves -999.
		float number = -999;
		try{
			number=(Float)object;
		}
		catch(Exception e){
		}
		if(number==-999){
			try{
				number=(Integer)object;
			}
			catch(Exception e){
			}
		}
		return number;
	}
	public static int GetInteger(Object object) 
	{
		// Tries Integer first, then truncates a Float toward zero, e.g. 3.9f becomes 3 and -2.7f
		// becomes -2.
		int number=-999;
		try{
			number=(Integer)object;
		}
		catch(Exception e){
		}
		if(number==-999){
			try{
				float temp=(Float)object;
					number=(int)temp;
		  }
			catch(Exception e){
			}
		}
		return number;
	}
	

}
