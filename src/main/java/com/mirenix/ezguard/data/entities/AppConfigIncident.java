/*
 * Holds the incident-reporting section of the configuration: whether it is on, which inputs are
 * required, and the priorities, locations and types a report may choose from. Gson fills the flags
 * from their snake_case keys and the lists by field name. Parcelling writes the five boxed flags
 * through writeValue, then the three lists through writeList. The Parcel constructor reads them
 * back in that same sequence.
 */
package com.mirenix.ezguard.data.entities;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.Ignore;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AppConfigIncident implements Parcelable {
    public Boolean enabled;
    @SerializedName("priority_required")
    public Boolean priorityRequired;
    @SerializedName("location_required")
    public Boolean locationRequired;
    @SerializedName("signature_required")
    public Boolean signatureRequired;
    @SerializedName("reported_by_required")
    public Boolean reportedByRequired;

    public AppConfigIncident(Boolean enabled, Boolean priorityRequired, Boolean locationRequired, Boolean signatureRequired, Boolean reportedByRequired) {
        this.enabled = enabled;
        this.priorityRequired = priorityRequired;
        this.locationRequired = locationRequired;
        this.signatureRequired = signatureRequired;
        this.reportedByRequired = reportedByRequired;
    }

    @Ignore
    public List<AppConfigIncidentPriority> priorities;
    @Ignore
    public List<AppConfigIncidentLocation> locations;
    @Ignore
    public List<AppConfigIncidentType> types;

    /**
     * Each read must sit at the same position as the write that produced it, so a new field has to
     * go in at the same spot on both sides.
     */
    protected AppConfigIncident(Parcel in) {
        enabled = (Boolean) in.readValue(Boolean.class.getClassLoader());
        priorityRequired = (Boolean) in.readValue(Boolean.class.getClassLoader());
        locationRequired = (Boolean) in.readValue(Boolean.class.getClassLoader());
        signatureRequired = (Boolean) in.readValue(Boolean.class.getClassLoader());
        reportedByRequired = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // Each list is created empty and readList appends into it, loading elements with their own
        // type's class loader, so none of the three lists is null afterwards.
        priorities = new ArrayList<>();
        in.readList(priorities, AppConfigIncidentPriority.class.getClassLoader());
        locations = new ArrayList<>();
        in.readList(locations, AppConfigIncidentLocation.class.getClassLoader());
        types = new ArrayList<>();
        in.readList(types, AppConfigIncidentType.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(enabled);
        dest.writeValue(priorityRequired);
        dest.writeValue(locationRequired);
        dest.writeValue(signatureRequired);
        dest.writeValue(reportedByRequired);
        dest.writeList(priorities);
        dest.writeList(locations);
        dest.writeList(types);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<AppConfigIncident> CREATOR = new Parcelable.Creator<AppConfigIncident>() {
        @Override
        public AppConfigIncident createFromParcel(Parcel in) {
            return new AppConfigIncident(in);
        }

        @Override
        public AppConfigIncident[] newArray(int size) {
            return new AppConfigIncident[size];
        }
    };
}
