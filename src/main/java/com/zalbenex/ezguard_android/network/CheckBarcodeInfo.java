package com.zalbenex.ezguard_android.network;

import android.util.Log;

import java.net.URLEncoder;

/**
 * Runnable to handle request to server to check current barcode
 */
public class CheckBarcodeInfo extends NetworkRequestRunnable {
    public static final String INFO_REUQEST = "unsecured/mobileReport.aspx";
    private String barcode = null;
    private String deviceID = null;
    private String imsi = null;
    private String cellID = null;

    public CheckBarcodeInfo(String baseServerIP, PollEventsListener listner, String barcode, String deviceID, String imsi, String cellID) {
        // No credentials; the request is a GET with a single-part body, since post and
        // realMultipart are false.
        super(listner, null, null, baseServerIP, false, false);
        this.barcode = barcode;
        this.cellID = cellID;
        this.deviceID = deviceID;
        this.imsi = imsi;
    }

    @Override
    public void run() {
        try {
            // Query values are appended in the fixed order IMEI, IMSI, CELLID, BARCODE; the barcode is URL-encoded.
            String request = INFO_REUQEST + "?IMEI=" + deviceID + "&IMSI=" + imsi + "&CELLID=" + cellID + "&BARCODE=" + URLEncoder.encode(String.valueOf(barcode), "UTF-8");
            makeNetworkRequest(request, null);
        } catch (Throwable t) {
            Log.e("CAInfoRequest", "Error sending request", t);
        }
    }
}
