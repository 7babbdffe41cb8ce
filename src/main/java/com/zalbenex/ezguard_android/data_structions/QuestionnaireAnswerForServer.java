/*
 * One answer as sent: answer, question and questionnaire ids with a value.
 */
package com.zalbenex.ezguard_android.data_structions;

public class QuestionnaireAnswerForServer
{
	public int answer_id;
	public int question_id;
	public int questionnaire_id;
	public String answer_value="";
}
