/*
 * Holds a route's numeric id and its name.
 */
package com.zalbenex.ezguard_android.data_structions;

public class Routes {
    public int id;
    public String name;
}
