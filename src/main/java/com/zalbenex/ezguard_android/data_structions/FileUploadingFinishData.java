/*
 * Groups file paths under a type and id; inSend starts false and additinalBodyData starts null.
 */
package com.zalbenex.ezguard_android.data_structions;

import java.util.ArrayList;

public class FileUploadingFinishData
{
	public String type = "";
	public int id;
	public ArrayList<String> files=new ArrayList<>();
	public  boolean inSend = false;
	public String additinalBodyData = null;
}
