/*
 * Holds an incident type's id, name, description, sms text and company id.
 */
package com.zalbenex.ezguard_android.data_structions;

public class IncedentType
{
	public int id;
	public String name;
	public String description;
	public String sms;
	public int company;
}
