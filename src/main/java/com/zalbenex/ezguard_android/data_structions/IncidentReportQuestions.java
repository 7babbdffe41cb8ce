/*
 * One incident report question with its id, answer strings and multiply_enabled flag.
 */
package com.zalbenex.ezguard_android.data_structions;

import java.util.ArrayList;

public class IncidentReportQuestions
{
	public ArrayList<String> answers;
	public Boolean multiply_enabled;
	public String question;
	public int question_id;
}
