/*
 * A settings screen that reads and writes the static fields of MTCF_preferences. onCreate only
 * inflates the layout; onStart looks up every control, fills it from the current preferences,
 * registers this activity as the click listener and finally calls SwapConnection to restore the
 * saved mode. onClick dispatches on the view id, and each branch writes its setting straight into
 * MTCF_preferences, sometimes re-initialising the connection manager. SwapConnection keeps the OSC
 * and Pure Data check boxes mutually exclusive. colorChanged receives the result of the colour
 * picker that onClick opens. onClick, SwapConnection and colorChanged all use the view fields, so
 * they depend on onStart having already bound them.
 */
package taldanex.dani.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.File;

import org.puredata.android.service.PdPreferences;

public class SettingsActivity extends Activity implements View.OnClickListener, ColorPickerDialog.OnColorChangedListener
{
	
	  /**
	   * The Pure Data and OSC boxes behave as a radio pair: only SwapConnection sets their checked
	   * state, and it always sets them opposite to each other.
	   */
	  private CheckBox usepuredata;
	  private CheckBox useosc;
	  private CheckBox old_core_check;
	  
	  private EditText ipaddr_in;
	  private EditText outgoing_port_in;
	  private EditText incoming_port_in;
	  private TextView puredata_path_in;
	 
	  private Button btn_set_ip_port;
	  private Button btn_set_puredatapath;
	  private Button audio_properties;  
	  private TextView bg_description;
	 
	  private Button apply_bg;
	  private Button apply_color;
	 
	  private ToggleButton toggle_debug_text;
	  private ToggleButton toggle_finger_feedback;
	  
	  @Override
	  public void onCreate(Bundle savedInstanceState) 
	  {
		    super.onCreate(savedInstanceState);
		    setContentView(R.layout.settings_layout);
	  }
	  
	  @Override
	  public void onStart()
	  {
		    super.onStart();
		    
		    // Views are bound and refilled in onStart, which runs every time the screen becomes
		    // visible. Text typed but never applied is therefore replaced by the stored values
		    // when the user returns.
		    usepuredata = (CheckBox) findViewById(R.id.checkBox_pdlib);
		    usepuredata.setOnClickListener(this);
		    useosc = (CheckBox) findViewById(R.id.checkBox_osc);
	        useosc.setOnClickListener(this);		    
	        
			ipaddr_in = (EditText) findViewById(R.id.edit_ip_addr);
			ipaddr_in.setText(MTCF_preferences.IP_addr);
			outgoing_port_in = (EditText) findViewById(R.id.edit_outgoing_port);
			// The ports are ints, and concatenating "" turns them into text, e.g. 9000 becomes
			// "9000".
			outgoing_port_in.setText(MTCF_preferences.outgoing_port + "");
			incoming_port_in = (EditText) findViewById(R.id.edit_incomming_port);
			incoming_port_in.setText(MTCF_preferences.incoming_port + "");
			btn_set_ip_port= (Button) findViewById(R.id.btn_set_ip_port);
			btn_set_ip_port.setOnClickListener(this);		
			puredata_path_in = (TextView) findViewById(R.id.text_pdpath_final);
			puredata_path_in.setText(MTCF_preferences.Path_patch);
			btn_set_puredatapath = (Button) findViewById(R.id.btn_set_pdpath);
			btn_set_puredatapath.setOnClickListener(this);
			
			audio_properties = (Button) findViewById(R.id.btn_pd_properties);
			audio_properties.setOnClickListener(this);
	       		 
			old_core_check = (CheckBox) findViewById(R.id.checkBox_core);
			old_core_check.setOnClickListener(this);
			old_core_check.setChecked(MTCF_preferences.use_old_core);
			
			bg_description = (TextView) findViewById(R.id.background_description);
			// Only the file name of the stored path is shown, e.g. ".../bg/stars.png" shows
			// "stars.png"; with image backgrounds off the label reads "none".
			bg_description.setText(MTCF_preferences.use_image_as_background ? new File(MTCF_preferences.bg_image_path).getName() : "none");
			apply_bg = (Button) findViewById(R.id.btn_set_bg);
			apply_bg.setOnClickListener(this);
			apply_color = (Button) findViewById(R.id.btn_set_color);
			apply_color.setOnClickListener(this);
			
			toggle_debug_text = (ToggleButton)findViewById(R.id.toggle_debug_text);
			toggle_debug_text.setChecked(MTCF_preferences.debug_text);
			toggle_debug_text.setOnClickListener(this);

			toggle_finger_feedback = (ToggleButton)findViewById(R.id.toggle_fingerfeedback_text);
			toggle_finger_feedback.setChecked(MTCF_preferences.finger_feedback);
			toggle_finger_feedback.setOnClickListener(this);
	        
			// A value of 1 selects OSC and any other value selects Pure Data; SwapConnection
			// writes the field back as exactly 1 or 0.
			if(MTCF_preferences.is_osc_Enabled == 1) SwapConnection(true);
			else SwapConnection(false);
		}
	    
 
		 
