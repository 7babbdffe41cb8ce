/*
 * Holds one site: its id, name, company number, panic SMS, call and audio settings, location SMS
 * settings and an active flag. It also holds lists of shifts, checkpoints, function flags,
 * questionnaires and locations, and each list starts empty rather than null.
 */
package com.zalbenex.ezguard_android.data_structions;

import java.util.ArrayList;

public class SiteDataEntry {
	public int id;
	public String name;
	public int company;
	public String panic_sms;
	public String panic_call;
	public String panic_audio_file;
    public String panic_sms_text;
    public String location_sms;
    public String location_sms_text;
	/**
	 * Boolean wrapper, so it stays null until a value is set.
	 */
	public Boolean active;

	
	public ArrayList<ShiftDataEntry> shifts = new  ArrayList<ShiftDataEntry>();
	public ArrayList<CheckpointDataEntry> checkpoints = new  ArrayList<CheckpointDataEntry>();
	public ArrayList<SiteFunctions> functions = new  ArrayList<SiteFunctions>();
    public ArrayList<Questionnaires> questionnaires = new ArrayList<>();//questionnaire checklist
    public ArrayList<LocationDataEntry> locations = new ArrayList<>();//locations

	public SiteDataEntry() {
		super();
	}
}
