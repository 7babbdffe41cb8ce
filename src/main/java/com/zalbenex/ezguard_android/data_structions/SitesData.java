/*
 * Holds count, next and previous fields together with a list of site entries.
 */
package com.zalbenex.ezguard_android.data_structions;

import java.util.ArrayList;

public class SitesData {
	public int count;
	public String next;
	public String previous;
	public ArrayList<SiteDataEntry> results = new ArrayList<SiteDataEntry>();

	
	public SitesData() {
		super();
	}

	/**
	 * True only when results is non-null and holds at least one site.
	 */
	public boolean IsOk() {
		return results != null && results.size()>0;
	}
}