		 /**
		  * These overrides only forward to the superclass. Nothing is saved here because the click
		  * handlers already write every setting into MTCF_preferences.
		  */
		 @Override
		 protected void onPause()
		 {
		   super.onPause();
		 }
		 @Override
		 protected void onResume()
		 {
		  super.onResume();
		 }
		 @Override
		 public void onDestroy()
		 {
		    super.onDestroy();
		 }
		 
		 /**
		  * The branches form one if/else chain, so each click runs at most one of them. An id with
		  * no branch is ignored.
		  */
		 @Override
		 public void onClick(View v) 
		 { 
			 
			 	if(v.getId() == R.id.btn_pd_properties)
			 	{
			 		// Opens the Pure Data Android library's own preference screen for audio
			 		// settings.
			 		Intent audio_settings = new Intent(this, PdPreferences.class);
			 		startActivity(audio_settings);
			 	}
			 	else if(v.getId() == R.id.btn_set_ip_port)
				{
					// Any exception, such as a non-numeric port, shows the error toast. Both ports
					// are parsed before either is stored, and Init runs only after both ports and
					// the address are stored.
					try
					{
						int incoming_port = Integer.parseInt(incoming_port_in.getText().toString());
						MTCF_preferences.outgoing_port = Integer.parseInt(outgoing_port_in.getText().toString());
						MTCF_preferences.incoming_port = incoming_port;
						MTCF_preferences.IP_addr = ipaddr_in.getText().toString();
						MTCF_connectionManager.GetInstance().Init();
						Toast.makeText(getApplicationContext(), getString(R.string.toast_data_updatesuccess), Toast.LENGTH_SHORT).show();
					}
					catch(Exception e) { Toast.makeText(getApplicationContext(), getString(R.string.toast_data_error), Toast.LENGTH_SHORT).show(); }
				}

			 	else if(v.getId() == R.id.btn_set_color)
			 	{
			 		// Packs the three channels into 0xRRGGBB with no alpha byte. For example,
			 		// r=255, g=128, b=0 gives 255<<8 = 65280, plus 128 = 65408, then <<8 =
			 		// 16744448, which is 0xFF8000. Each channel must be 0 to 255, or it spills
			 		// into its neighbour.
			 		int rgb = MTCF_preferences.bg_red;
			 		rgb=(rgb<<8)+MTCF_preferences.bg_green;
			 		rgb=(rgb<<8)+MTCF_preferences.bg_blue;
			 		// This activity is passed both as the context and as the listener, so the
			 		// picked colour arrives in colorChanged.
			 		new ColorPickerDialog(this, this, "", rgb, rgb).show();
			 	}
			 else if(v.getId() == R.id.btn_set_bg)
			 	{
			 		Log.d("Settings","entra");
			 		// The file list is refreshed before each dialog, so files added since the last
			 		// click appear.
			 		MTCF_preferences.UpdateBackgroundFiles();
			 		if(MTCF_preferences.background_files!=null && MTCF_preferences.background_files.length>0)
			 		{
			 			 // One extra slot holds "none" after the files. With 3 files, indices 0 to
			 			 // 2 pick a file and index 3 picks "none".
			 			 CharSequence[] seq = new CharSequence[MTCF_preferences.background_files.length+1];
			 			 for(int i = 0; i<MTCF_preferences.background_files.length; i++)
			 				 seq[i] = MTCF_preferences.background_files[i].getName();
			 			 seq[MTCF_preferences.background_files.length] ="none";
			 			 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
				 		 alertDialogBuilder.setTitle("Available backgrounds");
				 		 alertDialogBuilder.setItems(seq, new DialogInterface.OnClickListener() 
				 		 	{
				 					public void onClick(DialogInterface dialog, int which) 
				 					{ 
				 						Log.i("settings", "Selected: " + which);
				 						// The listener reads background_files again when the item
				 						// is clicked. It relies on the array not being replaced
				 						// between showing the dialog and the click.
				 						if(which==MTCF_preferences.background_files.length)
		 								{
		 									// Choosing "none" keeps the old bg_image_path and only
		 									// turns image use off.
		 									MTCF_preferences.use_image_as_background = false;
		 									bg_description.setText("none");
		 								}
				 						else
				 						{
			 								MTCF_preferences.bg_image_path = MTCF_preferences.background_files[which].getAbsolutePath();
			 								bg_description.setText(MTCF_preferences.background_files[which].getName());
				 							MTCF_preferences.use_image_as_background = true;
				 						} 
				 					}
				 			   	 });

				 		 AlertDialog alertDialog = alertDialogBuilder.create();
				 		 alertDialog.show();  
			 		}
			 		else Toast.makeText(getApplicationContext(), "No backgrounds found, using rgb color...", Toast.LENGTH_SHORT).show();
			 	}
			 
			 	else if(v.getId() == R.id.toggle_debug_text)
			 	{
			 			// A ToggleButton has already flipped its state when the click listener
			 			// runs, so isChecked returns the new value.
			 			MTCF_preferences.debug_text = toggle_debug_text.isChecked();
			 	}
			 	
			 	else if(v.getId() == R.id.toggle_fingerfeedback_text)
			 	{
			 			MTCF_preferences.finger_feedback = toggle_finger_feedback.isChecked();
			 	}
			 	
			 	else if(v.getId() == R.id.checkBox_pdlib)
			 	{
			 		// A click on either box selects the mode that box now stands for. Unchecking
			 		// one therefore checks the other, and the two can never both be off.
			 		if(usepuredata.isChecked()) SwapConnection(false);
			 		else SwapConnection(true);
			 	}
			 	else if(v.getId() == R.id.checkBox_osc)
			 	{
			 		if(useosc.isChecked()) SwapConnection(true);
			 		else SwapConnection(false);
			 	}
			 	else if(v.getId() == R.id.btn_set_pdpath)
			 	{
		 		    // The patch list is refreshed the same way; unlike the background list, it has
		 		    // no "none" entry.
		 		    MTCF_preferences.UpdatePatchFiles();
			 		if(MTCF_preferences.patch_files!=null && MTCF_preferences.patch_files.length>0)
			 		{
			 			 CharSequence[] seq = new CharSequence[MTCF_preferences.patch_files.length];
			 			 for(int i = 0; i<MTCF_preferences.patch_files.length; i++)
			 			 {
			 				 seq[i] = MTCF_preferences.patch_files[i].getName();
			 				Log.i("settings", "elem " + seq[i]);
			 			 }
			 			 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
				 		 alertDialogBuilder.setTitle("Available patches");
				 		 alertDialogBuilder.setItems(seq, new DialogInterface.OnClickListener() 
				 		 	{
				 					public void onClick(DialogInterface dialog, int which) 
				 					{ 
				 						Log.i("settings", "Selected: " + which);
	 									// The patch path is stored and the mode is forced to Pure
	 									// Data before Init runs, so Init sees both new values.
	 									MTCF_preferences.Path_patch = MTCF_preferences.patch_files[which].getAbsolutePath();
	 									puredata_path_in.setText(MTCF_preferences.patch_files[which].getName());
	 									SwapConnection(false);//forcing re-init now if is already on...
	 									MTCF_connectionManager.GetInstance().Init();
				 					}
				 			   	 });

				 		 AlertDialog alertDialog = alertDialogBuilder.create();
				 		 alertDialog.show();  
			 		}
			 		else Toast.makeText(getApplicationContext(), "Any puredata-mtcf patch found", Toast.LENGTH_SHORT).show();
			 	}
			 	
			 	else if(v.getId() == R.id.checkBox_core)
			 	{
			 		// Only the flag changes here; no connection or core is restarted from this
			 		// screen.
			 		if(old_core_check.isChecked()) MTCF_preferences.use_old_core = true;
			 		else MTCF_preferences.use_old_core = false;
			 	}
		 
		 }
		 
