/*
 * Room query result that pairs one queued report with every request whose queuedReportId equals
 * that report's id.
 */
package com.mirenix.ezguard.data.entities;

import androidx.room.Embedded;
import androidx.room.Relation;

import java.util.List;

public class QueuedReportWithRequests {
	@Embedded
	public QueuedReport report;

	@Relation(
			entity = QueuedReportRequest.class,
			parentColumn = "id",
			entityColumn = "queuedReportId"
	)
	public List<QueuedReportRequest> requests;

	public QueuedReportWithRequests(QueuedReport report, List<QueuedReportRequest> requests) {
		this.report = report;
		this.requests = requests;
	}
}
