/*
 * Holds the SMS part of the panic settings: a message text from msg_text and the recipients from
 * to. It is parcelled as a string followed by a string list and read back in that order.
 */
package com.mirenix.ezguard.data.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AppConfigPanicSms implements Parcelable {
    @SerializedName("msg_text")
    public String msgText;
    public List<String> to;

    public AppConfigPanicSms(String msgText, List<String> to) {
        this.msgText = msgText;
        this.to = to;
    }

    protected AppConfigPanicSms(Parcel in) {
        msgText = in.readString();
        // createStringArrayList builds a new list and returns null when a null list was written.
        to = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msgText);
        dest.writeStringList(to);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<AppConfigPanicSms> CREATOR = new Parcelable.Creator<AppConfigPanicSms>() {
        @Override
        public AppConfigPanicSms createFromParcel(Parcel in) {
            return new AppConfigPanicSms(in);
        }

        @Override
        public AppConfigPanicSms[] newArray(int size) {
            return new AppConfigPanicSms[size];
        }
    };
}
