/*
 * Adds a float accuracy and a speed point list to LocationInfo.
 */
package com.zalbenex.ezguard_android.data_structions;

import java.util.ArrayList;

public class ExtendedLocationInfo extends LocationInfo
{

	public float accuracy;
	public ArrayList<SpeedPoint> speed_points = new ArrayList<>();


}
