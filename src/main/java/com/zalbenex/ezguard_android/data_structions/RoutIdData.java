/*
 * Holds a single route number; the constructor does nothing beyond calling Object's.
 */
package com.zalbenex.ezguard_android.data_structions;

public class RoutIdData {
	public int route;
	
	public RoutIdData() {
		super();
	}
}
