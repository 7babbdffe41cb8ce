/*
 * Room converters that store a list of strings as one comma-joined column and split it back apart.
 */
package com.mirenix.ezguard.data;

import android.text.TextUtils;

import androidx.room.TypeConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListStringTypeConverter {
    @TypeConverter
    public static List<String> toListString(String commaSeparatedStrings) {
        // The regex also strips the whitespace around each comma, so "a , b" becomes ["a", "b"].
        return TextUtils.isEmpty(commaSeparatedStrings) ? new ArrayList<String>() : Arrays.asList(commaSeparatedStrings.split("\\s*,\\s*"));
    }

    @TypeConverter
    public static String toString(List<String> list)
    {
        if(list == null){
            return null;
        }
        // Joins with no spaces, so ["a", "b"] is stored as "a,b".
        return TextUtils.join(",", list);
    }
}
