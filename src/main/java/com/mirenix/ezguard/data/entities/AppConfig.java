/*
 * Holds the device and site configuration as one object that Gson fills from JSON, Room stores as
 * a row of the app_config table, and Android passes between components as a Parcelable. Scalar
 * settings and the embedded sections become columns of that row, while every list and every field
 * marked @Ignore lives only in memory. writeToParcel and the private Parcel constructor must
 * handle fields in exactly the same order, because a Parcel is read back sequentially with no
 * field names. Only some fields are parceled, so an unpacked copy is not a full copy.
 */
package com.mirenix.ezguard.data.entities;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.room.Embedded;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.mirenix.ezguard.data.AppConfigCheckpointSerializer;
import com.mirenix.ezguard.data.AppConfigLatestVersionSerializer;
import com.mirenix.ezguard.data.AppConfigSimpleCheckpointSerializer;

import java.util.List;

@Entity(tableName = "app_config")
public class AppConfig implements Parcelable {
    @NonNull
    @PrimaryKey
    public String pk;

    @SerializedName("name")
    public String phoneName;

    @SerializedName("site_name")
    public String siteName;

    @SerializedName("company_name")
    public String companyName;

    @SerializedName("number")
    public String phoneNumber;

    /**
     * The flags are boxed Booleans, so a missing JSON key stays null rather than false. writeValue
     * and readValue carry that null through a Parcel unchanged.
     */
    @SerializedName("wifi_enabled")
    public Boolean wifiEnabled;

    @SerializedName("send_location_info")
    public Boolean sendLocationInfo;

    @SerializedName("personnel_hc_available")
    public Boolean personnelHeadcountAvailable;

    @SerializedName("bio_unlock_required")
    public Boolean biometricAuthenticationEnabled;

    @SerializedName("scan_verification_enabled")
    public Boolean scanVerificationEnabled;

    /**
     * Counts are boxed for the same reason: an absent value stays null instead of becoming 0.
     */
    @SerializedName("active_assigned_items")
    public Integer activeAssignedItems;

    @SerializedName("unread_non_assigned_items")
    public Integer unreadNonAssignedItems;

    @SerializedName("testing_url")
    public String testingUrl;

    @JsonAdapter(AppConfigLatestVersionSerializer.class)
    @SerializedName("latest_client_build")
    @Ignore
    public Integer latestVersionCode;

    /**
     * Each embedded section stores its own fields as columns of app_config. Each column takes the
     * section's prefix, so fields with the same name in two sections still get distinct column
     * names.
     */
    @Embedded(prefix = "logos_")
    public AppConfigLogos logos;

    @Embedded(prefix = "scan_")
    public AppConfigScan scan;

    @Embedded(prefix = "attendance_")
    public AppConfigAttendance attendance;

    @Embedded(prefix = "panic_")
    public AppConfigPanic panic;

    /**
     * The only embedded section with an explicit JSON key; the others are read from keys that
     * match their field names.
     */
    @Embedded(prefix = "my_location_")
    @SerializedName("my_location")
    public AppConfigMyLocation myLocation;

    @Embedded(prefix = "incident_")
    public AppConfigIncident incident;

    @SerializedName("shared_routes")
    @Ignore
    public AppConfigSharedRoutes sharedRoutes;

    @SerializedName("contacts_groups")
    @Ignore
    public List<AppConfigContactsGroup> contactsGroups;

    @Ignore
    public List<AppConfigContactEntry> contacts;

    @Embedded(prefix = "forms_")
    public AppConfigForms forms;

    @SerializedName("attached_document_categories")
    @Ignore
    public List<AppConfigAttachedDocumentCategory> attachedDocumentCategories;

    @SerializedName("attached_documents")
    @Ignore
    public List<AppConfigAttachedDocument> attachedDocuments;

    @Ignore
    public List<AppConfigPersonnel> personnel;

    @Ignore
    public List<AppConfigContactEntry> emergencyContacts;

    @JsonAdapter(AppConfigSimpleCheckpointSerializer.class)
    @SerializedName("simple_checkpoints")
    @Ignore
    public List<AppConfigSimpleCheckpoint> simpleCheckpoints;

