/*
 * Pairs an action type string with a referenced question id.
 */
package com.zalbenex.ezguard_android.data_structions;

public class QuestionAction
{
	public int referenced_question;
	public String type;
}
