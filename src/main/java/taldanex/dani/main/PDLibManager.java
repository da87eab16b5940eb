/*
 * Binds the Pure Data audio service for one shared activity, opens the selected patch, starts
 * audio and tears it all down again. SetActivity must be called before OpenPdLib, which binds the
 * service on a new thread; onServiceConnected stores the service and calls initPd, which registers
 * the receiver, subscribes and calls startAudio. A change to the default shared preferences
 * restarts audio through the same startAudio path. The lock serialises access to pdService and the
 * patch handle between the connection callback, preference changes and cleanup, and messages
 * coming back from Pd are shown as on-screen text or forwarded to MtcfManager.
 */
package taldanex.dani.main;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import talmetec.GLMessage;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import taldanex.dani.mtcf.objects.managers.MtcfManager;

import org.puredata.android.service.PdPreferences;
import org.puredata.android.service.PdService;
import org.puredata.core.PdBase;
import org.puredata.core.PdReceiver;

/******************************************************************************************
* The class handles the configuration variables and manages PD                            * 
* You don't need to modify this class as it deals with the opening and closing of PD.     * 
*******************************************************************************************/

/*****************************************************************************************************************
*   Singleton pattern                                                                                            * 
*   It is designed in order to have a single point of access to manage the attachment and detachment activities  * 
*   on the PD framework. This is important to prevent thread collision during PD initialization.                 * 
*****************************************************************************************************************/




public class PDLibManager implements OnSharedPreferenceChangeListener{
		
	// Singleton pattern
	
		private static PDLibManager instance = null;
	
		/**
		 * Creates the instance on the first call and returns that same object on every later call.
		 */
		public static PDLibManager GetIsntance()
		{
			if(instance == null)
			{
				instance = new PDLibManager();
			}
			
			return instance;
		}
		
		
		private PDLibManager(){}
	
		private Activity mainActivity = null;
		private Toast toast = null;
		private final Object lock = new Object();
		
		public void SetActivity(Activity yourActivity)
		{
			// Releasing first means an earlier activity's patch, audio and binding are dropped
			// before mainActivity is replaced; on the very first call mainActivity is null, so
			// only the audio stop and Pd release run.
			ClosePdLib();
			// Hold the activity
			mainActivity = yourActivity;
			
		    // Init the pd preferences
		    PdPreferences.initPreferences(mainActivity.getApplicationContext());
		    // Registering this object makes every later preference edit call
		    // onSharedPreferenceChanged, which restarts audio.
		    PreferenceManager.getDefaultSharedPreferences(mainActivity.getApplicationContext()).registerOnSharedPreferenceChangeListener(this);
		}
		
		public void OpenPdLib()
		{
			
		    // Does nothing until SetActivity has stored an activity.
		    if(mainActivity != null)
		    {
		    	// Reset the patch handle
		    	patch = 0;
		    	
		    	// Only the bind request runs on this thread; the work continues in pdConnection's
		    	// callback once the service is connected.
		    	Thread thread = new Thread()
		    	{
		    		@Override
		    		public void run()
		    		{
				    	mainActivity.bindService(new Intent(mainActivity, PdService.class), pdConnection, Context.BIND_AUTO_CREATE);
		    		}
		    	};
		    	thread.start();
		    }
		}
		
		public void ClosePdLib()
		{
			cleanup();
		}
		
		private PdService pdService = null;
	    private final ServiceConnection pdConnection = new ServiceConnection() {
	        @Override

	        public void onServiceConnected(ComponentName name, IBinder service) {
	          // Holding the lock keeps initPd and startAudio from overlapping a cleanup or a
	          // preference-triggered restart.
	          synchronized (lock) {
	            pdService = ((PdService.PdBinder)service).getService();
	            initPd();
	          }
	        }

	        // pdService is left as it is here; it is only cleared in cleanup when unbinding
	        // throws.
	        @Override
	        public void onServiceDisconnected(ComponentName name) {
	        }

	      };
	  
	      private void initPd() {
	    	  
	    	if(mainActivity != null)
	    	{
		          // Needed to deal with events and threads
		          PdBase.setReceiver(receiver);
		          // Messages the patch sends to this name are delivered to receiver.
		          PdBase.subscribe("from_pd_mtcf");
		          startAudio();
	    	}
	      }
	      
	      
	      
