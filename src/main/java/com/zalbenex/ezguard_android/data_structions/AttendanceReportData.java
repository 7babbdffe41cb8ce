/*
 * Carries device, employee, site and shift identifiers plus a picture file name for an attendance
 * report.
 */
package com.zalbenex.ezguard_android.data_structions;

public class AttendanceReportData
{
	public String DeviceId;
	public String EmployId;
	public String SiteName;
	public String ShiftName;


	public String PictureFileName;
}
