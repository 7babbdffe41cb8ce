/*
 * Paged list of CompanyDataEntry results with a count and next and previous strings; IsOk is true
 * only when results is non-null and non-empty.
 */
package com.zalbenex.ezguard_android.data_structions;

import java.util.ArrayList;

public class CompanysData
{
	public int count;
	public String next;
	public String previous;

	public ArrayList<CompanyDataEntry> results = new ArrayList<>();

	public boolean IsOk()
	{
		return results!=null && results.size()>0 ;
	}

}
