/*
 * Reads the Android version code from an object shaped like {"android": {"version_code": N}} and
 * returns N; a missing "android" or "version_code" key ends in a NullPointerException.
 */
package com.mirenix.ezguard.data;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

public class AppConfigLatestVersionSerializer implements JsonDeserializer<Integer> {

    @Override
    public Integer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        final JsonObject jsonLatestVersion = json.getAsJsonObject();
        return jsonLatestVersion.getAsJsonObject("android").get("version_code").getAsInt();
    }
}
