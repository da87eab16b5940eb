package taldanex.dani.osc;

import android.util.Log;

import com.illposed.osc.OSCMessage;
import com.illposed.osc.OSCPacket;
import com.illposed.osc.OSCPortOut;

import talmetec.GLMessage;

import java.io.IOException;
import java.net.InetAddress;
import java.util.LinkedList;
import java.util.Queue;

import taldanex.dani.main.MTCF_preferences;

public class Sender_osc implements Runnable {

	final String TAG = "OSC"; 		         // for logging only
	private OSCPortOut sender 		    = null;  // CAN be set later
	private boolean    is_running       = false; // needed to stop sender's thread
	private Queue <OSCMessage> osc_messages = null; // Sender's messages queue * NON-Blocking *

	public Sender_osc() {}

	public void Init() {

		is_running = false;
		SetPortAndAddress(MTCF_preferences.IP_addr, MTCF_preferences.outgoing_port); // set sender to current port&address
		// The queue exists only from here on; EnqueueMessage drops messages that arrive earlier.
		osc_messages = new LinkedList<OSCMessage>();                             // create OSC Messages queue
		Thread thread = new Thread(this);			                             // create new sender thread
		// Set before start() so the loop in run() does not end at once.
		is_running = true;							                             // enable running flag
		thread.start();							 	                             // execute the thread's run() method
	}

	// set port and address
	private void SetPortAndAddress (String address, int port) {

		// Ports below 1024 are rejected, and the previous sender, if any, is kept.
		if (port < 1024) {
			Log.i(TAG, "ubable to set port "+port);
			GLMessage.SetPermanentText("mMTCF: unable to set port "+port);
		} else {
			if (sender != null)
				sender.close();

			try {
				sender = new OSCPortOut(InetAddress.getByName(address), port);
			} catch (Exception e) {
				Log.i(TAG, "error setting address and port: "+e.toString());
				// With a null sender, SendMessage drops every message.
				sender = null;
			}
			Log.i(TAG, "Sender ready to send to: "+address+":"+port);
		}
	}

	public static OSCMessage ConvertToOSCMessage(String osc_address, Object[] args) {
		return new OSCMessage(osc_address, args);
	}

	// Method to enqueue message
	public synchronized void EnqueueMessage (OSCMessage msg) {

		if (osc_messages != null) // check if initialized
			osc_messages.add(msg);
	}

	// Method for sending messages
	private synchronized void SendMessage (OSCPacket msg) {

		if (sender != null) try {
			sender.send(msg);
		} catch (IOException e) {
			Log.i("OSC","error sending message: "+e.toString());
		}
	}

	// fetch message from queue and send
	private synchronized void FetchMessages() {
		// Pop message from queue (executed in sender's thread)
		try {
			// This runs under the object lock, as EnqueueMessage does, so two threads never touch
			// the LinkedList at once. poll() returns null on an empty queue.
			OSCMessage msg = osc_messages.poll();
			if (msg != null)
				SendMessage(msg);
		} catch (Exception e) {
			Log.i(TAG,"error retreiving message from queue: "+e.toString());
		}
	}

	// sender's thread
	@Override
	public void run() {
		// Each pass sends at most one message.
		while (is_running)
			FetchMessages();
	}
}
