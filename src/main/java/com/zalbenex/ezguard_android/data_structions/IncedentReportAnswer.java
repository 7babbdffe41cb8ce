/*
 * Pairs a question id with its list of answer strings.
 */
package com.zalbenex.ezguard_android.data_structions;

import java.util.ArrayList;

public class IncedentReportAnswer
{
	public ArrayList<String> answers;
	public int question_id;
}
