/*
 * Cell id, coordinates defaulting to 0, and a location-enabled flag.
 */
package com.zalbenex.ezguard_android.data_structions;

public class LocationInfo
{

	public String cellid;
	public double latitude=0;
	public double longitude=0;
	public Boolean locationEnabled;
}
