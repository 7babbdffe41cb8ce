/*
 * Plain data holder for one attendance report: employee, site, position, phone, shift, report
 * type, a timestamp, and nested phone, infrastructure and location objects.
 */
package com.zalbenex.ezguard_android;

import com.zalbenex.ezguard_android.data_structions.LocationInfo;
import com.zalbenex.ezguard_android.data_structions.PhoneData;
import com.zalbenex.ezguard_android.data_structions.PhoneInfrastructure;

public class AttendanceReportSendData {
	public String employee;
	public int site;
	public int position;
	public int phone;
	public int shift;
	public int report_type;
	public long timestamp;
	public PhoneData phone_data;
	
	public PhoneInfrastructure infrastructure;
	public LocationInfo location;
	
	/**
	 * Only employee is set here; the numeric fields start at zero and the nested objects start at
	 * null until they are assigned.
	 */
	public AttendanceReportSendData(){
		employee="";
	}
	
	
}
