/*
 * Holds an id and a list of active routes; the list starts as null.
 */
package com.zalbenex.ezguard_android.data_structions;

import java.util.ArrayList;

public class ScanToUpdate {
    public int id;
    public ArrayList<Routes> active_routes;
}
