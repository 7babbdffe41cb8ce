/*
 * One checkpoint scan: barcode, cell id, online flag, attached FileData list and timestamp.
 */
package com.zalbenex.ezguard_android.data_structions;

import java.util.ArrayList;

public class CheckPointData
{
	public String barcode;
	public String cell_id;
	public Boolean is_online;
	public ArrayList<FileData> files = new ArrayList<>();
	public long timestamp;
}
