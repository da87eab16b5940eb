/*
 * Keeps a scrolling log of debug text. SetPermanentText queues messages in a pending buffer. On
 * each DrawText, if MTCF_preferences.debug_text is set, the pending messages are moved into the
 * output queue, which keeps only the 30 newest, and each line is drawn below the one before it
 * through GLBitmapFont.
 */
package talmetec;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.opengles.GL10;

import taldanex.dani.main.MTCF_preferences;

public class GLMessage {

	static private Queue<String> output=null;
	static private LinkedList<String> message_buffer=null;
	
	/**
	 * Empties both the pending and the displayed messages, creating either list first if it does
	 * not exist yet; GLRenderer calls this on its first frame.
	 */
	static public void ClearBuffer(){
		if (message_buffer==null){
			message_buffer= new LinkedList<String>();
		}
		message_buffer.clear();

		if (output==null){
			output= new LinkedList<String>();
		}
		output.clear();
	}
	
	static public synchronized void SetPermanentText(String message){
		if (message_buffer==null){
			message_buffer= new LinkedList<String>();
		}
		message_buffer.add( message );
	}

	/**
	 * This and SetPermanentText lock the same class monitor. So a message added from another
	 * thread lands either before the move or in the fresh list, and is never lost. Example: 28
	 * lines shown plus 5 pending gives 33, and three polls leave the 30 newest.
	 */
	synchronized static private void UpdatePermanentQueue(){


		if (message_buffer==null){
			message_buffer= new LinkedList<String>();
			
		}
		if (output==null){
			output= new LinkedList<String>();
			output.clear();
		}


		Iterator<String> it=message_buffer.iterator();
		String temp;
		while (it.hasNext()){
			temp=it.next();
			output.add(temp);
			if (output.size()>30) output.poll();
		}
		message_buffer= new LinkedList<String>();

	}
	
	static public void DrawText(GL10 gl){
		if (MTCF_preferences.debug_text){
			UpdatePermanentQueue();
			
			gl.glColor4f(0, 1, 0, 1);
			gl.glPushMatrix();
			// With invertY the y scale is negated to match the flipped projection. Each -0.1 step
			// then still moves to the next line, which is 0.025 units in the outer space.
			if (MTCF_preferences.invertY>0){
				gl.glScalef(0.25f,-0.25f,1f);
			}else{
				gl.glTranslatef(0.01f,1f,0f);  // Position The Text (Top Left Corner Of Screen)
				gl.glScalef(0.25f,0.25f,1f);
			}
			if (output!=null){
				Iterator<String> it=output.iterator();
				while (it.hasNext()){
					GLBitmapFont.draw(gl,it.next());
					gl.glTranslatef(0f,-0.1f,0f);
				}
			}
			gl.glPopMatrix();
		}
	}
	

}