		 /**
		  * setChecked does not fire OnClickListener, so setting the boxes here does not re-enter
		  * onClick. Each mode enables its own controls and disables the other mode's controls,
		  * then records the mode as 1 for OSC and 0 for Pure Data.
		  */
		 private void SwapConnection (boolean setOSC)
		 {
			 if(setOSC)
			 {
				    useosc.setChecked(true);
				    usepuredata.setChecked(false);				    
					ipaddr_in.setEnabled(true);
					outgoing_port_in.setEnabled(true);
					incoming_port_in.setEnabled(true);
					btn_set_ip_port.setEnabled(true);
					puredata_path_in.setEnabled(false);
					btn_set_puredatapath.setEnabled(false);
					audio_properties.setEnabled(false);
					MTCF_preferences.is_osc_Enabled = 1;				 
			 }
			 else
			 {
				 	useosc.setChecked(false);
			 		usepuredata.setChecked(true);
			 		ipaddr_in.setEnabled(false);
					outgoing_port_in.setEnabled(false);
					incoming_port_in.setEnabled(false);
					btn_set_ip_port.setEnabled(false);
					puredata_path_in.setEnabled(true);
					btn_set_puredatapath.setEnabled(true);					
					audio_properties.setEnabled(true);
					MTCF_preferences.is_osc_Enabled = 0;
			 }
		}
		 
		/**
		 * Unpacks 0xRRGGBB, and the masks drop any alpha byte. For example, 0xFF8000 gives r=255,
		 * g=128, b=0, and the label shows "r:255 g:128 b:0". Picking a colour always switches off
		 * the image background before UpdateBGColors runs.
		 */
		public void colorChanged(String key, int color) 
		{
			Log.i("settings", key );
		    
			int r,g,b;
			r=(color>> 16) & 0xFF ;
			g= (color>> 8) & 0xFF;
			b=   color& 0xFF;
			
			MTCF_preferences.bg_red = r;
			MTCF_preferences.bg_green = g;
			MTCF_preferences.bg_blue = b;
			
			MTCF_preferences.use_image_as_background = false;
			MTCF_preferences.UpdateBGColors();
			bg_description.setText("r:" + r + " g:" + g + " b:" + b);
		}
		
}
