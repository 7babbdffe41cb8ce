/*
 * Attendance settings section, embedded in AppConfig and passed in Parcels. Its four flags are
 * stored as prefixed columns of the config row. The location and shift lists are @Ignore, so they
 * travel only in memory or through a Parcel, where both are written after the flags in a fixed
 * order.
 */
package com.mirenix.ezguard.data.entities;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.Ignore;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AppConfigAttendance implements Parcelable {
    public Boolean enabled;

    @SerializedName("picture_required")
    public Boolean pictureRequired;

    @SerializedName("shift_required")
    public Boolean shiftRequired;

    @SerializedName("location_required")
    public Boolean locationRequired;

    /**
     * Not a column; these lists are still written to and read from the Parcel.
     */
    @Ignore
    public List<AppConfigAttendanceLocation> locations;

    @Ignore
    public List<AppConfigAttendanceShift> shifts;

    /**
     * Its parameters match the four stored columns by name, which lets Room build the object from
     * a row. Both lists stay null here.
     */
    public AppConfigAttendance(Boolean enabled, Boolean pictureRequired, Boolean shiftRequired, Boolean locationRequired) {
        this.enabled = enabled;
        this.pictureRequired = pictureRequired;
        this.shiftRequired = shiftRequired;
        this.locationRequired = locationRequired;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor exactly. writeValue preserves null flags.
        dest.writeValue(this.enabled);
        dest.writeValue(this.pictureRequired);
        dest.writeValue(this.shiftRequired);
        dest.writeValue(this.locationRequired);
        // A null list round-trips as null through the typed-list marker.
        dest.writeTypedList(this.locations);
        dest.writeTypedList(this.shifts);
    }

    /**
     * Reads the four flags and then the two lists, in write order. Each list element is rebuilt
     * through its own CREATOR.
     */
    protected AppConfigAttendance(Parcel in) {
        this.enabled = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.pictureRequired = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.shiftRequired = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.locationRequired = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.locations = in.createTypedArrayList(AppConfigAttendanceLocation.CREATOR);
        this.shifts = in.createTypedArrayList(AppConfigAttendanceShift.CREATOR);
    }

    public static final Parcelable.Creator<AppConfigAttendance> CREATOR = new Parcelable.Creator<AppConfigAttendance>() {
        @Override
        public AppConfigAttendance createFromParcel(Parcel source) {
            return new AppConfigAttendance(source);
        }

        @Override
        public AppConfigAttendance[] newArray(int size) {
            return new AppConfigAttendance[size];
        }
    };
}
