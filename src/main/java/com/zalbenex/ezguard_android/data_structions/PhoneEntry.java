/*
 * Phone record with id, number, site, user, logos, forms and form emails; active and native_camera
 * default to false, testing_url to empty, and video_settings is created up front so it is not
 * null.
 */
package com.zalbenex.ezguard_android.data_structions;

import java.util.ArrayList;

public class PhoneEntry
{
	public Boolean active = false;
	public int id;
	public String logo;
	public String main_logo;
	public String number;
	public int site;
	public String user;
	public String testing_url = "";
	public VideoSettings video_settings = new VideoSettings();
	public ArrayList<String> form_emails = new ArrayList<>();
	public ArrayList<FormsQuestionsContainerEntry> forms = new ArrayList<>();
	public  boolean native_camera=false;

}
