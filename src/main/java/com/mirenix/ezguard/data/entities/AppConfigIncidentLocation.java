/*
 * One incident location option, stored in the Room table app_config_incident_locations and passed
 * between components as a Parcelable. It exposes its id and a display value through
 * SelectablePropertyEntity. id, name and orderingIndex are parcelled in that order.
 */
package com.mirenix.ezguard.data.entities;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "app_config_incident_locations")
public class AppConfigIncidentLocation implements Parcelable, SelectablePropertyEntity {
    @PrimaryKey
    public Integer id;
    public String name;
    /**
     * Not set by the constructor, so Room assigns it through the public field.
     */
    public Integer orderingIndex;

    public AppConfigIncidentLocation(Integer id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Reads back in writeToParcel's order; orderingIndex was written with writeValue, so a null
     * value comes back as null.
     */
    protected AppConfigIncidentLocation(Parcel in) {
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        name = in.readString();
        orderingIndex = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(name);
        dest.writeValue(orderingIndex);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<AppConfigIncidentLocation> CREATOR = new Parcelable.Creator<AppConfigIncidentLocation>() {
        @Override
        public AppConfigIncidentLocation createFromParcel(Parcel in) {
            return new AppConfigIncidentLocation(in);
        }

        @Override
        public AppConfigIncidentLocation[] newArray(int size) {
            return new AppConfigIncidentLocation[size];
        }
    };

    @Override
    public Integer getId() {
        return id;
    }

    /**
     * The name is what SelectablePropertyEntity exposes as the value.
     */
    @Override
    public String getValue() {
        return name;
    }
}
