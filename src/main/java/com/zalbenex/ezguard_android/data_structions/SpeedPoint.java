/*
 * Holds one location sample: speed, accuracy, coordinates and timestamp, each starting at zero.
 */
package com.zalbenex.ezguard_android.data_structions;

public class SpeedPoint {
    public float speed = 0;
    public double accuracy = 0;
    public double latitude = 0;
    public double longitude = 0;
    public long timestamp = 0;
}
