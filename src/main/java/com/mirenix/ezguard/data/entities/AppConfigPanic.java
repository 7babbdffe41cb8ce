/*
 * Holds the panic settings of the configuration: an on/off flag, a media switch, a send interval,
 * a per-session report count, a phone number from the call key and nested SMS settings. Gson maps
 * the snake_case keys. If Room stores this object embedded, the SMS fields become columns prefixed
 * with sms_. Parcelling writes the four boxed values, the phone number and then the SMS object,
 * and the Parcel constructor reads them in that order.
 */
package com.mirenix.ezguard.data.entities;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.Embedded;

import com.google.gson.annotations.SerializedName;

public class AppConfigPanic implements Parcelable {
    public Boolean enabled;
    @SerializedName("disable_media")
    public Boolean disableMedia;
    @SerializedName("send_interval")
    public Integer sendInterval;
    @SerializedName("reports_per_session")
    public Integer reportsPerSession;
    @SerializedName("call")
    public String callPhoneNumber;

    /**
     * The prefix keeps the nested SMS column names apart from this class's own columns when Room
     * flattens the object.
     */
    @Embedded(prefix = "sms_")
    public AppConfigPanicSms sms;

    public AppConfigPanic(Boolean enabled, Boolean disableMedia, Integer sendInterval, Integer reportsPerSession, String callPhoneNumber, AppConfigPanicSms sms) {
        this.enabled = enabled;
        this.disableMedia = disableMedia;
        this.sendInterval = sendInterval;
        this.reportsPerSession = reportsPerSession;
        this.callPhoneNumber = callPhoneNumber;
        this.sms = sms;
    }

    protected AppConfigPanic(Parcel in) {
        enabled = (Boolean) in.readValue(Boolean.class.getClassLoader());
        disableMedia = (Boolean) in.readValue(Boolean.class.getClassLoader());
        sendInterval = (Integer) in.readValue(Integer.class.getClassLoader());
        reportsPerSession = (Integer) in.readValue(Integer.class.getClassLoader());
        callPhoneNumber = in.readString();
        // readParcelable expects the class name that writeParcelable stored first, then the SMS
        // fields; a null sms is written as a null marker and read back as null.
        sms = in.readParcelable(AppConfigPanicSms.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(enabled);
        dest.writeValue(disableMedia);
        dest.writeValue(sendInterval);
        dest.writeValue(reportsPerSession);
        dest.writeString(callPhoneNumber);
        dest.writeParcelable(sms, flags);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<AppConfigPanic> CREATOR = new Parcelable.Creator<AppConfigPanic>() {
        @Override
        public AppConfigPanic createFromParcel(Parcel in) {
            return new AppConfigPanic(in);
        }

        @Override
        public AppConfigPanic[] newArray(int size) {
            return new AppConfigPanic[size];
        }
    };
}
