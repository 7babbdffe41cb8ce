/*
 * Carries the scan settings from the app configuration, namely whether scanning is on and whether
 * verification is on. Gson fills it and it is parcelable; both flags are boxed and written with
 * writeValue, so an absent JSON value stays null after a parcel round trip.
 */
package com.mirenix.ezguard.data.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AppConfigScan implements Parcelable {
	public Boolean enabled;

	@SerializedName("verification_enabled")
	public Boolean verificationEnabled;

	public AppConfigScan() {
	}

	/**
	 * Must mirror the writeToParcel order: enabled first, then verificationEnabled.
	 */
	protected AppConfigScan(Parcel in) {
		enabled = (Boolean) in.readValue(Boolean.class.getClassLoader());
		verificationEnabled = (Boolean) in.readValue(Boolean.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(enabled);
		dest.writeValue(verificationEnabled);
	}

	@SuppressWarnings("unused")
	public static final Creator<AppConfigScan> CREATOR = new Creator<AppConfigScan>() {
		@Override
		public AppConfigScan createFromParcel(Parcel in) {
			return new AppConfigScan(in);
		}

		@Override
		public AppConfigScan[] newArray(int size) {
			return new AppConfigScan[size];
		}
	};
}
