/*
 * Panic report with phone id, phone details, location and timestamp; needToAddLongLat starts false
 * while panicTimeStamp starts null.
 */
package com.zalbenex.ezguard_android.data_structions;

public class PanicInfo
{
	public int phone;
	public PhoneData phone_data;
	public PhoneInfrastructure infrastructure;
	public LocationInfo location;
	public Long panicTimeStamp;
	public Boolean needToAddLongLat = false;
}
