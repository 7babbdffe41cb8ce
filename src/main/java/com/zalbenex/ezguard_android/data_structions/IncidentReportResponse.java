package com.zalbenex.ezguard_android.data_structions;

/**
 * Holds nothing but the id.
 */
public class IncidentReportResponse
{
	//Information about created Incident Report.
	public int id;
}
