/*
 * Holds the forms section of the configuration: an on/off flag, the e-mail addresses from the
 * global_emails key and the forms themselves. It is not a Room entity here. It passes between
 * Android components as a Parcelable, writing enabled, the e-mail list and the forms in that order
 * and reading them back in the same order.
 */
package com.mirenix.ezguard.data.entities;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.Ignore;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AppConfigForms implements Parcelable {
    public Boolean enabled;
    @SerializedName("global_emails")
    public List<String> globalEmails;

    public AppConfigForms(Boolean enabled, List<String> globalEmails) {
        this.enabled = enabled;
        this.globalEmails = globalEmails;
    }

    @Ignore
    public List<AppConfigForm> items;

    protected AppConfigForms(Parcel in) {
        enabled = (Boolean) in.readValue(Boolean.class.getClassLoader());
        globalEmails = in.createStringArrayList();
        // Created empty before readList appends into it, so items is never null after
        // unparcelling. Each form goes through AppConfigForm's own parcel code, so only the id and
        // name of each form survive.
        items = new ArrayList<>();
        in.readList(items, AppConfigForm.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(enabled);
        dest.writeStringList(globalEmails);
        dest.writeList(items);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<AppConfigForms> CREATOR = new Parcelable.Creator<AppConfigForms>() {
        @Override
        public AppConfigForms createFromParcel(Parcel in) {
            return new AppConfigForms(in);
        }

        @Override
        public AppConfigForms[] newArray(int size) {
            return new AppConfigForms[size];
        }
    };
}
