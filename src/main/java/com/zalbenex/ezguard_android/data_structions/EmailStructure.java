/*
 * Pairs an email address with a flag saying whether it is editable.
 */
package com.zalbenex.ezguard_android.data_structions;

public class EmailStructure
{
	public boolean editable;
	public String email;
}
