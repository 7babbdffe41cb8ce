/*
 * Checkpoint report holding time, delta, is_first flag, phone details, extended location and the
 * CheckPointData scan.
 */
package com.zalbenex.ezguard_android.data_structions;

public class JsonCheckPoint
{
	public long time;
	public Boolean forward_to_old_server;
	public PhoneInfrastructure infrastructure;
	public PhoneData phone;
	public long delta_from_last;
	public Boolean is_first;
	public  ExtendedLocationInfo location;
	public CheckPointData checkpoint;
}
