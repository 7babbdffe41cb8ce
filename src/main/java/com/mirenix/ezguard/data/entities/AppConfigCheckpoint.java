/*
 * A checkpoint row keyed by id that holds its barcode value. scanRules is read from JSON but is
 * @Ignore, so the rules persist only as separate AppConfigCheckpointScanRule rows.
 */
package com.mirenix.ezguard.data.entities;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Entity(tableName = "app_config_checkpoints")
public class AppConfigCheckpoint {
    @PrimaryKey
    public int id;

    public String barcodeValue;

    @Ignore
    @SerializedName("scan_rules")
    public List<AppConfigCheckpointScanRule> scanRules;

    public AppConfigCheckpoint(int id, String barcodeValue) {
        this.id = id;
        this.barcodeValue = barcodeValue;
    }
}
