/*
 * Holds a checkpoint's ids, site, coordinates, location text and messages; questionnaire starts
 * null and form_id starts at -1 until assigned.
 */
package com.zalbenex.ezguard_android.data_structions;

public class CheckpointDataEntry
{
	public Boolean active;
	public int external_id;
	public int id;
	public double latitude;

	public String location;
	public double longitude;
	public int site;
	public String name;
	public String url;
	public  String text_message;
	public Questionnaires questionnaire=null;

	public Integer form_id=-1;

	public Boolean using_code;
}
