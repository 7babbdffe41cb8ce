/*
 * Room row for one route schedule: a window from start to end plus a recurrence rule string, tied
 * to a route through routeId. Both Dates are stored through DateTimestampTypeConverter, and id
 * comes from the data rather than being generated.
 */
package com.mirenix.ezguard.data.entities;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import com.google.gson.annotations.SerializedName;
import com.mirenix.ezguard.data.DateTimestampTypeConverter;

import java.util.Date;

@Entity(tableName = "app_config_shared_route_schedule")
public class AppConfigSharedRouteSchedule {
	@PrimaryKey
	@NonNull
	public Integer id;
	/**
	 * Links to a checkpoint route's routeId by value only, with no declared foreign key.
	 */
	public Integer routeId;
	@TypeConverters(DateTimestampTypeConverter.class)
	public Date start;
	@TypeConverters(DateTimestampTypeConverter.class)
	public Date end;
	@SerializedName("recurrence_rule")
	public String recurrenceRule;

	public AppConfigSharedRouteSchedule(Integer id, Integer routeId, Date start, Date end, String recurrenceRule) {
		this.id = id;
		this.routeId = routeId;
		this.start = start;
		this.end = end;
		this.recurrenceRule = recurrenceRule;
	}
}
