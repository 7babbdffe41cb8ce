/*
 * Holds an id, number, site, user, form emails and forms; videoLength starts at 10 unless
 * overwritten, and both lists start empty.
 */
package com.zalbenex.ezguard_android.data_structions;

import java.util.ArrayList;

public class FormsRequestsEntry
{
	public ArrayList<String> form_emails = new ArrayList<>();

	public int id;
	public String number;
	public int site;
	public int videoLength = 10;
	public String user;

	public ArrayList<FormsQuestionsContainerEntry> forms = new ArrayList<>();


}
