/*
 * Holds the location-sharing settings of the configuration: an on/off flag and a send interval
 * that Gson reads from send_interval. Both values are boxed and travel through a Parcel with
 * writeValue and readValue, so a null in either field survives the round trip.
 */
package com.mirenix.ezguard.data.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AppConfigMyLocation implements Parcelable {
    public Boolean enabled;
    /**
     * Boxed, so a missing send_interval key leaves null and unboxing it would throw.
     */
    @SerializedName("send_interval")
    public Integer sendInterval;

    public AppConfigMyLocation(Boolean enabled, Integer sendInterval) {
        this.enabled = enabled;
        this.sendInterval = sendInterval;
    }

    /**
     * Reads enabled before sendInterval, matching the write order.
     */
    protected AppConfigMyLocation(Parcel in) {
        enabled = (Boolean) in.readValue(Boolean.class.getClassLoader());
        sendInterval = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(enabled);
        dest.writeValue(sendInterval);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<AppConfigMyLocation> CREATOR = new Parcelable.Creator<AppConfigMyLocation>() {
        @Override
        public AppConfigMyLocation createFromParcel(Parcel in) {
            return new AppConfigMyLocation(in);
        }

        @Override
        public AppConfigMyLocation[] newArray(int size) {
            return new AppConfigMyLocation[size];
        }
    };
}
