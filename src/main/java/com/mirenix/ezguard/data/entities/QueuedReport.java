/*
 * Room row for a report waiting to be sent. It holds the report type, retry count, logging session
 * id and any saved server response. Its individual requests live in queued_report_request and
 * point back to it by id.
 */
package com.mirenix.ezguard.data.entities;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.List;
import java.util.Random;

@Entity(tableName = "queued_reports")
public class QueuedReport {
	@PrimaryKey
	public Integer id;
	public Long timestamp;
	public Integer reportType;
	public Integer savedServerResponse;
	public String savedResponseData;
	public Integer sendRetriesCount;
	public String loggingSessionId;

	/**
	 * Ignored by Room, so it is not stored and stays null on loaded rows; QueuedReportWithRequests
	 * carries the stored requests instead.
	 */
	@Ignore
	public List<QueuedReportRequest> requests;

	public QueuedReport(Long timestamp, Integer reportType, Integer savedServerResponse, String savedResponseData, Integer sendRetriesCount, String loggingSessionId) {
		this.id = new Random().nextInt(Integer.MAX_VALUE);
		this.timestamp = timestamp;
		this.reportType = reportType;
		this.savedServerResponse = savedServerResponse;
		this.savedResponseData = savedResponseData;
		this.sendRetriesCount = sendRetriesCount;
		this.loggingSessionId = loggingSessionId;
	}
}
