/*
 * Builds a panic report XML holding phone time, identifiers, app and device details and one
 * coordinate pair, and posts it under data.xml as a multipart request to the panic endpoint. There
 * is no per-item loop and no file attachment. run makes a single pass and logs and swallows any
 * Throwable.
 */
package com.zalbenex.ezguard_android.network;

import android.util.Log;

import java.util.HashMap;

public class SendPanicInfo extends NetworkRequestRunnable {
	
	private String deviceID;
	private String imsi;
	private Double latitude;
	private Double longitude;
	public static final String INFO_REUQEST = "unsecured/Panic.aspx";
	public static boolean isDeltaUpdated = false;
	/**
	 * Its own static copy, independent of SendCheckpointInfo.deltaFromServer.
	 */
	public static long deltaFromServer = 0;
	private String gcmID;
	private String appVersion;
	private String osVersion;
	private String phoneModel;
	
	/**
	 * Longitude comes before latitude in the parameter list, so callers must pass them in that
	 * order.
	 */
	public SendPanicInfo(String baseServerIP, PollEventsListener listner, Double longitude, Double latitude, String deviceID, String imsi, String gcmID, String phoneModel, String osVersion, String appVersion) {
		super(listner, null, null, baseServerIP, true, false);
		this.longitude = longitude;
		this.latitude = latitude;
		this.deviceID = deviceID;
		this.imsi = imsi;
		this.gcmID = gcmID;
		this.phoneModel = phoneModel;
		this.osVersion = osVersion;
		this.appVersion = appVersion;
	}

	@Override
	public void run() {
		try {
            String xml = "<PanicReport>";
            xml += "<time currentPhoneTime=\"" + String.valueOf(System.currentTimeMillis() / 1000) + "\" deltaFromLastServerComm=\"" + deltaFromServer + "\" />";
            xml += "<phone IMEI=\"" + deviceID + "\" IMSI=\"" + imsi + "\" PUSH_ID=\"" + gcmID + "\" />";
            xml += "<infrastructure AppVersion=\"" + appVersion + "\" OSVersion=\"" + osVersion + "\" PhoneModel=\"" + phoneModel + "\" />";
            HashMap<String, Object> params = new HashMap<String, Object>();
            // The coordinates are boxed Doubles, so a null one is written as the text null instead
            // of throwing.
            xml += "<location"
                    + " Long=\"" + longitude + "\""
                    + " Lat=\"" + latitude + "\""
                    + "/>";
            xml += "</PanicReport>";
			Log.i("Send Panic: ", xml);
			params.put("data.xml", xml);
			makeNetworkMultipartRequest(INFO_REUQEST, params);
		} catch (Throwable t) {
			Log.e("CAInfoRequest", "Error sending request", t);
		}
		
	}

}
