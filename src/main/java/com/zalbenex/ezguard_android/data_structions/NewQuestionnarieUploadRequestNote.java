/*
 * A note value attached to one question by its id.
 */
package com.zalbenex.ezguard_android.data_structions;

public class NewQuestionnarieUploadRequestNote
{
	public int question_id;
	public String value;

}
