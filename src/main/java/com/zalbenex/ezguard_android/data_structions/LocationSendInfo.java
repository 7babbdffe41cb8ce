/*
 * Bundles phone details, location and a timestamp for sending, with progress_state meant to hold
 * one of the three constants below; it starts at 0, which matches none of them, and TimeStamp also
 * starts at 0.
 */
package com.zalbenex.ezguard_android.data_structions;

public class LocationSendInfo
{
	//----------------------------------------------//
	//------------------Variables-------------------//
	//----------------------------------------------//
	public PhoneInfrastructure infrastructure;
	public PhoneData phone_data;
	public LocationInfo location;
	public long TimeStamp=0;

	public int progress_state = 0;

	//----------------------------------------------//
	//-------------------Constans-------------------//
	//----------------------------------------------//
	public final static int StartSendingState = 1;
	public final static int ProgressSendingState = 2;
	public final static int FinishSendingState = 3;



}
