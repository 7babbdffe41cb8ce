// Stand-in for the Logentries Android client (log shipping to a hosted service; no registry serves it).
// It writes each line to the Android log instead of sending it.
package com.logentries.logger;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

public class AndroidLogger {

    private static final String TAG = "Logentries";

    private static AndroidLogger instance = new AndroidLogger();

    private boolean sendRawLogMessage = false;

    private AndroidLogger() {
    }

    /**
     * The connection settings are kept by no one: lines go to the Android log.
     */
    public static synchronized AndroidLogger createInstance(Context context, boolean useHttpPost, boolean useSsl,
                                                            boolean isUsingDataHub, String dataHubAddr, int dataHubPort,
                                                            String token, boolean logHostName) throws IOException {
        instance = new AndroidLogger();
        return instance;
    }

    public static synchronized AndroidLogger getInstance() {
        return instance;
    }

    public void setSendRawLogMessage(boolean sendRawLogMessage) {
        this.sendRawLogMessage = sendRawLogMessage;
    }

    public void log(String message) {
        Log.i(TAG, sendRawLogMessage ? message : "[" + System.currentTimeMillis() + "] " + message);
    }
}
