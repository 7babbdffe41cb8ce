/*
 * Pairs a file path with a URL extension string.
 */
package com.zalbenex.ezguard_android.data_structions;

public class UploadFileData {
    public String path;
    public String urlExtension;
}
