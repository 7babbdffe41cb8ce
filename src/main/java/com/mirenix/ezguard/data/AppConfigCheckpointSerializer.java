/*
 * Turns a JSON object of checkpoint entries into a flat list of AppConfigCheckpoint objects. Each
 * entry's value is deserialized through the Gson context and tagged with the entry's key, in the
 * order Gson iterates the object. An empty object gives an empty list, and a non-object input
 * makes getAsJsonObject throw.
 */
package com.mirenix.ezguard.data;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mirenix.ezguard.data.entities.AppConfigCheckpoint;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppConfigCheckpointSerializer implements JsonDeserializer<List<AppConfigCheckpoint>> {

    public List<AppConfigCheckpoint> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        JsonObject jsonCheckpoints = json.getAsJsonObject();

        List<AppConfigCheckpoint> checkpoints = new ArrayList<>();
        for (Map.Entry<String, JsonElement> entry : jsonCheckpoints.entrySet()) {
            // The field mapping is delegated to the context, so any adapter registered for
            // AppConfigCheckpoint applies. For example, {"X1": {...}} yields one checkpoint whose
            // barcodeValue is "X1".
            AppConfigCheckpoint checkpoint = context.deserialize(entry.getValue(), AppConfigCheckpoint.class);
            // The entry key is the checkpoint's barcode value
            checkpoint.barcodeValue = entry.getKey();
            checkpoints.add(checkpoint);
        }

        return checkpoints;
    }
}
