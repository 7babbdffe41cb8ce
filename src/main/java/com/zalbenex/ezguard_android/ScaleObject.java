/*
 * Holds x and y scale factors, both 1.0 by default.
 */
package com.zalbenex.ezguard_android;

public class ScaleObject {

	   public float x = 1.0f;

	    public float y = 1.0f;
	
	public ScaleObject()
	{
		
	}
}
