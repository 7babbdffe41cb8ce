/*
 * Room converters that store a Date as its epoch milliseconds and rebuild it from that Long.
 */
package com.mirenix.ezguard.data;

import androidx.room.TypeConverter;

import java.util.Date;

public class DateTimestampTypeConverter {
    @TypeConverter
    public static Date toDate(Long timestamp) {
        // A null timestamp fails when it is unboxed here.
        return new Date(timestamp);
    }

    @TypeConverter
    public static Long toTimestamp(Date date) {
        return date.getTime();
    }
}
