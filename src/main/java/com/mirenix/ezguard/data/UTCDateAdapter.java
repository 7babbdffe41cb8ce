/*
 * Gson adapter that converts java.util.Date to and from JSON strings. serialize writes UTC with
 * second precision, so milliseconds are lost on the way out. deserialize rewrites any accepted
 * input into one fixed pattern before parsing.
 */
package com.mirenix.ezguard.data;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Writes dates as UTC "yyyy-MM-dd'T'HH:mm:ss'Z'" and reads ISO-8601 dates with or without
 * fractional seconds, with "Z", a "+hh:mm" / "+hhmm" offset, or no zone (taken as UTC).
 */
public class UTCDateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        // A new formatter per call, since SimpleDateFormat keeps mutable state and is not safe to
        // share between threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return new JsonPrimitive(format.format(src));
    }

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json.isJsonNull()) {
            return null;
        }

        // Brought to the form "yyyy-MM-dd'T'HH:mm:ss.SSSZ" (RFC 822 zone), which SimpleDateFormat
        // reads on every API level.
        String value = json.getAsString().trim();
        // Fraction step, for example "2021-03-04T05:06:07.5+02:00": the digits after the dot are
        // "5", padded and cut to three as "500", then removed, leaving
        // "2021-03-04T05:06:07+02:00". More than three digits are truncated; no fraction keeps
        // "000".
        String fraction = "000";
        int dot = value.indexOf('.');
        if (dot > 0) {
            int end = dot + 1;
            while (end < value.length() && Character.isDigit(value.charAt(end))) end++;
            fraction = (value.substring(dot + 1, end) + "000").substring(0, 3);
            value = value.substring(0, dot) + value.substring(end);
        }

        String zone;
        if (value.endsWith("Z") || value.endsWith("z")) {
            zone = "+0000";
            value = value.substring(0, value.length() - 1);
        } else if (value.matches(".*T.*[+-]\\d\\d(:?\\d\\d)?$")) {
            int sign = Math.max(value.lastIndexOf('+'), value.lastIndexOf('-'));
            zone = (value.substring(sign).replace(":", "") + "00").substring(0, 5);
            value = value.substring(0, sign);
        } else {
            zone = "+0000";
        }

        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
            // In the example this parses "2021-03-04T05:06:07.500+0200". Text that still does not
            // fit the pattern fails as a JsonParseException carrying the raw input.
            return format.parse(value + "." + fraction + zone);
        } catch (ParseException e) {
            throw new JsonParseException(json.getAsString(), e);
        }
    }
}
