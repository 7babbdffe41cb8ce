/*
 * A contact row in a contacts group. Gson parses it from JSON, Room stores it and deletes it by
 * cascade when its group is deleted, it sorts by server order, and it is passed in Parcels.
 * AppConfig parcels lists of these as its emergency contacts. writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package com.mirenix.ezguard.data.entities;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

@Entity(tableName = "app_config_contact_entries",
        foreignKeys = {
                @ForeignKey(
                        entity = AppConfigContactsGroup.class,
                        parentColumns = "id",
                        childColumns = "groupId",
                        onDelete = ForeignKey.CASCADE
                )
        },
        indices = { @Index("groupId") } //this index is needed for foreign key
)
public class AppConfigContactEntry implements Parcelable, Comparable<AppConfigContactEntry> {
    // A primitive long with autoGenerate. Room treats 0, the value the constructor leaves, as
    // unset and assigns a new id on insert.
    @PrimaryKey(autoGenerate = true)
    public long id;

    public String name;

    @SerializedName("phone_number")
    public String phoneNumber;

    // Read from the JSON key group and boxed, so null means no parent group row is referenced.
    @SerializedName("group")
    public Integer groupId;

    // A primitive, so it is false when the JSON key is absent.
    @SerializedName("for_emergency")
    public boolean forEmergency;

    @SerializedName("order")
    @Nullable
    public Integer orderingIndex;

    public AppConfigContactEntry(String name, String phoneNumber, Integer groupId, boolean forEmergency) {
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.groupId = groupId;
        this.forEmergency = forEmergency;
    }

    // Sorts ascending by orderingIndex: 4 against 1 gives 3, so 1 comes first. If either index is
    // null, the entries compare as equal.
    @Override
    public int compareTo(@NonNull AppConfigContactEntry other) {
        Integer thisOrder = this.orderingIndex;
        Integer otherOrder = other.orderingIndex;
        if (thisOrder != null && otherOrder != null) {
            return thisOrder - otherOrder;
        } else {
            return 0;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeLong fits here because the primitive id cannot be null, unlike the boxed fields
        // written with writeValue.
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.phoneNumber);
        dest.writeValue(this.groupId);
        // The flag travels as byte 1 or 0 and is read back as true for any nonzero byte.
        dest.writeByte(this.forEmergency ? (byte) 1 : (byte) 0);
        dest.writeValue(this.orderingIndex);
    }

    // Reads fields in the same order writeToParcel wrote them.
    protected AppConfigContactEntry(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.phoneNumber = in.readString();
        this.groupId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.forEmergency = in.readByte() != 0;
        this.orderingIndex = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Parcelable.Creator<AppConfigContactEntry> CREATOR = new Parcelable.Creator<AppConfigContactEntry>() {
        @Override
        public AppConfigContactEntry createFromParcel(Parcel source) {
            return new AppConfigContactEntry(source);
        }

        @Override
        public AppConfigContactEntry[] newArray(int size) {
            return new AppConfigContactEntry[size];
        }
    };
}
