/*
 * Upload body for a filled form: form id, phone, infrastructure, location, timestamp, answers and
 * per-question notes; checkpoint_id defaults to 0 and the note and email strings to empty.
 */
package com.zalbenex.ezguard_android.data_structions;

import java.util.ArrayList;

public class NewQuestionnarieUploadRequest
{
	public int form_id;
	public PhoneData phone;
	public PhoneInfrastructure infrastructure;
	public LocationInfo location;
	public long timestamp;
	public int checkpoint_id=0;
	public String form_note="";
	public String extra_emails="";
	public ArrayList<NewQuestionnarieUploadRequestAnswer> answers=new ArrayList<>();
	public ArrayList<NewQuestionnarieUploadRequestNote> question_notes = new ArrayList<>();




}
