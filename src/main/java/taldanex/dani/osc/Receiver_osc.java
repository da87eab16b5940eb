/*
 * Opens an OSC listening port on the port stored in MTCF_preferences and passes incoming messages
 * to listeners registered by address. StartListening closes any existing port before init opens a
 * new one, and starts listening only if opening succeeded. If opening fails the receiver stays
 * null, so AddListener and StopListener do nothing. Listeners attach to the current port object,
 * so add them after Init.
 */
package taldanex.dani.osc;

import android.util.Log;

import com.illposed.osc.OSCListener;
import com.illposed.osc.OSCPortIn;

import java.net.SocketException;

import taldanex.dani.main.MTCF_preferences;
import talmetec.GLMessage;

public class Receiver_osc {

    static final String TAG = "OSC"; 		 // just 4 logging
    private OSCPortIn receiver = null;		 // created in init()

    private void init(int inport) {

        // Only ports above 1024 replace the stored one: 8000 is stored, while 1024 or 0 leaves the
        // previous value in use.
        if (inport > 1024) {
            MTCF_preferences.incoming_port = inport;
        }

        try {
            receiver = new OSCPortIn(MTCF_preferences.incoming_port); // keeps the stored port if the given one is not above 1024

        } catch (SocketException e) {
            Log.i(TAG, "receiver error " + e.toString());
            GLMessage.SetPermanentText("mMTCF: unable to listen on port " + MTCF_preferences.incoming_port);
        }
    }

    public void Init() {
        StartListening(MTCF_preferences.incoming_port);
    }

    private void StartListening(int port) {

        // Closing the old socket first lets the new OSCPortIn bind the same port again.
        if (receiver != null) {
            receiver.stopListening();
            receiver.close();
            receiver = null;
        }

        init(port);

        if (receiver != null) {
            receiver.startListening();
        }
    }

    public int GetPort() {
        return MTCF_preferences.incoming_port;
    }

    public void AddListener(String osc_address, OSCListener listener) {

        if (receiver != null) {
            receiver.addListener(osc_address, listener);
        }
    }

    public void StopListener() {

        if (receiver != null) {
            receiver.stopListening();
            receiver.close();
        }
    }
}
