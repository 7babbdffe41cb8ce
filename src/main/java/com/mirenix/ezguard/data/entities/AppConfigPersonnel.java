/*
 * Holds one personnel entry from the app configuration. Gson fills it from JSON field names, Room
 * stores it as a row keyed by id, and it can be passed between Android components as a Parcelable.
 * The Parcel constructor must read fields in exactly the order writeToParcel writes them: id,
 * name, employeeId, the two function flags, idBarcodeContent, inSite. Boxed fields go through
 * writeValue and readValue, so a null survives the round trip.
 */
package com.mirenix.ezguard.data.entities;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

@Entity(tableName = "app_config_personnel")
public class AppConfigPersonnel implements Parcelable {

	@NonNull
	@PrimaryKey
	public Integer id;
	public String name;
	@SerializedName("employee_id")
	public String employeeId;
	@SerializedName("function_scan")
	public Boolean functionScan;
	@SerializedName("function_attendance")
	public Boolean functionAttendance;

	@SerializedName("id_barcode")
	public String idBarcodeContent;

	@SerializedName("in_site")
	public Boolean inSite;

	public AppConfigPersonnel(Integer id, String name, String employeeId, Boolean functionScan, Boolean functionAttendance, String idBarcodeContent, Boolean inSite) {
		this.id = id;
		this.name = name;
		this.employeeId = employeeId;
		this.functionScan = functionScan;
		this.functionAttendance = functionAttendance;
		this.idBarcodeContent = idBarcodeContent;
		this.inSite = inSite;
	}

	/**
	 * Reads back in writeToParcel order; a null written by writeValue or writeString reads back as
	 * null.
	 */
	protected AppConfigPersonnel(Parcel in) {
		id = (Integer) in.readValue(Integer.class.getClassLoader());
		name = in.readString();
		employeeId = in.readString();
		functionScan = (Boolean) in.readValue(Boolean.class.getClassLoader());
		functionAttendance = (Boolean) in.readValue(Boolean.class.getClassLoader());
		idBarcodeContent = in.readString();
		inSite = (Boolean) in.readValue(Boolean.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(id);
		dest.writeString(name);
		dest.writeString(employeeId);
		dest.writeValue(functionScan);
		dest.writeValue(functionAttendance);
		dest.writeString(idBarcodeContent);
		dest.writeValue(inSite);
	}

	/**
	 * Required by the Parcelable contract: Android finds this static field by name to rebuild
	 * instances, so nothing references it directly.
	 */
	@SuppressWarnings("unused")
	public static final Parcelable.Creator<AppConfigPersonnel> CREATOR = new Parcelable.Creator<AppConfigPersonnel>() {
		@Override
		public AppConfigPersonnel createFromParcel(Parcel in) {
			return new AppConfigPersonnel(in);
		}

		@Override
		public AppConfigPersonnel[] newArray(int size) {
			return new AppConfigPersonnel[size];
		}
	};
}
