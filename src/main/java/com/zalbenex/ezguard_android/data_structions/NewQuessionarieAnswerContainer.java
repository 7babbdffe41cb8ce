/*
 * Collects a form's answers and summary; summery and answers are created up front and checkPointId
 * defaults to 0.
 */
package com.zalbenex.ezguard_android.data_structions;

import java.util.ArrayList;

public class NewQuessionarieAnswerContainer
{

	public int form_id;

	public QuestionarieSummery summery = new QuestionarieSummery();


	public ArrayList<NewQuessionarieAnswer> answers = new ArrayList<>();

	public int checkPointId = 0;
}
