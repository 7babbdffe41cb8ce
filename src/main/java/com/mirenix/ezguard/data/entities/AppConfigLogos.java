/*
 * Carries the logo URL from the configuration's client key and passes it between components as a
 * single parcelled string.
 */
package com.mirenix.ezguard.data.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AppConfigLogos implements Parcelable {
    /**
     * The JSON key is client while the field is logoUrl; the annotation keeps that mapping if the
     * field is renamed.
     */
    @SerializedName("client")
    public String logoUrl;

    public AppConfigLogos(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    protected AppConfigLogos(Parcel in) {
        logoUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(logoUrl);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<AppConfigLogos> CREATOR = new Parcelable.Creator<AppConfigLogos>() {
        @Override
        public AppConfigLogos createFromParcel(Parcel in) {
            return new AppConfigLogos(in);
        }

        @Override
        public AppConfigLogos[] newArray(int size) {
            return new AppConfigLogos[size];
        }
    };
}
