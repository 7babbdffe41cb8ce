/*
 * One incident type, stored in the Room table app_config_incident_types, with subtypes that Gson
 * reads from the sub_types key but that are not stored in this row. Subtype rows reference it
 * through typeId and are deleted with it. Parcelling writes id, name, orderingIndex and then the
 * subtypes as a typed list, and the Parcel constructor reads them back in the same order.
 */
package com.mirenix.ezguard.data.entities;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Entity(tableName = "app_config_incident_types")
public class AppConfigIncidentType implements Parcelable, SelectablePropertyEntity {
    @PrimaryKey
    public Integer id;
    public String name;
    public Integer orderingIndex;

    /**
     * Ignored by Room; stored subtypes live in their own table, keyed by typeId.
     */
    @SerializedName("sub_types")
    @Ignore
    public List<AppConfigIncidentSubtype> subTypes;

    public AppConfigIncidentType(Integer id, String name) {
        this.id = id;
        this.name = name;
    }

    protected AppConfigIncidentType(Parcel in) {
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        name = in.readString();
        orderingIndex = (Integer) in.readValue(Integer.class.getClassLoader());
        // createTypedArrayList rebuilds each element with AppConfigIncidentSubtype.CREATOR and
        // reads no per-element class name, so every element must be read as that type.
        subTypes = in.createTypedArrayList(AppConfigIncidentSubtype.CREATOR);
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
        dest.writeTypedList(subTypes);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<AppConfigIncidentType> CREATOR = new Parcelable.Creator<AppConfigIncidentType>() {
        @Override
        public AppConfigIncidentType createFromParcel(Parcel in) {
            return new AppConfigIncidentType(in);
        }

        @Override
        public AppConfigIncidentType[] newArray(int size) {
            return new AppConfigIncidentType[size];
        }
    };

    @Override
    public Integer getId() {
        return id;
    }

    @Override
    public String getValue() {
        return name;
    }
}
