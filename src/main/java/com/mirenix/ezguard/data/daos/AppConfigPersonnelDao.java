/*
 * Declares Room lookups of one personnel row, by employee id or by ID barcode content, each
 * limited to rows whose functionAttendance equals 1.
 */
package com.mirenix.ezguard.data.daos;

import androidx.room.Dao;
import androidx.room.Query;
import androidx.room.Transaction;

import com.mirenix.ezguard.data.entities.AppConfigPersonnel;

@Dao
public abstract class AppConfigPersonnelDao {
    @Transaction
    @Query("SELECT * from app_config_personnel WHERE employeeId=:employeeId AND functionAttendance=1")
    abstract public AppConfigPersonnel getPersonBtEmployeeId(String employeeId);

    @Transaction
    @Query("SELECT * from app_config_personnel WHERE idBarcodeContent=:barcodeValue AND functionAttendance=1")
    abstract public AppConfigPersonnel getPersonForAttendanceBarcode(String barcodeValue);
}
