/*
 * Holds count, next and previous fields together with a list of shift entries.
 */
package com.zalbenex.ezguard_android.data_structions;

import java.util.ArrayList;

public class ShiftsData {
    public int count;
    public String next;
    public String previous;
    public ArrayList<ShiftEntry> results = new ArrayList<>();
}
