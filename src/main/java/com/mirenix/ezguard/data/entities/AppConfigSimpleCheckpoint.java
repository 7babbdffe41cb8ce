package com.mirenix.ezguard.data.entities;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "app_config_simple_checkpoints")
public class AppConfigSimpleCheckpoint {
	/**
	 * Primitive int, so Room treats 0 as unset on insert and generates the id.
	 */
	@PrimaryKey(autoGenerate = true)
	public int id;
	public String barcodeValue;

	public AppConfigSimpleCheckpoint(String barcodeValue) {
		this.barcodeValue = barcodeValue;
	}
}
