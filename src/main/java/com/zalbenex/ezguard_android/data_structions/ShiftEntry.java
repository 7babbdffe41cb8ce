/*
 * Has the same fields as ShiftDataEntry and is the element type of ShiftsData's results list.
 */
package com.zalbenex.ezguard_android.data_structions;

public class ShiftEntry {
    public int id;
    public String name;
    public String description;
    public int site;
    public String start;
    public String end;
}
