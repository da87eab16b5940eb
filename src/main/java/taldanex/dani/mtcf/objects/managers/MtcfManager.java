/*
 * Singleton manager for the "/mtcf" path that owns the text, polygon and wave managers.
 * BroadcastMtcfMessage wraps one path and argument array in a single MtcfMessage and offers it to
 * every manager, including the sensor manager and itself; each keeps it only if the path matches
 * its own. Its own ProcessMessage changes global settings in MTCF_preferences, and the "reset"
 * operation clears every component.
 */
package taldanex.dani.mtcf.objects.managers;

import android.util.Log;

import talmetec.GLMessage;

import taldanex.dani.main.MTCF_preferences;

public class MtcfManager extends MtcfBasicManager{

	

	private static MtcfManager _instance = null;
	
	MtcfTextManager mtcf_text;
	MtcfPolygonManager mtcf_polygon;
	MtcfWaveManager mtcf_wave;
	
	
	/**
	 * Created on first call, which also builds the three child managers.
	 */
	public static MtcfManager Instance()
	{
		if(_instance==null)
			_instance=new MtcfManager();
		return _instance;
	}
	
	private MtcfManager(){
		super("/mtcf");
		
		mtcf_text = new MtcfTextManager();
		mtcf_polygon = new MtcfPolygonManager();
		mtcf_wave = new MtcfWaveManager();
	}
	
	@Override
	public void ProcessMessage(MtcfMessage mtcf_message) {
		Object [] msg = mtcf_message.content;
		int length = msg.length;
		
		if(length!=0)
		{
			// The first argument names the operation and the rest are its parameters, e.g.
			// {"background",0,0,255} sets a blue background and turns off the image background.
			String operation = (String)msg[0];
			
			if(operation.compareTo("reset")==0)
			{
				Reset_components();
			}
			else if(operation.compareTo("background")==0)
			{
				Log.i("mtcfmanager","bg");
				if(length>=4)
				{
					MTCF_preferences.bg_red = GetInteger(msg[1]);
					MTCF_preferences.bg_green = GetInteger(msg[2]);
					MTCF_preferences.bg_blue = GetInteger(msg[3]);
					
					MTCF_preferences.use_image_as_background = false;
					MTCF_preferences.UpdateBGColors();
				}
			}
			else if(operation.compareTo("fingercolor")==0)
			{
				if(length>=4)
				{
					MTCF_preferences.f_red = GetInteger(msg[1]);
					MTCF_preferences.f_green = GetInteger(msg[2]);
					MTCF_preferences.f_blue = GetInteger(msg[3]);
					MTCF_preferences.finger_color = true;
				}
			}
			else if(operation.compareTo("textsize")==0)
			{
				if(length>=2)
				{
					MTCF_preferences.textSize = GetFloat(msg[1]);
				}
			}
			else if(operation.compareTo("inverty")==0)
			{
				if(length>=2)
				{
					MTCF_preferences.invertY = GetInteger(msg[1]);
					// Also raises MTCF_preferences.resurface together with the new value.
					MTCF_preferences.resurface = true;
				}
			}
		}
	}
	
	/**
	 * Does nothing; the "reset" operation calls Reset_components instead.
	 */
	@Override
	public void Reset() {}
	
	public void Reset_components()
	{
		
		GLMessage.ClearBuffer();
		mtcf_text.Reset();
		mtcf_polygon.Reset();
		mtcf_wave.Reset();
		MtcfSensorManager.GetInstance().Reset();
		// Text size and Y inversion return to 1 and 0, while background and finger colours are
		// left as they are.
		MTCF_preferences.textSize = 1f;
		MTCF_preferences.invertY = 0;
		Log.i("mtcfmanager","reset!!!!");
	}
	
	public void BroadcastMtcfMessage(String path, Object [] msg){
		// One message object is offered to every queue, so a manager whose path matches holds the
		// same content array the caller passed in.
		MtcfMessage message = new MtcfMessage(path, msg);
		mtcf_text.QueueMtcfMessage(message);
		mtcf_polygon.QueueMtcfMessage(message);
		mtcf_wave.QueueMtcfMessage(message);
		MtcfSensorManager.GetInstance().QueueMtcfMessage(message);
		this.QueueMtcfMessage(message);
	}
}
