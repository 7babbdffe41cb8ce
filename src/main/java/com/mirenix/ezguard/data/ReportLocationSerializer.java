/*
 * Writes an Android Location as a JSON object with latitude, longitude, altitude, speed and a
 * nested accuracy object. Values that read exactly zero are treated as absent and passed to the
 * context as null. Altitude and speed are rounded to two decimal places, and the accuracy figures
 * are rounded to whole numbers.
 */
package com.mirenix.ezguard.data;

import android.location.Location;
import android.os.Build;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class ReportLocationSerializer implements JsonSerializer<Location> {

    @Override
    public JsonElement serialize(Location location, Type typeOfSrc, JsonSerializationContext context) {
        final JsonObject jsonLocation = new JsonObject();

        jsonLocation.add("latitude", context.serialize(location.getLatitude()));
        jsonLocation.add("longitude", context.serialize(location.getLongitude()));
        // The value is scaled by 100, rounded, then divided back, so an altitude of 12.3456 is
        // written as 12.35.
        jsonLocation.add("altitude", context.serialize(location.getAltitude() == 0 ? null : Math.round(location.getAltitude() * 100.0) / 100.0));
        jsonLocation.add("speed", context.serialize(location.getSpeed() == 0 ? null : Math.round(location.getSpeed() * 100.0) / 100.0));

        JsonObject jsonAccuracy = new JsonObject();
        // Math.round on the float accuracy gives an int, so 4.6 metres is written as 5.
        jsonAccuracy.add("horizontal", context.serialize(location.getAccuracy() == 0 ? null : Math.round(location.getAccuracy())));
        // The vertical and speed accuracy getters need API 26, so on older devices the accuracy
        // object has only the "horizontal" key.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            jsonAccuracy.add("vertical", context.serialize(location.getVerticalAccuracyMeters() == 0 ? null : Math.round(location.getVerticalAccuracyMeters())));
            jsonAccuracy.add("speed", context.serialize(location.getSpeedAccuracyMetersPerSecond() == 0 ? null : Math.round(location.getSpeedAccuracyMetersPerSecond())));
        }
        jsonLocation.add("accuracy", jsonAccuracy);

        return jsonLocation;
    }
}
