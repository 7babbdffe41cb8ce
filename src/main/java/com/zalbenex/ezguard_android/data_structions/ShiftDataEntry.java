/*
 * Holds one shift's id, name, description and site number, with its start and end values as
 * strings.
 */
package com.zalbenex.ezguard_android.data_structions;

public class ShiftDataEntry {
	public int id;
	public String name;
	public String description;
	public int site;
	public String start;
	public String end;
	
	public ShiftDataEntry() {
		super();
	}
}
