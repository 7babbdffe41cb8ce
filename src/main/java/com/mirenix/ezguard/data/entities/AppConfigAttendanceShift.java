/*
 * One attendance shift with the same shape as a location. It is stored in its own table, parceled
 * inside AppConfigAttendance, and exposed as an id and display value through
 * SelectablePropertyEntity.
 */
package com.mirenix.ezguard.data.entities;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "app_config_attendance_shifts")
public class AppConfigAttendanceShift implements Parcelable, SelectablePropertyEntity {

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

    public AppConfigAttendanceShift(Integer id, String name) {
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

    protected AppConfigAttendanceShift(Parcel in) {
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.name = in.readString();
        this.orderingIndex = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Parcelable.Creator<AppConfigAttendanceShift> CREATOR = new Parcelable.Creator<AppConfigAttendanceShift>() {
        @Override
        public AppConfigAttendanceShift createFromParcel(Parcel source) {
            return new AppConfigAttendanceShift(source);
        }

        @Override
        public AppConfigAttendanceShift[] newArray(int size) {
            return new AppConfigAttendanceShift[size];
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
     * The shift name serves as the display value.
     */
    @Override
    public String getValue() {
        return this.name;
    }
}
