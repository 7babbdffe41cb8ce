/*
 * Declares the queue's database operations over the queued_reports and queued_report_request
 * tables. Inserts replace a row with the same id, and deletes go either by id or clear every
 * report. Reads return reports paired with their requests, or a row count. Each method blocks the
 * calling thread until it finishes.
 */
package com.mirenix.ezguard.data.daos;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import com.mirenix.ezguard.data.entities.QueuedReport;
import com.mirenix.ezguard.data.entities.QueuedReportRequest;
import com.mirenix.ezguard.data.entities.QueuedReportWithRequests;

import java.util.List;

@Dao
public abstract class QueuedReportDao {

    //region Insert

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @Transaction
    public abstract void insertReportToQueue(QueuedReport queuedReport);

    /**
     * A request names its parent report in queuedReportId, and reads gather requests by that
     * column.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @Transaction
    public abstract void insertQueuedReportRequests(List<QueuedReportRequest> queuedRequests);

    @Update
    @Transaction
    public abstract void updateReportInQueue(QueuedReport queuedReport);

    //endregion

    //region Delete

    @Query("DELETE FROM queued_reports")
    @Transaction
    public abstract void clearQueue();

    @Query("DELETE FROM queued_reports where id=:reportId")
    @Transaction
    public abstract void deleteQueuedReport(Integer reportId);

    @Query("DELETE FROM queued_report_request where id=:queuedRequestId")
    @Transaction
    public abstract void deleteQueuedReportRequest(Integer queuedRequestId);

    //end region

    //region Queries

    @Query("SELECT * from queued_reports WHERE id NOT IN (:reportsAlreadyInProcessing)")
    @Transaction
    public abstract List<QueuedReportWithRequests> getUnconsumedReports(List<Integer> reportsAlreadyInProcessing);

    @Query("SELECT COUNT(*) from queued_reports")
    public abstract Integer getQueueSize();

    /**
     * Counts reports whose id differs from the given one: for ids 1, 2 and 3 with excludingSelfId
     * 2, the result is 2.
     */
    @Query("SELECT COUNT(*) from queued_reports where id != :excludingSelfId")
    public abstract Integer getQueueSize(int excludingSelfId);

    //endregion
}
