/*
 * Extends IncidentReport with a Files string array that starts empty, not null.
 */
package com.zalbenex.ezguard_android.data_structions;

public class IncedentReportFullData extends IncidentReport
{
	public String[] Files= new String[0];
}
