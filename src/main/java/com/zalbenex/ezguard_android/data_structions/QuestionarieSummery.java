/*
 * Form attachments: note, pictures, audio, signature and video paths, and extra emails; every
 * string starts empty and both lists start empty, so none start null.
 */
package com.zalbenex.ezguard_android.data_structions;

import java.util.ArrayList;

public class QuestionarieSummery
{
	public String note = "";
	public ArrayList<String> pictures = new ArrayList<>();
	public String audioPath = "";
	public String signaturePath = "";
	public ArrayList<String> additionalEmails = new ArrayList<>();
    public String videoPath = "";
}
