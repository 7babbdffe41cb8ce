/*
 * Base for report types that turn themselves into queued requests. The defaults here return 0 and
 * null, so a concrete report overrides them, as ReportAttendance does for all three methods.
 */
package com.mirenix.ezguard.data.entities;

import com.google.gson.Gson;
import com.mirenix.ezguard.Helpers;

import java.util.List;

public class BaseReport {
	public static final int REPORT_TYPE_MY_LOCATION = 1;
	public static final int REPORT_TYPE_SCAN = 2;
	public static final int REPORT_TYPE_INCIDENT = 3;
	public static final int REPORT_TYPE_ATTENDANCE = 4;
	public static final int REPORT_TYPE_FORM = 5;
	public static final int REPORT_TYPE_PANIC = 6;
	public static final int REPORT_TYPE_PANIC_VIDEO = 7;

	/**
	 * Transient, so Gson leaves it out of serialized reports; it is set once per instance in the
	 * constructor.
	 */
	public transient String loggingSessionId;

	BaseReport() {
		loggingSessionId = Helpers.EZLog.getRandom8CharsHash();
	}

	public int getReportType() {
		return 0;
	}

	public List<QueuedReportRequest> getReportRequests(Gson gson) {
		return null;
	}

	public String getTypeForLog() { return null; }
}
