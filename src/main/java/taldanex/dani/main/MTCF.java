/*
 * Starts the app by loading saved settings into the static MTCF_preferences fields and switching
 * to a full-screen landscape window that shows a GLSurface. It also makes sure the content folders
 * under external storage exist, unpacking bundled zip resources when a folder is missing or its
 * version file does not match a constant held here. After that, the activity lifecycle drives the
 * shared managers. onResume resumes the surface, hands the sensor service to MtcfSensorManager,
 * starts the connection if it is not up and takes a dim-screen wake lock; onPause undoes the
 * surface, lock and sensor steps. onStop writes the settings back, and onDestroy disconnects and
 * clears the GL message buffer.
 */
package taldanex.dani.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import talmetec.GLMessage;
import talmetec.GLSurface;

import taldanex.dani.mtcf.objects.managers.MtcfSensorManager;

/**
 * Main activity: loads the preferences, prepares the patch folders and shows the GL surface.
 */
public class MTCF extends Activity  {
	
	/**
	 * Preference file name; onCreate reads it and onStop writes it, and both must use the same key
	 * names.
	 */
	public final static String PREFS_NAME = "mMTCF_prefs";
	
	private GLSurface mySurface;
	protected PowerManager.WakeLock wakelock;
	
	/**
	 * Compared with the first line of webcontent/webcontentversion; any other value, including the
	 * empty string returned when that file is missing, triggers re-extraction of the web content.
	 */
	private final String WEBCONTENTVERSION = "1.0";
	/**
	 * Compared the same way with the first line of core/coreinfo to decide whether the core and
	 * examples archives are unpacked again.
	 */
	private final String COREVERSION = "0.2.1";
	
		
    /** Called when the activity is first created. 
     * Reads the preferences, creates the surface and unpacks missing or outdated content folders. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		
        // read in preferences
        MTCF_preferences.incoming_port = settings.getInt("incoming_port", 1234);
        MTCF_preferences.outgoing_port = settings.getInt("outgoing_port", 1235);
        MTCF_preferences.IP_addr = settings.getString("IP_addr", "127.0.0.1");
        MTCF_preferences.Path_patch = settings.getString("pd_patch", Environment.getExternalStorageDirectory().getPath() + "/Patches");
        
        // Booleans are stored as 0/1 ints and only the value 1 means true, so any other stored
        // number reads as false; onStop writes them back in the same encoding.
        int v_debug_text = settings.getInt("debug_text", 0);
        
        if (v_debug_text == 1) {
			MTCF_preferences.debug_text = true;
		} else {
			MTCF_preferences.debug_text = false;
		}
        
        int v_finger_feedback = settings.getInt("finger_feedback", 1);
        
        if (v_finger_feedback == 1) {
        	MTCF_preferences.finger_feedback = true;
		} else {
			MTCF_preferences.finger_feedback = false;
		}
        
        int v_use_image_as_background = settings.getInt("use_image_as_background", 0);
        
        if (v_use_image_as_background == 1) {
        	MTCF_preferences.use_image_as_background = true;
		} else {
			MTCF_preferences.use_image_as_background = false;
		}
        
        MTCF_preferences.bg_red = settings.getInt("bg_red", 25);
        MTCF_preferences.bg_green = settings.getInt("bg_green", 25);
        MTCF_preferences.bg_blue = settings.getInt("bg_blue", 125);
        
        MTCF_preferences.bg_image_path = settings.getString("bg_image_path", Environment.getExternalStorageDirectory().getPath());
        
        // Kept as an int because MTCF_connectionManager treats exactly 1 as OSC mode and any other
        // value as the embedded Pd library.
        MTCF_preferences.is_osc_Enabled = settings.getInt("is_osc_Enabled", 1);
        
        int use_old_core_value = settings.getInt("use_old_core_pref", 0);
        
        if (use_old_core_value == 1) {
			MTCF_preferences.use_old_core = true;
		} else {
			MTCF_preferences.use_old_core = false;
		}
        
        //Fullscreen and landscape
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);        
        
        // create the surface
        mySurface = new GLSurface(this);  
        // setContentView comes after the window feature and flag calls above, since Android
        // rejects requestWindowFeature once content has been set.
        this.setContentView(mySurface);
        
        String base_path = Environment.getExternalStorageDirectory().getPath() + "/mtcf_patches";
        
        // Must run before any FileManager call below, since each of them resolves its path against
        // this base.
        FileManager.SetBasePath(base_path);
        
        // create mtcf folder
        boolean result = FileManager.CreateDir("");
        // CreateDir returns true only when the folder did not exist yet, so this toast appears
        // only when the base folder is newly made.
        if (result == true) { Toast.makeText(getApplicationContext(), "Base Path created.", Toast.LENGTH_SHORT).show(); }
        
		// update backgrounds
        if (!FileManager.isDirectory("/backgrounds")) {
        	// Archives are extracted at the base path itself, so the folder names come from inside
        	// each zip; the check above looks only for /backgrounds.
        	result = FileManager.UncompressResource(this, R.raw.backgrounds, "");
        	if (result == true) { Toast.makeText(getApplicationContext(), "Background folder created.", Toast.LENGTH_SHORT).show(); }
		}
        
        String returned_line;
        
        // update web contents
        returned_line = FileManager.GetFirstLineof("/webcontent","webcontentversion");
        // compareTo returns 0 only for an exact match: a first line of "1.0" skips extraction,
        // while "0.9" or an empty result unpacks webcontent again.
        if (returned_line.compareTo(WEBCONTENTVERSION) != 0) {
        	result = FileManager.UncompressResource(this, R.raw.webcontent, "");
        	if (result == true) { Toast.makeText(getApplicationContext(), "Webcontent folder created.", Toast.LENGTH_SHORT).show(); }
        }
        
        // update core
        returned_line = FileManager.GetFirstLineof("/core","coreinfo");
        if (returned_line.compareTo(COREVERSION) != 0) {
        	result = FileManager.UncompressResource(this, R.raw.core, "");
        	if (result == true) { 
        		Toast.makeText(getApplicationContext(), "core folder created.", Toast.LENGTH_SHORT).show();
        		// Examples are unpacked only after the core archive has extracted successfully.
        		result = FileManager.UncompressResource(this, R.raw.examples, "");
        		if (result == true) { Toast.makeText(getApplicationContext(), "new core examples created.", Toast.LENGTH_SHORT).show(); }
        	}
        }
        
        // print core version to user
        String current_version;
        // Reads the version from whichever core folder the preference selects; this runs before
        // the core_old check below, so when core_old is absent the toast shows an empty version.
        if (MTCF_preferences.use_old_core) current_version = FileManager.GetFirstLineof("/core_old","coreinfo");
        else current_version = FileManager.GetFirstLineof("/core","coreinfo");
        Toast.makeText(getApplicationContext(), "core version: " + current_version, Toast.LENGTH_SHORT).show();
        
        if (!FileManager.isDirectory("/core_old")) {
        	result = FileManager.UncompressResource(this, R.raw.core_old, "");
        	if (result == true) { Toast.makeText(getApplicationContext(), "core_old folder created.", Toast.LENGTH_SHORT).show(); }
		}
        
        // Hands this activity to PDLibManager, through which MTCF_connectionManager later opens or
        // closes the Pd library.
        PDLibManager.GetIsntance().SetActivity(this);
    }
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.settingsmenu, menu);
        return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		
		Log.i("menu", item.getItemId() + " ");
        // start the preferences activity
		if(item.getItemId() == R.id.settings){
	        Intent intent = new Intent(this,SettingsActivity.class);
	        startActivity(intent);
		}else if(item.getItemId() == R.id.about){
	        // web view
	        OpenWebDialog("about", "file://" + Environment.getExternalStorageDirectory().getPath() + "/mtcf_patches/webcontent/about/about.html");
		}
		else if(item.getItemId() == R.id.help){
			// web view
	        OpenWebDialog("help", "file://" + Environment.getExternalStorageDirectory().getPath() + "/mtcf_patches/webcontent/help/help.html");
		}
        
        // Every item, recognised or not, is reported as handled.
        return true;
    }
	
	@Override
	public void onStart(){
		super.onStart();
	}
	
	@Override
    protected void onPause() {
    	super.onPause();
    	
    	mySurface.onPause();
    	
    	// Releases the lock that onResume created and acquired; onResume always runs before
    	// onPause in the lifecycle, so the field is set at this point.
    	wakelock.release();
    	
    	MtcfSensorManager.GetInstance().Unregister();
    }
	
	@Override
    protected void onResume() {
    	super.onResume();  // Always call the superclass method first
    	
    	mySurface.onResume();
    	
    	// register sensor
    	MtcfSensorManager.GetInstance().SetSensorManager((SensorManager) getSystemService(SENSOR_SERVICE));
    	
    	// regain messaging to pd
    	if (MTCF_connectionManager.GetInstance().IsConnected() == false){
    		// Init is called only when not connected; Init itself calls Disconnect first, so it
    		// always starts from a torn-down state.
    		MTCF_connectionManager.GetInstance().Init();
    	}
    	
    	PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
    	// A new lock is created on every resume and replaces the field, which pairs each acquire
    	// with the release in the next onPause.
    	this.wakelock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "wakelock_mtcf_dani");
    	this.wakelock.acquire();
    	
    	Log.i("main","resumeresumeresume!!");
    }
  
    @Override
	public void onStop(){
		super.onStop();
		
		// save preferences
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		// Writes back every value onCreate reads, under the same keys, with each boolean converted
		// to 0 or 1.
		editor.putInt("incoming_port", MTCF_preferences.incoming_port);
	    editor.putInt("outgoing_port", MTCF_preferences.outgoing_port);
	    editor.putString("IP_addr", MTCF_preferences.IP_addr);
	    editor.putString("pd_patch", MTCF_preferences.Path_patch);
	    
	    if(MTCF_preferences.debug_text == true){
	    	editor.putInt("debug_text", 1);
	    }else{
	    	editor.putInt("debug_text", 0);
	    }
	    
	    if(MTCF_preferences.finger_feedback == true){
	    	editor.putInt("finger_feedback", 1);
	    }else{
	    	editor.putInt("finger_feedback", 0);
	    }
	    
	    if(MTCF_preferences.use_image_as_background == true){
	    	editor.putInt("use_image_as_background", 1);
	    }else{
	    	editor.putInt("use_image_as_background", 0);
	    }
	    
	    editor.putInt("bg_red", MTCF_preferences.bg_red);
	    editor.putInt("bg_green", MTCF_preferences.bg_green);
	    editor.putInt("bg_blue", MTCF_preferences.bg_blue);
	    
	    editor.putString("bg_image_path", MTCF_preferences.bg_image_path);
	    
	    editor.putInt("is_osc_Enabled", MTCF_preferences.is_osc_Enabled);
	    
	    if (MTCF_preferences.use_old_core) {
			editor.putInt("use_old_core_pref", 1);
		} else {
			editor.putInt("use_old_core_pref", 0);
		}
	    
	    // Commit the edits!
	    editor.commit();
    	
	    // unregister sensor
	    MtcfSensorManager.GetInstance().Unregister();
    }
    	
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    	
    	// disconnect
    	MTCF_connectionManager.GetInstance().Disconnect();
    	
    	// Runs after Disconnect above, which stops the OSC receiver, closes the Pd library and
    	// resets the MtcfManager components.
    	GLMessage.ClearBuffer();
    	
    	MtcfSensorManager.GetInstance().Unregister();
    }
    
    /**
     * Shows a page in a WebView inside an alert dialog; the URLs passed in point at files that the
     * webcontent archive unpacks under mtcf_patches/webcontent.
     */
    private void OpenWebDialog(String title,String url){
    	AlertDialog.Builder alert = new AlertDialog.Builder(this);

    	alert.setTitle(title);

    	WebView wv = new WebView(this);
    	wv.loadUrl(url);
    	// Loading the link in the same view and returning true keeps followed links inside the
    	// dialog instead of handing them to another app.
    	wv.setWebViewClient(new WebViewClient() {
    	    @Override
    	    public boolean shouldOverrideUrlLoading(WebView view, String url){
    	        view.loadUrl(url);
    	        return true;
    	    }
    	});

    	alert.setView(wv);
    	alert.show();
    }
    
}
