/*
 * Holds an incident priority's id, name and description.
 */
package com.zalbenex.ezguard_android.data_structions;

public class IncedentPriority
{
	public String description;
	public int id;
	public String name;
}
