/*
 * Paged list of PhoneEntry results; results has no default and starts null.
 */
package com.zalbenex.ezguard_android.data_structions;

import java.util.ArrayList;

public class PhoneInformationData
{
	public int count;
	public String next;
	public String previous;
	public ArrayList<PhoneEntry> results;
}
