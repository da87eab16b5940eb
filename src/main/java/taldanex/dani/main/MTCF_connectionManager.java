/*
 * A lazily created singleton routes messages between the app and Pure Data over one of two paths,
 * chosen by MTCF_preferences.is_osc_Enabled. When the flag is 1 it uses OSC sender and receiver
 * objects; otherwise it uses the embedded Pd library. Init tears down any existing connection,
 * sets up the chosen path and announces the outgoing port. Incoming OSC messages for the
 * registered addresses are forwarded to MtcfManager.
 */
package taldanex.dani.main;

import android.util.Log;

import com.illposed.osc.OSCListener;
import com.illposed.osc.OSCMessage;

import java.util.Date;

import taldanex.dani.mtcf.objects.managers.MtcfManager;
import taldanex.dani.osc.Receiver_osc;
import taldanex.dani.osc.Sender_osc;

import org.puredata.core.PdBase;

/**
 * 
 * the mtcf_connection_manager class is responsible for the communication between mtcf and an outside source 
 * like PD.
 */
public class MTCF_connectionManager implements OSCListener {

	private final String PATH = "CONMAN";
	
	private static MTCF_connectionManager instance = null;
	private Sender_osc sender_osc;
	private Receiver_osc receiver_osc;
	
	private boolean is_connected;
	
	private MTCF_connectionManager()
	{
		sender_osc = new Sender_osc();
		receiver_osc = new Receiver_osc();
		
		is_connected = false;
	}
	
	public static MTCF_connectionManager GetInstance()
	{
		if(instance == null)
		{
			instance = new MTCF_connectionManager();
		}
		
		return instance;
	}
	
	public void SendMessage(String id, Object[] args)
	{
		// The flag is read on each send rather than fixed at Init; in Pd mode the id becomes the
		// message selector sent to the receiver named from_mtcf.
		if(MTCF_preferences.is_osc_Enabled == 1)
		{
			sender_osc.EnqueueMessage(Sender_osc.ConvertToOSCMessage(id, args));
		}
		else
		{
			PdBase.sendMessage("from_mtcf", id, args);	
		}
	}
	
	public void Disconnect()
	{
		// Tears down both the OSC receiver and the Pd library whatever the current mode, then
		// resets the MtcfManager components.
		receiver_osc.StopListener();		
		
		// stop pdlib
		PDLibManager.GetIsntance().ClosePdLib();
		
		//end mtcf manager
		MtcfManager.Instance().Reset_components();
		
		this.is_connected = false;
	}

	public boolean Init() {
		
		// terminate if already running
		this.Disconnect();
		
		// Disconnect has already run above, so calling Init a second time restarts from a clean
		// state.
		if(MTCF_preferences.is_osc_Enabled == 1)
		{
			//OSC
			sender_osc.Init();
			receiver_osc.Init();
			
			// add listeners
			receiver_osc.AddListener("/text",this);
			receiver_osc.AddListener("/figure",this);			
			receiver_osc.AddListener("/wave",this);
			receiver_osc.AddListener("/mtcf",this);
			receiver_osc.AddListener("/sensors",this);
			
			// send port data
			Object port[] = new Object[1];
			port[0] = MTCF_preferences.outgoing_port;
			SendMessage("/connect", port);
		}
		else
		{
			//PDLib
			PDLibManager.GetIsntance().OpenPdLib();	
		}

		Log.i(PATH,"connection manager Initialized");
		
		// Set after either branch; none of the setup calls here reports a failure, so Init always
		// returns true.
		this.is_connected = true;
		
		return true;
	}

	public boolean IsConnected()
	{
		return this.is_connected;
	}
	
	public void InitGraphics()
	{		
		// send port data
		Object port[] = new Object[1];
		port[0] = MTCF_preferences.outgoing_port;
		SendMessage("/init", port);
		
		Log.i(PATH,"graphics comm Initialized");
	}


	@Override
	public void acceptMessage(Date date, OSCMessage message) {
		// Forwards the address and arguments of each message arriving on the five registered
		// addresses.
		MtcfManager.Instance().BroadcastMtcfMessage(message.getAddress(), message.getArguments());
	}
}
