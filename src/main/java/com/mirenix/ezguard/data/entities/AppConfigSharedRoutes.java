/*
 * Gson container for the shared routes payload. The checkpoints list, and the schedules read from
 * the JSON key routes, are each parsed by their own JsonAdapter class rather than by default
 * reflection.
 */
package com.mirenix.ezguard.data.entities;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.mirenix.ezguard.data.AppConfigSharedRoutesCheckpointSerializer;
import com.mirenix.ezguard.data.AppConfigSharedRoutesScheduleSerializer;

import java.util.List;

public class AppConfigSharedRoutes {
	@JsonAdapter(AppConfigSharedRoutesCheckpointSerializer.class)
	public List<AppConfigSharedCheckpointRoute> checkpoints;

	@JsonAdapter(AppConfigSharedRoutesScheduleSerializer.class)
	@SerializedName("routes")
	public List<AppConfigSharedRouteSchedule> schedules;
}
