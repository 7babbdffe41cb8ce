/*
 * Room row for one request belonging to a queued report. Deleting the parent QueuedReport also
 * deletes its rows through the cascade, and queuedReportId is indexed for that foreign key.
 */
package com.mirenix.ezguard.data.entities;

import static androidx.room.ForeignKey.CASCADE;

import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;

@Entity(
		tableName = "queued_report_request",
		foreignKeys = @ForeignKey(entity = QueuedReport.class, parentColumns = "id", childColumns = "queuedReportId", onDelete = CASCADE),
		indices = @Index(value = "queuedReportId")
)
public class QueuedReportRequest {
	@PrimaryKey(autoGenerate = true)
	public Integer id;
	public Integer queuedReportId;
	public Integer requestType;
	public String requestData;
	public String extraData;


	/**
	 * queuedReportId is left null here; set it to the parent report's id before insert so the row
	 * links to its report.
	 */
	public QueuedReportRequest(Integer requestType, String requestData) {
		this.requestType = requestType;
		this.requestData = requestData;
	}
}
