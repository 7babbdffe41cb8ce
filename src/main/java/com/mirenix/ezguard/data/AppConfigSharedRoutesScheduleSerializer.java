/*
 * Flattens an array of route objects, each holding an "id" and a "schedules" array, into a single
 * list of schedules. Each schedule is deserialized through the Gson context and then stamped with
 * the id of the route that contains it. For example, [{"id": 4, "schedules": [a, b]}] gives two
 * schedules, both with routeId 4.
 */
package com.mirenix.ezguard.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mirenix.ezguard.data.entities.AppConfigSharedRouteSchedule;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AppConfigSharedRoutesScheduleSerializer implements JsonDeserializer<List<AppConfigSharedRouteSchedule>> {
    public List<AppConfigSharedRouteSchedule> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        JsonArray jsonSchedules = json.getAsJsonArray();

        List<AppConfigSharedRouteSchedule> schedules = new ArrayList<>();
        for (JsonElement element : jsonSchedules) {
            JsonObject routes = element.getAsJsonObject();

            // A route whose "schedules" array is empty contributes nothing, and a missing key
            // yields null here, which fails the loop.
            for (JsonElement routeSchedule : (JsonArray) routes.get("schedules")) {
                JsonObject jsonSchedule = routeSchedule.getAsJsonObject();
                AppConfigSharedRouteSchedule schedule = context.deserialize(jsonSchedule, AppConfigSharedRouteSchedule.class);
                // The id is set after deserialization, so it overrides any routeId value that
                // might be present inside the schedule object itself.
                schedule.routeId = routes.get("id").getAsInt();
                schedules.add(schedule);
            }
        }

        return schedules;
    }
}
