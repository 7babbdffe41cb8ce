/*
 * Groups the push id, IMEI and IMSI strings.
 */
package com.zalbenex.ezguard_android.data_structions;

public class PhoneData
{
	// Phone information
	public String PUSH_ID;
	public String IMEI;
	public String IMSI;
}
