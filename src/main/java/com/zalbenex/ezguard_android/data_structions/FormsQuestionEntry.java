/*
 * One form question with its type, value bounds, required flags and answer options; the note and
 * image flags default to false and answers start empty.
 */
package com.zalbenex.ezguard_android.data_structions;

import java.util.ArrayList;

public class FormsQuestionEntry
{
	public int id;
	public String title;
	public String type;
	public int min_value;
	public int max_value;
	public Boolean required;
	public Boolean note_required=false;
	public String remarks;
	public Boolean image_required=false;

	public ArrayList<FormsQuestionsAnswer> answers =new ArrayList<>();
}
