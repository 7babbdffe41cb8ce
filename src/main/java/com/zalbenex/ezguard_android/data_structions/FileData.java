/*
 * Names a file together with its type and index.
 */
package com.zalbenex.ezguard_android.data_structions;

public class FileData
{
	public String name;
	public String type;
	public int index;
}
