/*
 * One attendance location stored in its own table and parceled inside AppConfigAttendance. It
 * exposes its id and name through SelectablePropertyEntity as an id and a display value.
 */
package com.mirenix.ezguard.data.entities;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "app_config_attendance_locations")
public class AppConfigAttendanceLocation implements Parcelable, SelectablePropertyEntity {

    /**
     * A boxed Integer key, written with writeValue so a null id survives parceling.
     */
    @PrimaryKey
    public Integer id;

    public String name;

    /**
     * Not set by the constructor; it stays null until assigned.
     */
    public Integer orderingIndex;

    public AppConfigAttendanceLocation(Integer id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor below: id, name, orderingIndex.
        dest.writeValue(this.id);
        dest.writeString(this.name);
        dest.writeValue(this.orderingIndex);
    }

    protected AppConfigAttendanceLocation(Parcel in) {
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.name = in.readString();
        this.orderingIndex = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Parcelable.Creator<AppConfigAttendanceLocation> CREATOR = new Parcelable.Creator<AppConfigAttendanceLocation>() {
        @Override
        public AppConfigAttendanceLocation createFromParcel(Parcel source) {
            return new AppConfigAttendanceLocation(source);
        }

        @Override
        public AppConfigAttendanceLocation[] newArray(int size) {
            return new AppConfigAttendanceLocation[size];
        }
    };

    /**
     * Returns the boxed id as-is, so it may be null.
     */
    @Override
    public Integer getId() {
        return this.id;
    }

    /**
     * The location name serves as the display value.
     */
    @Override
    public String getValue() {
        return this.name;
    }
}
