/*
 * Holds an incident report as public fields: the device, IMSI and cell identifiers, a description,
 * coordinates, an online flag, and lists of image and sound strings with separate count fields.
 */
package com.zalbenex.ezguard_android.data_structions;

import java.util.ArrayList;

public class ReportData {
    public long timestamp;
    public String cellid;
    public String deviceId;
    public String imsi;
    public String description;
    public double longitude;
    public double latitude;
    public Boolean isOnline;
    public int audiofileCount;
    public int imageFileCount;
    public ArrayList<String> images = new ArrayList<String>();
    public ArrayList<String> sounds = new ArrayList<String>();
}
