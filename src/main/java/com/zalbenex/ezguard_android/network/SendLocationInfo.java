/*
 * Sends one Location fix, with phone time and identifiers, as XML under data.xml to the same
 * endpoint the checkpoint report uses. run builds the whole string, logs it and hands it to the
 * inherited multipart helper. Any Throwable, including one from a null location, is logged and not
 * rethrown.
 */
package com.zalbenex.ezguard_android.network;

import android.location.Location;
import android.util.Log;

import java.util.HashMap;

public class SendLocationInfo extends NetworkRequestRunnable {
	
	private String deviceID;
	private String imsi;
	private Location location;
	public static final String INFO_REUQEST = "unsecured/CheckpointReport.aspx";
	public static boolean isDeltaUpdated = false;
	/**
	 * Static, and separate from the field of the same name in SendCheckpointInfo, so a value set
	 * on one class is not seen by the other.
	 */
	public static long deltaFromServer = 0;
	private String gcmID;
	
	public SendLocationInfo(String baseServerIP, PollEventsListener listner, Location location, String deviceID, String imsi, String gcmID) {
		super(listner, null, null, baseServerIP, true, false);
		this.location = location;
		this.deviceID = deviceID;
		this.imsi = imsi;
		this.gcmID = gcmID;
	}

	@Override
	public void run() {
		try {
            String xml = "<LocationReport>";
            xml += "<time currentPhoneTime=\"" + String.valueOf(System.currentTimeMillis() / 1000) + "\" deltaFromLastServerComm=\"" + deltaFromServer + "\" />";
            xml += "<phone IMEI=\"" + deviceID + "\" IMSI=\"" + imsi + "\" PUSH_ID=\"" + gcmID + "\" />";
            HashMap<String, Object> params = new HashMap<String, Object>();
            // Speed is reported in km/h (m/s * 3.6)
            xml += "<location"
                    + "  Long=\"" + location.getLongitude() + "\""
                    + " Lat=\"" + location.getLatitude() + "\""
                    + " hasAccuracy=\"" + location.hasAccuracy() + "\""
                    + " Accuracy=\"" + location.getAccuracy() + "\""
                    + " Provider=\"" + location.getProvider() + "\""
                    + " hasSpeed=\"" + location.hasSpeed() + "\""
                    + " Speed=\"" + (location.getSpeed()*3.6) + "\""
                    + "/>";
            xml += "</LocationReport>";
			Log.i("Send Location: ", xml);
			params.put("data.xml", xml);
			makeNetworkMultipartRequest(INFO_REUQEST, params);
		} catch (Throwable t) {
			Log.e("CAInfoRequest", "Error sending request", t);
		}
		
	}

}
