/*
 * Bridges Android sensors to outgoing "/sensors" messages. Incoming messages set 0/1 flags per
 * sensor name in sensors_enabled, and this object is registered as listener for each flagged
 * sensor at normal delay. A single instance is created lazily by GetInstance. Nothing is
 * registered until SetSensorManager supplies a platform SensorManager; before that, messages only
 * record flags. Turning one sensor off drops all registrations and re-registers those still
 * flagged, and each reading is forwarded as the sensor name followed by one or three values.
 */
package taldanex.dani.mtcf.objects.managers;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import java.util.Hashtable;

import taldanex.dani.main.MTCF_connectionManager;

public class MtcfSensorManager extends MtcfBasicManager implements SensorEventListener 
{
	private static MtcfSensorManager pinstance = null;
	/**
	 * Null until SetSensorManager is called; every registration path checks for null and does
	 * nothing then.
	 */
	private SensorManager sensorManager = null;
	
	/**
	 * Eight fixed keys set in the constructor, value 1 meaning wanted; ProcessMessage only updates
	 * existing keys, so the get() calls in RegisterSensors always find a value to unbox.
	 */
	private Hashtable <String, Integer> sensors_enabled = new Hashtable<String, Integer>();
	private MtcfSensorManager()
  	{
  		super("/sensors");
  		sensors_enabled.put("accelerometer", 0);
  		sensors_enabled.put("magneticfield", 0);
  		sensors_enabled.put("gyroscope",0);
  		sensors_enabled.put("light", 0);
  		sensors_enabled.put("proximity",0);
  		sensors_enabled.put("linearacceleration", 0);
  		sensors_enabled.put("rotationvector", 0);
  		sensors_enabled.put("gravity",0);
  		
  	}
  	public static MtcfSensorManager GetInstance()
	{
		if (pinstance ==null)
		{
			pinstance = new MtcfSensorManager();
		}
		return pinstance;
	}
    /**
     * Unregistering first detaches this listener from the old manager; flags are kept, so sensors
     * that were on come back on the new manager.
     */
    public void SetSensorManager(SensorManager sensorManager)
    {
    	Unregister();
    	this.sensorManager = sensorManager;
        RegisterSensors();
    }
    /**
     * unregisterListener(this) removes this listener from every sensor in one call, which is why
     * switching off a single sensor must re-register the rest.
     */
    public void Unregister()
    {
    	Log.i("sensorManager", "unregistering_sensors");
    	if (sensorManager != null)
    		sensorManager.unregisterListener(this);
    }
	@Override
	public void ProcessMessage(MtcfMessage message) 
	{
		// Expects [sensor name, flag]; shorter messages are ignored, and content[0] must be a
		// String or the cast throws.
		Object [] content = message.content;
		int count = content.length;
		if (count>=2)
	   	{
	   		String instruction = (String) content[0];
	   		int enabled= GetInteger(content[1]);
	   		Log.i("sensorManager", "received sensor " +instruction +"  "+enabled);
	   		// Unknown names are not stored but still reach the branches below: with 1 no case
	   		// matches, with 0 the full unregister/re-register cycle still runs.
	   		if (sensors_enabled.containsKey(instruction))
	   			sensors_enabled.put(instruction, enabled);
	   		
	   		// algo arrancamos!!
	   		if (sensorManager != null && enabled ==1)
	   		{
	   			if (instruction.compareTo("accelerometer") == 0)
	   				sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_NORMAL);
	   			else if (instruction.compareTo("magneticfield") == 0)
	   				sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),SensorManager.SENSOR_DELAY_NORMAL);
	   			else if (instruction.compareTo("gyroscope") == 0)
	   				sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_NORMAL);
	   			else if (instruction.compareTo("light") == 0)
	   				sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT), SensorManager.SENSOR_DELAY_NORMAL);
	   			else if (instruction.compareTo("proximity") == 0)
	   				sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_NORMAL);
	   			else if (instruction.compareTo("linearacceleration") == 0)
	   				sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION), SensorManager.SENSOR_DELAY_NORMAL);
	   			else if (instruction.compareTo("rotationvector") == 0)
	   				sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_NORMAL);
	   			else if (instruction.compareTo("gravity") == 0)
	   				sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY), SensorManager.SENSOR_DELAY_NORMAL);
	   		}
	   		// Example: accelerometer and light at 1, message ["light",0] stores light=0, drops
	   		// every registration, then re-registers only the accelerometer; flag values other than
	   		// 0 or 1 are stored but change no registration.
	   		if (enabled ==0)
	   		{
	   			Unregister();
		    	RegisterSensors();
	   		}
	   	}
	}

	@Override
	public void Reset() 
	{
		// Clears every flag but keeps the SensorManager, so later enable messages register again
		// without another SetSensorManager call.
		Unregister();
		sensors_enabled.put("accelerometer", 0);
  		sensors_enabled.put("magneticfield", 0);
  		sensors_enabled.put("gyroscope",0);
  		sensors_enabled.put("light", 0);
  		sensors_enabled.put("proximity",0);
  		sensors_enabled.put("linearacceleration", 0);
  		sensors_enabled.put("rotationvector", 0);
  		sensors_enabled.put("gravity",0);
	}
	/**
	 * Registers every sensor whose flag is 1; callers unregister first, so a sensor is never added
	 * twice this way.
	 */
	private void RegisterSensors()
	{
		Log.i("sensorManager", "registering_sensors");
		if (sensorManager != null)
		{
			int instruction = sensors_enabled.get("accelerometer");
			if (instruction==1)
				sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_NORMAL);
			instruction = sensors_enabled.get("magneticfield");
			if (instruction == 1)
				sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),SensorManager.SENSOR_DELAY_NORMAL);
			instruction = sensors_enabled.get("gyroscope");
			if (instruction==1)
				sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_NORMAL);
			instruction= sensors_enabled.get("light");
			if (instruction ==1)
				sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT), SensorManager.SENSOR_DELAY_NORMAL);
			instruction= sensors_enabled.get("proximity");
			if ( instruction==1)
				sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_NORMAL);
			instruction= sensors_enabled.get("linearacceleration");
			if (instruction ==1)
				sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION), SensorManager.SENSOR_DELAY_NORMAL);
			instruction=sensors_enabled.get("rotationvector");
			if (instruction ==1)
				sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_NORMAL);
			instruction=sensors_enabled.get("gravity");
			if (instruction==1)
				sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY), SensorManager.SENSOR_DELAY_NORMAL);
		}
	}
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) 
	{
		
	}
	@Override
	public void onSensorChanged(SensorEvent event) 
	{
		 // Sensor types outside these eight are ignored.
		 if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
	        	getAccelerometer(event);
		 else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
	        	getMagnetic(event);
		 else if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE)
				getGiroscope(event);
		 else if (event.sensor.getType()== Sensor.TYPE_LIGHT)
			 	getLight(event);
		 else if (event.sensor.getType() == Sensor.TYPE_PROXIMITY)
			 	getProximity(event);
		 else if (event.sensor.getType() == Sensor.TYPE_GRAVITY)
			 	getGravity(event);
		 else if (event.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION)
			 	getLinearAcc(event);
		 else if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR)
			 	getRotationVector(event);
	}
    private void getRotationVector(SensorEvent event) 
    {
    	 // Only the first three components are sent, even if the rotation vector event carries
    	 // more.
    	 Object [] arg ={"rotationvector",event.values[0], event.values[1],event.values[2]};
    	 MTCF_connectionManager.GetInstance().SendMessage("/sensors", arg);
	}
	private void getLinearAcc(SensorEvent event) 
	{
		Object [] arg ={"linearacceleration",event.values[0], event.values[1],event.values[2]};
   	 	MTCF_connectionManager.GetInstance().SendMessage("/sensors", arg);
	}
	private void getGravity(SensorEvent event) 
	{
		Object [] arg ={"gravity",event.values[0], event.values[1],event.values[2]};
   	 MTCF_connectionManager.GetInstance().SendMessage("/sensors", arg);
	}
	private void getProximity(SensorEvent event) 
	{
		// Proximity and light report one value, so their messages are the name plus a single
		// float.
		Object [] arg ={"proximity",event.values[0]};
		MTCF_connectionManager.GetInstance().SendMessage("/sensors", arg);		
	}
	private void getLight(SensorEvent event) 
	{
		Object [] argument = {"light",event.values[0]};
		MTCF_connectionManager.GetInstance().SendMessage("/sensors", argument);
	}
	private void getGiroscope(SensorEvent event) 
	{
		Object [] arg = {"gyroscope", event.values[0], event.values[1], event.values[2]};
		MTCF_connectionManager.GetInstance().SendMessage("/sensors",arg);
		
	}
	private void getAccelerometer(SensorEvent event) 
	{
		Object [] arg = {"accelerometer", event.values[0], event.values[1], event.values[2]};
		MTCF_connectionManager.GetInstance().SendMessage("/sensors",arg);
	}

	private void getMagnetic(SensorEvent event) 
	{
		Object [] arg = {"magneticfield", event.values[0], event.values[1], event.values[2]};
		MTCF_connectionManager.GetInstance().SendMessage("/sensors",arg); 
	}
	
}
