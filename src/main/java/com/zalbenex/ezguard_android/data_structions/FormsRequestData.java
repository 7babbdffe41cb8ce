/*
 * Paged response holding FormsRequestsEntry results with a count and next and previous strings.
 */
package com.zalbenex.ezguard_android.data_structions;

import java.util.ArrayList;

public class FormsRequestData
{
	public int count;
	public String next;
	public String previous;

	public ArrayList<FormsRequestsEntry> results = new ArrayList<>();

}
