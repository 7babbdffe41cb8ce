/*
 * One question's answers, note and image path, keyed by question_id; answers start empty.
 */
package com.zalbenex.ezguard_android.data_structions;

import java.util.ArrayList;

public class NewQuessionarieAnswer
{
	public String note;


	public ArrayList<NewAnswer> answers =new ArrayList<>();

	public int question_id;

	public String imageFullPaath;
}
