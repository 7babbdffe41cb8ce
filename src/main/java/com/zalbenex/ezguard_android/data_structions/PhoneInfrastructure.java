/*
 * Phone model, OS version and app version strings.
 */
package com.zalbenex.ezguard_android.data_structions;

public class PhoneInfrastructure
{
	public String PhoneModel;
	public String OSVersion;
	public String AppVersion;
}
