/*
 * Holds one configurable form as Gson reads it from JSON and as a row in the Room table
 * app_config_forms, with its questions kept in a list that Room does not store. Room builds rows
 * through the public constructor with the column values. The Parcel constructor and writeToParcel
 * move a form between Android components. Only id and name cross a Parcel, written and read in the
 * same order, so after unparcelling the flag fields and questions are null.
 */
package com.mirenix.ezguard.data.entities;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Entity(tableName = "app_config_forms")
public class AppConfigForm implements Parcelable {
    /**
     * Primary key taken as given, not generated by Room; AppConfigFormQuestion.formId refers to
     * it.
     */
    @PrimaryKey
    public Integer id;
    public String name;

    @SerializedName("checkpoint_form")
    public Boolean checkpointForm;
    @SerializedName("signature_required")
    public Boolean signatureRequired;
    @SerializedName("reported_by_required")
    public Boolean reportedByRequired;
    @SerializedName("gallery_enabled")
    public Boolean galleryEnabled;
    @SerializedName("summary_screen_enabled")
    public Boolean summaryScreenEnabled;

    /**
     * Not a column: questions live in their own table and come back through
     * AppConfigFormWithQuestions.
     */
    @Ignore
    public List<AppConfigFormQuestion> questions;

    public AppConfigForm(Integer id, String name, Boolean checkpointForm, Boolean signatureRequired, Boolean reportedByRequired, Boolean galleryEnabled, Boolean summaryScreenEnabled) {
        this.id = id;
        this.name = name;
        this.checkpointForm = checkpointForm;
        this.signatureRequired = signatureRequired;
        this.reportedByRequired = reportedByRequired;
        this.galleryEnabled = galleryEnabled;
        this.summaryScreenEnabled = summaryScreenEnabled;
    }

    /**
     * Reads values in exactly the order writeToParcel wrote them; changing one side without the
     * other shifts every later value.
     */
    protected AppConfigForm(Parcel in) {
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(name);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<AppConfigForm> CREATOR = new Parcelable.Creator<AppConfigForm>() {
        @Override
        public AppConfigForm createFromParcel(Parcel in) {
            return new AppConfigForm(in);
        }

        @Override
        public AppConfigForm[] newArray(int size) {
            return new AppConfigForm[size];
        }
    };
}
