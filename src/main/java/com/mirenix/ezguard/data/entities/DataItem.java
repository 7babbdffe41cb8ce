/*
 * Holds one data entry that Gson fills from JSON and that can be cloned or parcelled.
 * writeToParcel and the Parcel constructor share a fixed field order that differs from the
 * declaration order, so a new field must go into the same slot in both. Nullable Integers travel
 * through writeValue, booleans as a single byte, and the Date as a long in which -1 marks null.
 */
package com.mirenix.ezguard.data.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class DataItem implements Cloneable, Parcelable {
	public String type;

	@SerializedName("item_id")
	public Integer itemId;
	public String title;
	public int status;
	public String token;
	public Date timestamp;
	@SerializedName("customer_status_id")
	public Integer customerStatusId;
	@SerializedName("customer_status_name")
	public String customerStatusName;
	public String remarks;
	public String updatedBy;
	public boolean isAssigned;
	@SerializedName("is_read")
	public boolean isRead;
	public Integer eventLogPositionId;

	public DataItem() {
	}

	/**
	 * Shallow copy: the clone shares the same String and Date instances, so mutating timestamp on
	 * one changes the other. The null branch is not reached, because the class implements
	 * Cloneable.
	 */
	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException ex) {
			return null;
		}
	}

	protected DataItem(Parcel in) {
		title = in.readString();
		status = in.readInt();
		itemId = (Integer) in.readValue(Integer.class.getClassLoader());
		customerStatusId = (Integer) in.readValue(Integer.class.getClassLoader());
		eventLogPositionId = (Integer) in.readValue(Integer.class.getClassLoader());
		customerStatusName = in.readString();
		token = in.readString();
		// Each boolean was written as one byte, 1 for true; any nonzero byte reads as true.
		isAssigned = in.readByte() != 0;
		isRead = in.readByte() != 0;
		// -1 is the value writeToParcel stores for a null timestamp. For example, a null Date is
		// written as -1 and read back as null.
		long tmpTimestamp = in.readLong();
		timestamp = tmpTimestamp != -1 ? new Date(tmpTimestamp) : null;
		type = in.readString();
		remarks = in.readString();
		updatedBy = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeInt(status);
		dest.writeValue(itemId);
		dest.writeValue(customerStatusId);
		dest.writeValue(eventLogPositionId);
		dest.writeString(customerStatusName);
		dest.writeString(token);
		dest.writeByte((byte) (isAssigned ? 1 : 0));
		dest.writeByte((byte) (isRead ? 1 : 0));
		dest.writeLong(timestamp != null ? timestamp.getTime() : -1L);
		dest.writeString(type);
		dest.writeString(remarks);
		dest.writeString(updatedBy);
	}

	@SuppressWarnings("unused")
	public static final Parcelable.Creator<DataItem> CREATOR = new Parcelable.Creator<DataItem>() {
		@Override
		public DataItem createFromParcel(Parcel in) {
			return new DataItem(in);
		}

		@Override
		public DataItem[] newArray(int size) {
			return new DataItem[size];
		}
	};
}
