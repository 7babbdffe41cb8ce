/*
 * Adds a list of UploadFileData, empty at start, to the upload request.
 */
package com.zalbenex.ezguard_android.data_structions;

import java.util.ArrayList;

public class NewQuestionnarieUploadRequestWithFiles extends NewQuestionnarieUploadRequest
{
	public ArrayList<UploadFileData> files=new ArrayList<>();
}
