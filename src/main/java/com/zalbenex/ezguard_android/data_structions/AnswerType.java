/*
 * Holds an answer type's numeric id and its name.
 */
package com.zalbenex.ezguard_android.data_structions;

public class AnswerType
{
	public int id;
	public String name;
}
