/*
 * Converts a JSON array of plain values into AppConfigSimpleCheckpoint objects, wrapping each
 * element's string form with the constructor. An empty array gives an empty list, and an input
 * that is not an array makes getAsJsonArray throw.
 */
package com.mirenix.ezguard.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.mirenix.ezguard.data.entities.AppConfigSimpleCheckpoint;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AppConfigSimpleCheckpointSerializer implements JsonDeserializer<List<AppConfigSimpleCheckpoint>> {
    public List<AppConfigSimpleCheckpoint> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        JsonArray jsonConfig = json.getAsJsonArray();

        List<AppConfigSimpleCheckpoint> simpleCheckpoints = new ArrayList<>();
        for (JsonElement checkpoint : jsonConfig) {
            // getAsString also accepts numbers, so 42 becomes "42", but an object or array element
            // throws.
            simpleCheckpoints.add(new AppConfigSimpleCheckpoint(checkpoint.getAsString()));}

        return simpleCheckpoints;
    }
}
