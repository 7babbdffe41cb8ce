/*
 * Pairs an action string with the id of the question it references.
 */
package com.zalbenex.ezguard_android.data_structions;

public class AnserAction
{
	public String action;
	public int referenced_question;
}
