/*
 * Runnable that asks the given server for a fixed server-list path, passing no credentials and no
 * parameters. The base class sends a GET and hands the reply to the listener.
 */
package com.zalbenex.ezguard_android.network;

import android.util.Log;

public class RegistartionInfoReuqest extends NetworkRequestRunnable {
	public static final String INFO_REUQEST = "/ServersList.xml";

	public RegistartionInfoReuqest(String baseServerIP, PollEventsListener listner) {
		super(listner, null, null, baseServerIP, false, false);
		
	}

	@Override
	public void run() {
		try {
	    	// The constant already begins with a slash, and the base class adds one only when the
	    	// server address lacks a trailing slash.
	    	String request =  INFO_REUQEST;
			makeNetworkRequest(request, null);
		}  catch (Throwable t) {
			// Just log any exceptions or errors that occur
			Log.e("CAInfoRequest", "Error sending request", t);
		}
	}
	


}
