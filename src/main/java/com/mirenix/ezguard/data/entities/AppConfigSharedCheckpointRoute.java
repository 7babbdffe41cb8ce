package com.mirenix.ezguard.data.entities;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

@Entity(tableName = "app_config_shared_checkpoint_routes")
public class AppConfigSharedCheckpointRoute {
	@NonNull
	@PrimaryKey(autoGenerate = true)
	public Integer internalId;

	@SerializedName("id")
	public Integer routeId;

	@SerializedName("name")
	public String routeName;

	public AppConfigSharedCheckpointRoute(Integer routeId, String routeName) {
		this.routeId = routeId;
		this.routeName = routeName;
	}
	/**
	 * Not set by the constructor; it stays null until assigned.
	 */
	public String barcodeValue;
}
