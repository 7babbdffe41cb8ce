/*
 * Holds a site's feature switches. The Boolean flags start null, while enable_wifi defaults to
 * true and mylocation_enabled defaults to false.
 */
package com.zalbenex.ezguard_android.data_structions;

public class SiteFunctions {
    public int id;
    public int site;
    public Boolean questionnaire_enabled;
    public Boolean incident_report_enabled;
    public Boolean attendance_report_enabled;
    public Boolean panic_enabled;
    public Boolean send_location_info;
    public boolean enable_wifi = true;
    public boolean mylocation_enabled = false;
}
