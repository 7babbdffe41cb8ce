/*
 * Answer with an id, an AnserAction array and text that defaults to empty.
 */
package com.zalbenex.ezguard_android.data_structions;

public class QuestionnaireAnswer
{
	public int id;
	public AnserAction[] answer_action;
	public String text="";
}
