/*
 * One answer option for a form question with an optional QuestionAction; the image and note flags
 * default to false.
 */
package com.zalbenex.ezguard_android.data_structions;

public class FormsQuestionsAnswer
{
	public int id;
	public String title;
	public String type;

	public QuestionAction action;
	public Boolean image_required=false;
	public Boolean note_required=false;
}
