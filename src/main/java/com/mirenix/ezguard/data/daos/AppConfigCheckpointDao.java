/*
 * Room DAO that looks a scanned barcode up in three tables: the full checkpoints, the simple
 * checkpoints and the shared checkpoint routes.
 */
package com.mirenix.ezguard.data.daos;

import androidx.room.Dao;
import androidx.room.Query;
import androidx.room.Transaction;

import com.mirenix.ezguard.data.entities.AppConfigCheckpointForScan;
import com.mirenix.ezguard.data.entities.AppConfigSharedCheckpointRoute;
import com.mirenix.ezguard.data.entities.AppConfigSimpleCheckpoint;

import java.util.List;

/**
 * Barcode lookups for a scan. The single-row lookups return null when nothing matches.
 */
@Dao
public abstract class AppConfigCheckpointDao {

    @Transaction
    @Query("SELECT * FROM app_config_checkpoints WHERE barcodeValue=:barcodeValue")
    public abstract AppConfigCheckpointForScan getCheckpointForScan(String barcodeValue);

    @Query("SELECT * FROM app_config_simple_checkpoints WHERE barcodeValue=:barcodeValue LIMIT 1")
    public abstract AppConfigSimpleCheckpoint getSimpleCheckpoint(String barcodeValue);

    /**
     * Returns every route that shares the barcode, or an empty list when none do. A null barcode
     * matches nothing, because = never equals NULL in SQL.
     */
    @Query("SELECT * FROM app_config_shared_checkpoint_routes WHERE barcodeValue=:barcodeValue")
    public abstract List<AppConfigSharedCheckpointRoute> getCheckpointSharedRoutes(String barcodeValue);
}
