/*
 * A form with an id, a title and its questions; the checkpoint, note and image flags all default
 * to false and questions start empty.
 */
package com.zalbenex.ezguard_android.data_structions;

import java.util.ArrayList;

public class FormsQuestionsContainerEntry
{
	public int id;
	public String title;
	public boolean checkpoint_form = false;
	public boolean note_required = false;
	public boolean image_required = false;
	public ArrayList<FormsQuestionEntry> questions = new ArrayList<>();
}
