/*
 * Interprets the server's reply to a checkpoint upload and reports success or failure to the
 * CheckpointsUploadHandler. A 200 reply body is parsed as key=value pairs joined by &. An ERROR
 * code, or STATUS when ERROR is absent, of 0 or none counts as success. When a file is attached,
 * that success is deferred until the file has been sent through SendImageInfo with the stored
 * barcode, device and cell values. Connection errors and non-200 codes go straight to the failure
 * callback.
 */
package com.zalbenex.ezguard_android;

import com.zalbenex.ezguard_android.network.PollEventsListener;
import com.zalbenex.ezguard_android.network.SendImageInfo;

import java.io.File;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Upload checkpoint server response listener.
 */
class CheckpointsResponseListener implements PollEventsListener {
	/**
	 * Receives every outcome of this listener and of the nested image upload listener.
	 */
	private final CheckpointsUploader.CheckpointsUploadHandler handler;
	private final File file;
	private final String baseIP;
	private final String barcode;
	private final String deviceID;
	private final String imsi;
	private final String cellID;
	
	CheckpointsResponseListener(CheckpointsUploader.CheckpointsUploadHandler handler,
								File file,
								String baseIP,
                                String barcode,
                                String  deviceID,
                                String imsi,
                                String cellID) {
		this.handler = handler;
		this.file = file;
		this.baseIP = baseIP;
		this.barcode = barcode;
		this.deviceID = deviceID;
		this.imsi = imsi;
		this.cellID = cellID;
	}

	@Override
	public void onServerResponse(String response, int errorCode) {
		if (errorCode == 200) {
			// StringTokenizer skips empty pieces, so "A=1&&B=2" gives two pairs, and "A=1=2" keeps
			// only 1 as the value; a token like "A=" has no value and aborts parsing with a -1
			// failure.
			StringTokenizer st = new StringTokenizer(response, "&");
			HashMap<String, String> map = new HashMap<String, String>();

			while (st.hasMoreElements()) {
				String token = st.nextToken();

				StringTokenizer tokenTokenizer = new StringTokenizer(token, "=");
				String key = tokenTokenizer.hasMoreTokens() ? tokenTokenizer.nextToken() : null;
				String value = tokenTokenizer.hasMoreTokens() ? tokenTokenizer.nextToken() : null;

				if (key == null || value == null) {
                    handler.checkPointsUploadFailedWithError(-1, "Failed to parse message.", true);
					return;
				}

				map.put(key, value);
			}

			// The result code may come under STATUS instead of ERROR.
			String errorStr = map.get("ERROR");
			String statusStr = map.get("STATUS");

			if (errorStr == null) {
				errorStr = statusStr;
			}

			// Example: "ERROR=0" with no file reports checkPointsUploadResponse(0, 0, 0, "") at
			// once; with a file, the result depends on the second request.
			if (errorStr == null || errorStr.equals("0")) {
				if (file == null) {
					handler.checkPointsUploadResponse(0, 0, 0, "");
					return;
				}

				SendImageInfo imageInfo = new SendImageInfo(baseIP, new PollEventsListener() {

					@Override
					public void onServerResponse(String response, int errorCode) {
						if (errorCode != 200) {
							// The flag is true only for HTTP 406, matching the outer non-200
							// branch.
							handler.checkPointsUploadFailedWithError(errorCode, "Network Error", errorCode == 406);
							return;
						}

                        handler.checkPointsUploadResponse(0, 0, 0, "");
					}

					@Override
					public void onNetworkConnectionError(String error) {
                        handler.checkPointsUploadFailedWithError(-1, "Network Error", false);
					}

					@Override
					public void onNetworkConnected() {

					}
				}, barcode, deviceID, imsi, cellID, file);

				imageInfo.run();

				return;
			}

			// Code 2 is also reported as success, and no file is sent in that case.
			if (errorStr.equals("2")) {
                handler.checkPointsUploadResponse(0, 0, 0, "");
				return;
			}

            // Example: "STATUS=5&DESCRIPTION=Busy" gives failure code 5 with description Busy; a
            // missing DESCRIPTION passes null.
            handler.checkPointsUploadFailedWithError(Integer.parseInt(errorStr), map.get("DESCRIPTION"), true);
		} else {
            handler.checkPointsUploadFailedWithError(errorCode, "Network Error", errorCode == 406);
		}
	}

	@Override
	public void onNetworkConnectionError(String error) {
        handler.checkPointsUploadFailedWithError(-1, error, false);
	}

	@Override
	public void onNetworkConnected() {

	}
}
