/*
 * Runnable that asks the given server for a fixed application-info path, passing no credentials
 * and no parameters. The base class sends a GET and hands the reply to the listener.
 */
package com.zalbenex.ezguard_android.network;

import android.util.Log;

public class GetApplicationInfo extends NetworkRequestRunnable {
    public static final String INFO_REUQEST = "/unsecured/MobileApplication.xml";

    public GetApplicationInfo(String baseServerIP, PollEventsListener listner) {
        super(listner, null, null, baseServerIP, false, false);
    }

    @Override
    public void run() {
        try {
            String request =  INFO_REUQEST;
            makeNetworkRequest(request, null);
        } catch (Throwable t) {
            Log.e("CAInfoRequest", "Error sending request", t);
        }
    }
}
