/*
 * Holds video limits with defaults of quality 2, max_size 1000000 and max_length 5.
 */
package com.zalbenex.ezguard_android.data_structions;

public class VideoSettings {
    public int quality = 2;
    public long max_size = 1000000;
    public int max_length = 5;
}
