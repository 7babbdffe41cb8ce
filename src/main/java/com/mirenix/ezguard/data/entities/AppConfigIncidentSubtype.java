/*
 * One subtype of an incident type, kept in the Room table app_config_incident_subtypes and linked
 * to its parent through typeId. Deleting the parent type row cascades to its subtypes, and the
 * index on typeId serves that foreign key. It parcels id, typeId and name in that order and
 * exposes id and name through SelectablePropertyEntity.
 */
package com.mirenix.ezguard.data.entities;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;

@Entity(tableName = "app_config_incident_subtypes",
        foreignKeys = @ForeignKey(entity = AppConfigIncidentType.class,
                parentColumns = "id",
                childColumns = "typeId",
                onDelete = ForeignKey.CASCADE),
        indices = {@Index("typeId")})

public class AppConfigIncidentSubtype implements Parcelable, SelectablePropertyEntity {
    @PrimaryKey
    public Integer id;
    // Must match an existing AppConfigIncidentType id when inserted, or the foreign key constraint
    // rejects the row.
    public Integer typeId;
    public String name;

    public AppConfigIncidentSubtype(Integer id, Integer typeId, String name) {
        this.id = id;
        this.typeId = typeId;
        this.name = name;
    }

    // No orderingIndex here; the Parcel carries only these three values, read in the order they
    // were written.
    protected AppConfigIncidentSubtype(Parcel in) {
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        typeId = (Integer) in.readValue(Integer.class.getClassLoader());
        name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeValue(typeId);
        dest.writeString(name);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<AppConfigIncidentSubtype> CREATOR = new Parcelable.Creator<AppConfigIncidentSubtype>() {
        @Override
        public AppConfigIncidentSubtype createFromParcel(Parcel in) {
            return new AppConfigIncidentSubtype(in);
        }

        @Override
        public AppConfigIncidentSubtype[] newArray(int size) {
            return new AppConfigIncidentSubtype[size];
        }
    };

    @Override
    public Integer getId() {
        return id;
    }

    // Returns the name as the selectable value.
    @Override
    public String getValue() {
        return name;
    }
}