	      @Override
	      public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	        startAudio();
	      }
	      
	      
	      int patch = 0;
	      private void startAudio() {
	        synchronized (lock) {
	        if(mainActivity != null)
	        {
		          // A preference change that arrives before the service is connected is ignored
		          // here.
		          if (pdService == null) return;
		          String name = mainActivity.getResources().getString(R.string.app_name);
		          
		          try 
		          {
		              // A failed audio init is only shown as a toast; the method still goes on to
		              // open the patch and start audio.
		              pdService.initAudio(-1, -1, -1, -1);   // negative values = default
		          } 
		          catch (IOException e) 
		          {
		        	  toast(e.toString());
		          }
		          
		          // patch is 0 only after OpenPdLib or cleanup, so restarts caused by preference
		          // changes reuse the open patch and just re-init and start audio.
		          if(patch == 0)
		          {
		        	  String pathAux;
		        	  try
		        	  {
		        		  
		        		// Include PD RAW lib path (must be included in order to use core file)
		        		 if(MTCF_preferences.use_old_core)
		        		 {
		        			 pathAux = Environment.getExternalStorageDirectory().getPath() + "/mtcf_patches/core_old";
			        		 toast("Using old core");
		        		 }
		        		 else
		        		 {
		        			 pathAux = Environment.getExternalStorageDirectory().getPath() + "/mtcf_patches/core";
			        		 toast("Using last core");
		        		 }
		        		
		        		 // The core directory and the patch directory are both put on the search
		        		 // path so objects used by main.pd can be found.
		        		 PdBase.addToSearchPath(pathAux);
			        		  
		            	// Include the patch path
			        	pathAux = MTCF_preferences.Path_patch;
			        	PdBase.addToSearchPath(pathAux);
		        		  
		        	  	// Expects main.pd directly inside Path_patch; the returned handle is what
		        	  	// cleanup later closes.
		        	  	patch = PdBase.openPatch(new File(pathAux, "main.pd"));
		        	  }
		        	  catch (IOException e) 
		        	  {
		        		  // cleanup stops audio, releases Pd and unbinds the service, so OpenPdLib
		        		  // has to be called again after a failed load.
		        		  cleanup();
		        		  Log.i("pd", "patch no loaded");
		        		  toast("Error loading patch at: "+MTCF_preferences.Path_patch);
		        		  return;
		        	  }
		          
		        	  
		        	  // Wait for the patch to be fully loaded. The thread need some little time to initialize all the callbacks
		        	  try {
		        		  // The lock is held during this one-second pause, so cleanup and other
		        		  // restarts wait until it ends.
		        		  Thread.sleep(1000);
			        	} catch (InterruptedException e) {
			        	}
		          }	          
		          
		          // The intent points back to MTCF, with the app name as title, for the service's
		          // notification.
		          pdService.startAudio(
		        		  new Intent(mainActivity, MTCF.class),
		        		  R.drawable.icon, name, "Return to " + name + ".");
	        }
	        }
	      }
	      
	      
	      private void stopAudio() {
	        // A convenient way to stop the audio; ignored if no audio is running.
	        synchronized (lock) {
	          if (pdService != null) {
	            pdService.stopAudio();
	          }
	        }
	      }
	      
	      /**
	       * Order matters: audio stops before the patch is closed, and the native resources are
	       * released before the service is unbound.
	       */
	      private void cleanup() {
	          synchronized (lock) {
	            stopAudio();
	            if (patch != 0) {
	              PdBase.closePatch(patch);
	              patch = 0;
	            }
	            PdBase.release();    // be sure to release the native resources
	            
	            if(mainActivity != null)
	            {
		            // unbindService throws IllegalArgumentException when the connection is not
		            // bound; only in that case is pdService reset to null.
		            try 
		            {
		              mainActivity.unbindService(pdConnection);
		            } 
		            catch (IllegalArgumentException e) {
		              // already unbound
		              pdService = null;
		            } 
		            	            
	            }
	          }
	        }
	      
	      
	      /**
	       * Callbacks for messages from Pd: printed text goes to the screen through GLMessage,
	       * messages are forwarded to MtcfManager, and everything else is only logged.
	       */
	      private PdReceiver receiver = new PdReceiver() {

	          private void post(String s) {
	        	  GLMessage.SetPermanentText("pd: "+s);
	          }

	          @Override
	          public void print(String s) {
	        	  post(s);
	        	  Log.i("pdout", "print: " + s);
	          	}

	          @Override
	          public void receiveBang(String source) {
	        	  Log.i("pdout", "bang");
	          	}

	          @Override
	          public void receiveFloat(String source, float x) {
	        	  Log.i("pdout", "float: " + x);
	          	}

	          @Override
	          public void receiveList(String source, Object... args) {
	        	  Log.i("pdout", "list: " + Arrays.toString(args));
	          	}

	          @Override
	          public void receiveMessage(String source, String symbol, Object... args) {
	        	  
	        	 try
	        		  {
	        		 		// The message symbol is passed as the selector together with its
	        		 		// arguments; any exception is caught and logged so it does not escape
	        		 		// the receiver.
	        		 		MtcfManager.Instance().BroadcastMtcfMessage(symbol, args);
	        		  }
	        		  catch(Exception ex)
	        		  {
	        			  Log.i("pdout", "ERROR  " + ex.toString());
	        		  }
	          	}

	          @Override
	          public void receiveSymbol(String source, String symbol) {
	        	  Log.i("pdout", "symbol: " + symbol);
	          	}
	        };
	        
	        /**
	         * Runs on the UI thread so it can be called from service or background threads; one
	         * Toast is created lazily and reused, its text replaced on each call.
	         */
	        public void toast(final String message) {
	        	if (mainActivity != null) {
	            mainActivity.runOnUiThread(new Runnable() {
	              @Override
	              public void run() {
	                if (toast == null) {
	                  toast = Toast.makeText(mainActivity.getApplicationContext(), "", Toast.LENGTH_SHORT);
	                }
	                toast.setText(message);
	                toast.show();
	              }
	            });
	          }
	        }
	      
	        
}
