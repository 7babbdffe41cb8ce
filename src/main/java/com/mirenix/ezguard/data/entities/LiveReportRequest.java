/*
 * Describes one HTTP request to send for a report: a path, its body or file path, and whether it
 * goes out as JSON or as a multipart upload.
 */
package com.mirenix.ezguard.data.entities;

public class LiveReportRequest {

	public String url;
	public String requestData;
	public Integer contentType;

	public static final int REQUEST_TYPE_JSON = 1;
	public static final int REQUEST_TYPE_FILE_UPLOAD = 2;
	public LiveReportRequest(String url, String requestData, Integer contentType) {
		this.url = url;
		this.requestData = requestData;
		this.contentType = contentType;
	}

	/**
	 * Returns a label for the content type: 1 gives JSON, 2 gives multipart and any other number
	 * gives UNKNOWN. A null contentType throws NullPointerException when the switch unboxes it.
	 */
	public String getContentTypeString() {
		switch (contentType) {
			case REQUEST_TYPE_JSON:
				return "JSON";
			case REQUEST_TYPE_FILE_UPLOAD:
				return "multipart";
			default:
				return "UNKNOWN";
		}
	}
}
