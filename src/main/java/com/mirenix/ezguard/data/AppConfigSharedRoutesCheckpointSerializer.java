/*
 * Flattens a JSON object that maps each barcode value to an array of shared route checkpoints into
 * one list. Every array element becomes its own entry carrying the key as barcodeValue, so a
 * barcode listed under three routes gives three list items. An empty array adds nothing, and a
 * value that is not an array fails the cast with a ClassCastException.
 */
package com.mirenix.ezguard.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mirenix.ezguard.data.entities.AppConfigSharedCheckpointRoute;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppConfigSharedRoutesCheckpointSerializer implements JsonDeserializer<List<AppConfigSharedCheckpointRoute>> {
    public List<AppConfigSharedCheckpointRoute> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        JsonObject jsonConfig = json.getAsJsonObject();

        List<AppConfigSharedCheckpointRoute> checkpoints = new ArrayList<>();
        for (Map.Entry<String,JsonElement> entry : jsonConfig.entrySet()) {
            // Each value must already be a JsonArray; a single object here would throw rather than
            // be wrapped.
            JsonArray jsonRouteCheckpoints = (JsonArray) entry.getValue();
            for (JsonElement checkpointRoute : jsonRouteCheckpoints) {
                AppConfigSharedCheckpointRoute checkpoint = context.deserialize(checkpointRoute, AppConfigSharedCheckpointRoute.class);
                // The same key is copied onto every element of this array, since the elements
                // themselves do not carry it.
                checkpoint.barcodeValue = entry.getKey();
                checkpoints.add(checkpoint);
            }
        }

        return checkpoints;
    }
}
