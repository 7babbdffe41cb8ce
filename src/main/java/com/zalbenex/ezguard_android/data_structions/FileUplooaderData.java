/*
 * Describes one file by type, two ids, path and file name.
 */
package com.zalbenex.ezguard_android.data_structions;

public class FileUplooaderData
{
	public String type = "";
	public int id;
	public int specialId;
	public String path = "";
	public String fileName;
}