    @JsonAdapter(AppConfigCheckpointSerializer.class)
    @Ignore
    public List<AppConfigCheckpoint> checkpoints;

    /**
     * An empty public constructor, so instances can be created first and have their public fields
     * set directly afterwards.
     */
    public AppConfig() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order of the Parcel constructor. A new field must go at
        // the same position in both methods, or every later field is read from the wrong slot.
        dest.writeString(this.pk);
        dest.writeString(this.phoneName);
        dest.writeString(this.siteName);
        dest.writeString(this.companyName);
        dest.writeString(this.phoneNumber);
        // writeValue, unlike the primitive writers, also records the type and a null, so boxed
        // Booleans and Integers survive the round trip even when null.
        dest.writeValue(this.wifiEnabled);
        dest.writeValue(this.sendLocationInfo);
        dest.writeValue(this.personnelHeadcountAvailable);
        dest.writeValue(this.biometricAuthenticationEnabled);
        dest.writeValue(this.scanVerificationEnabled);
        dest.writeValue(this.activeAssignedItems);
        dest.writeValue(this.unreadNonAssignedItems);
        dest.writeString(this.testingUrl);
        // writeParcelable records a null marker when a section is null, so readParcelable gives
        // back null for that section.
        dest.writeParcelable(this.logos, flags);
        dest.writeParcelable(this.scan, flags);
        dest.writeParcelable(this.attendance, flags);
        dest.writeParcelable(this.panic, flags);
        dest.writeParcelable(this.myLocation, flags);
        dest.writeParcelable(this.incident, flags);
        dest.writeParcelable(this.forms, flags);
        // A null list is written as a marker, and createTypedArrayList turns it back into null
        // rather than an empty list.
        dest.writeTypedList(this.personnel);
        dest.writeTypedList(this.emergencyContacts);
    }

    /**
     * Reached only through CREATOR. It consumes values in the same order writeToParcel produced
     * them.
     */
    private AppConfig(Parcel in) {
        this.pk = in.readString();
        this.phoneName = in.readString();
        this.siteName = in.readString();
        this.companyName = in.readString();
        this.phoneNumber = in.readString();
        // readValue returns an Object, so each boxed value is cast back to its field type.
        this.wifiEnabled = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.sendLocationInfo = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.personnelHeadcountAvailable = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.biometricAuthenticationEnabled = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.scanVerificationEnabled = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.activeAssignedItems = (Integer) in.readValue(Integer.class.getClassLoader());
        this.unreadNonAssignedItems = (Integer) in.readValue(Integer.class.getClassLoader());
        this.testingUrl = in.readString();
        this.logos = in.readParcelable(AppConfigLogos.class.getClassLoader());
        this.scan = in.readParcelable(AppConfigScan.class.getClassLoader());
        this.attendance = in.readParcelable(AppConfigAttendance.class.getClassLoader());
        this.panic = in.readParcelable(AppConfigPanic.class.getClassLoader());
        this.myLocation = in.readParcelable(AppConfigMyLocation.class.getClassLoader());
        this.incident = in.readParcelable(AppConfigIncident.class.getClassLoader());
        this.forms = in.readParcelable(AppConfigForms.class.getClassLoader());
        // Each element is rebuilt through its own class's CREATOR, so AppConfigPersonnel and
        // AppConfigContactEntry must both be Parcelable.
        this.personnel = in.createTypedArrayList(AppConfigPersonnel.CREATOR);
        this.emergencyContacts = in.createTypedArrayList(AppConfigContactEntry.CREATOR);
    }

    /**
     * Parcelable requires this static CREATOR so the platform can rebuild AppConfig objects and
     * arrays from a Parcel.
     */
    public static final Creator<AppConfig> CREATOR = new Creator<AppConfig>() {
        @Override
        public AppConfig createFromParcel(Parcel source) {
            return new AppConfig(source);
        }

        @Override
        public AppConfig[] newArray(int size) {
            return new AppConfig[size];
        }
    };
}
