/*
 * Stand-in for libpd's PdBase. No Pure Data engine runs here: a patch file is only checked and
 * given a handle, and a message sent to a name the Java side subscribed to reaches the receiver,
 * as a patch's [s name] would. Whoever plays the patch sends to that name.
 */
package org.puredata.core;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public final class PdBase {

	private static PdReceiver receiver = null;
	private static final Set<String> subscriptions = new HashSet<String>();
	private static int lastHandle = 0;

	private PdBase() {}

	public static synchronized void setReceiver(PdReceiver r) {
		receiver = r;
	}

	public static synchronized int subscribe(String symbol) {
		subscriptions.add(symbol);
		return 0;
	}

	/**
	 * Returns 0 when the message was delivered, -1 when nothing listens on that name.
	 */
	public static int sendMessage(String recv, String msg, Object... args) {
		PdReceiver r;
		synchronized (PdBase.class) {
			if (receiver == null || !subscriptions.contains(recv)) return -1;
			r = receiver;
		}
		r.receiveMessage(recv, msg, args);
		return 0;
	}

	// the stand-in loads no abstractions, so the search path is not kept
	public static void addToSearchPath(String path) {}

	public static synchronized int openPatch(File file) throws IOException {
		if (!file.isFile()) throw new FileNotFoundException(file.getPath());
		// Handles here are a plain counter that starts at 1; libpd instead returns the patch's $0
		// value from the running engine.
		return ++lastHandle;
	}

	/**
	 * The body is empty, so closing does nothing; libpd's closePatch removes the patch from the
	 * engine.
	 */
	public static void closePatch(int handle) {}

	public static synchronized void release() {
		receiver = null;
		subscriptions.clear();
	}
}
