/*
 * An attendance report that becomes a list of queued requests and, later, the live HTTP requests
 * that send them. getReportRequests stores type 1 with this report as JSON, then type 3 with the
 * picture file path when a picture is ready, and type 2 as a final entry with no body.
 * getLiveReportRequest maps each stored type to its endpoint. Types 3 and 2 need the id from the
 * server's response to the type 1 request.
 */
package com.mirenix.ezguard.data.entities;

import android.location.Location;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.mirenix.ezguard.data.ReportFile;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportAttendance extends BaseReport {
	@SerializedName("report_type")
	public Integer reportType;
	@SerializedName("employee_id")
	public String employeeId;
	@SerializedName("employee_name")
	public String employeeName;
	public Location location;
	public Date timestamp;
	public Integer shift;
	public Integer position;
	public String notes;
	public transient ReportFile pictureFile;

	/**
	 * Returns null for an unknown type. A null responseData on types 3 or 2 throws
	 * NullPointerException, which is not caught.
	 */
	public static LiveReportRequest getLiveReportRequest(QueuedReportRequest request, JSONObject responseData) {
		// Request types: 1 = report JSON, 3 = picture file, 2 = completion marker
		switch (request.requestType) {
			case 1:
				return new LiveReportRequest("/attendance/", request.requestData, LiveReportRequest.REQUEST_TYPE_JSON);
			case 3:
				try {
					return new LiveReportRequest(String.format("/upload/attendance/%s/image/", responseData.getString("id")), request.requestData, LiveReportRequest.REQUEST_TYPE_FILE_UPLOAD);
				} catch (JSONException ignored) {
				}
			// Also reached by fall-through when case 3 could not read id; the same missing id
			// fails here too, so the method returns null.
			case 2:
				try {
					return new LiveReportRequest(String.format("/report_completed/attendance/%s/", responseData.getString("id")), null, LiveReportRequest.REQUEST_TYPE_JSON);
				} catch (JSONException ignored) {
				}
		}
		return null;
	}

	public int getReportType() {
		return BaseReport.REPORT_TYPE_ATTENDANCE;
	}

	public List<QueuedReportRequest> getReportRequests(Gson gson) {
		// Add report data & file to queuedReportRequests for database storage
		List<QueuedReportRequest> queuedReportRequests = new ArrayList<>();
		// Gson skips transient fields, so pictureFile and loggingSessionId are left out of this
		// JSON.
		queuedReportRequests.add(new QueuedReportRequest(1, gson.toJson(this)));
		// processFileForStorage runs only when a picture exists. If it returns false, no type 3
		// entry is added and the list is just type 1 then type 2.
		if (pictureFile != null && pictureFile.processFileForStorage()) {
			queuedReportRequests.add(new QueuedReportRequest(3, pictureFile.filePath));
		}
		// Always queued last, after the optional upload.
		queuedReportRequests.add(new QueuedReportRequest(2, null));

		return queuedReportRequests;
	}

	public String getTypeForLog() {
		return "Attendance";
	}
}
