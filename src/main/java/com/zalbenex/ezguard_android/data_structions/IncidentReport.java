/*
 * Incident report body: description, type and priority ids, phone details, location, device
 * timestamp, answers and speed points; both lists start empty rather than null.
 */
package com.zalbenex.ezguard_android.data_structions;

import java.util.ArrayList;

public class IncidentReport
{
	public String description;
	public int incident_type;
	public int incident_priority;
	public int phone;
	public PhoneInfrastructure infrastructure;
	public LocationInfo location;
	public PhoneData phone_data;
	public long device_timestamp;

	public ArrayList<IncedentReportAnswer> incedent_report_answers = new ArrayList<>();

	public ArrayList<SpeedPoint> SpeedPoints = new ArrayList<SpeedPoint>();

}
