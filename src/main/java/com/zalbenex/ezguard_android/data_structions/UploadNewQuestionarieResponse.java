/*
 * Holds a single integer submission_id field.
 */
package com.zalbenex.ezguard_android.data_structions;

public class UploadNewQuestionarieResponse {
    public int submission_id;
}
