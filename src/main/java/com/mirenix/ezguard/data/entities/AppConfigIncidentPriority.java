/*
 * One incident priority option, kept in the Room table app_config_incident_priorities, parcelled
 * as id, name and orderingIndex in that order. Through SelectablePropertyEntity it exposes its id
 * and name.
 */
package com.mirenix.ezguard.data.entities;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "app_config_incident_priorities")
public class AppConfigIncidentPriority implements Parcelable, SelectablePropertyEntity {
    @PrimaryKey
    public Integer id;
    public String name;
    /**
     * Left out of the constructor; Room writes it through the public field when loading a row.
     */
    public Integer orderingIndex;

    public AppConfigIncidentPriority(Integer id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Must mirror writeToParcel exactly: id, then name, then orderingIndex, with boxed values read
     * through readValue.
     */
    protected AppConfigIncidentPriority(Parcel in) {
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
    public static final Parcelable.Creator<AppConfigIncidentPriority> CREATOR = new Parcelable.Creator<AppConfigIncidentPriority>() {
        @Override
        public AppConfigIncidentPriority createFromParcel(Parcel in) {
            return new AppConfigIncidentPriority(in);
        }

        @Override
        public AppConfigIncidentPriority[] newArray(int size) {
            return new AppConfigIncidentPriority[size];
        }
    };

    @Override
    public Integer getId() {
        return id;
    }

    /**
     * Returns the name, which is what SelectablePropertyEntity offers as the value.
     */
    @Override
    public String getValue() {
        return name;
    }
}
