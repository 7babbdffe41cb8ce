/*
 * Holds one person record from JSON: name, employee id, presence, condition, contact, location,
 * shift, notes and who last updated it. Some getters substitute defaults: a missing condition
 * reads as CONDITION_UNKNOWN and a missing personSw as false. The other getters return fields as
 * stored, nulls included. getUpdated returns display text instead of the Date.
 */
package com.mirenix.ezguard.data.entities;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Person implements Cloneable {

	/**
	 * Primitive, so a JSON record without id leaves it at 0.
	 */
	private int id;
	@SerializedName("name")
	private String personName;
	@SerializedName("employee_id")
	private String employeeId;
	@SerializedName("is_present")
	private Boolean personPresent;
	@Nullable
	private Date updated;
	/**
	 * It has no serialized name, so Gson maps it only from a key spelled personSw.
	 */
	private Boolean personSw;
	private Integer condition; // 0 == Unknown, 1 == OK, 2 == Not OK
	@SerializedName("phone_number")
	private String phoneNumber;
	private String location;
	@SerializedName("location_id")
	private Integer locationId;
	private String shift;
	@SerializedName("shift_id")
	private Integer shiftId;
	private String notes;
	@SerializedName("by")
	private String updatedBy;

	public static final int CONDITION_UNKNOWN = 0;
	public static final int CONDITION_OK = 1;
	public static final int CONDITION_NOT_OK = 2;

	/**
	 * Shallow copy: the clone shares the updated Date and all String values with the original.
	 */
	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException ex) {
			return null;
		}
	}

	/**
	 * Turns a null condition into CONDITION_UNKNOWN, so callers can compare with the CONDITION_
	 * constants without a null check.
	 */
	public Integer getCondition() {
		if (condition == null) {
			return CONDITION_UNKNOWN;
		} else return condition;
	}

	public String getEmployeeId() {
		return employeeId;
	}

	public int getId() {
		return id;
	}

	public String getLocation() {
		return location;
	}

	public Integer getLocationId() {
		return locationId;
	}

	public String getNotes() {
		return notes;
	}

	public String getPersonName() {
		return personName;
	}

	public Boolean getPersonPresent() {
		return personPresent;
	}

	public Boolean getPersonSw() {
		if (personSw == null) {
			return false;
		} else return personSw;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getShift() {
		return shift;
	}

	public Integer getShiftId() {
		return shiftId;
	}

	/**
	 * Returns null when no update time is set. Otherwise it builds a new SimpleDateFormat in the
	 * default locale on each call and gives a short day name, day, short month, year and 24-hour
	 * time.
	 */
	@Nullable
	public String getUpdated() {
		return updated == null ? null : new SimpleDateFormat("E, d MMM y, HH:mm").format(updated);
	}

	public String getUpdatedBy() {
		return updatedBy;
	}

	public void setCondition(Integer condition) {
		this.condition = condition;
	}

	public void setEmployeeId(String employeeId) {
		this.employeeId = employeeId;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public void setPersonPresent(Boolean personPresent) {
		this.personPresent = personPresent;
	}

	public void setPersonSw(Boolean personSw) {
		this.personSw = personSw;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
}
