/*
 * Uploads one image file with its barcode, cell ID and phone identifiers as plain multipart fields
 * to the image endpoint; the constructor stores the values and run builds and sends the params.
 */
package com.zalbenex.ezguard_android.network;

import android.util.Log;

import java.io.File;
import java.util.HashMap;

public class SendImageInfo extends NetworkRequestRunnable {

    private String barcode;
    private String cellID;
    private String deviceID;
    private String imsi;
    private File image;
    public static final String INFO_REUQEST = "unsecured/setimage.aspx";

    public SendImageInfo(String baseServerIP, PollEventsListener listner, String barcode, String deviceID, String imsi, String cellID, File image) {
        super(listner, null, null, baseServerIP, true, true);
        this.barcode = barcode;
        this.cellID = cellID;
        this.deviceID = deviceID;
        this.imsi = imsi;
        this.image = image;
    }

    @Override
    public void run() {
        try {
            // A missing file is only logged; the File is still put in params and the request still
            // goes out.
            if (!image.exists()) {
                Log.e("CAInfoRequest", "File not extist  " + image.getAbsolutePath());
            }
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("IMEI", deviceID);
            // A null IMSI is replaced by the device ID, and the field keeps that value afterwards.
            if (imsi == null) imsi = deviceID;
            params.put("IMSI", imsi);
            params.put("CELLID", cellID);
            params.put("BARCODE", barcode);
            params.put("UPLOADFILE",  image);
            params.put("MESSAGE_ID", "-1");
            makeNetworkMultipartRequest(INFO_REUQEST, params);
        } catch (Throwable t) {
            Log.e("CAInfoRequest", "Error sending request", t);
        }

    }
}
