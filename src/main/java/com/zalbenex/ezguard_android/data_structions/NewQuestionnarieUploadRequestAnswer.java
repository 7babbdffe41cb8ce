/*
 * One submitted answer linking a question id, an answer id and a value.
 */
package com.zalbenex.ezguard_android.data_structions;

public class NewQuestionnarieUploadRequestAnswer
{
	public int question_id;
	public int answer_id;
	public String value;
}
