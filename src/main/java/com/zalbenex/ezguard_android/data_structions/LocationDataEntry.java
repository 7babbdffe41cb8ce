/*
 * Holds a location's id, name, coordinates, location text and active flag.
 */
package com.zalbenex.ezguard_android.data_structions;

public class LocationDataEntry
{
	public Boolean active;
	public int id;
	public double latitude;
	public String location;
	public double longitude;
	public String name;
}
