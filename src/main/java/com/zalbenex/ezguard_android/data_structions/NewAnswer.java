/*
 * Pairs an answer id with its value string.
 */
package com.zalbenex.ezguard_android.data_structions;

public class NewAnswer
{
	public int id;
	public String value;
}
