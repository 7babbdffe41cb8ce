/*
 * Holds an id and a list of Routes that starts empty rather than null.
 */
package com.zalbenex.ezguard_android.data_structions;

import java.util.ArrayList;

public class ChecPointResponse
{
	public int id;
	public ArrayList<Routes> active_routes = new ArrayList<>();
}
