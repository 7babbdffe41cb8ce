/*
 * Builds an XML accident report from a list of report maps and posts it with any referenced files
 * as one multipart request to the accident endpoint. It follows the same layout as the checkpoint
 * report: a time element, a phone element, an infrastructure element, then one report element per
 * map. The XML goes under data.xml and each existing file goes under its own name. The constructor
 * only stores values; run does the work and logs any Throwable instead of propagating it.
 */
package com.zalbenex.ezguard_android.network;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SendReportInfo extends NetworkRequestRunnable {

    private String deviceID;
    private String imsi;
    private List<HashMap<String, String>> reports;
    public static final String INFO_REUQEST = "unsecured/AccidentReport.aspx";
    public static boolean isDeltaUpdated = false;
    /**
     * This class never reads its own copy; the time element uses
     * SendCheckpointInfo.deltaFromServer instead.
     */
    public static long deltaFromServer = 0;
    private String gcmID;
    private String appVersion;
    private String osVersion;
    private String phoneModel;

    public SendReportInfo(String baseServerIP, PollEventsListener listner, List<HashMap<String, String>> reports, String deviceID, String imsi, String gcmID, String phoneModel, String osVersion, String appVersion) {
        super(listner, null, null, baseServerIP, true, false);
        this.reports = reports;
        this.deviceID = deviceID;
        this.imsi = imsi;
        this.gcmID = gcmID;
        this.appVersion = appVersion;
        this.osVersion = osVersion;
        this.phoneModel = phoneModel;
    }

    @Override
    public void run() {
        String xml;
        try {
            xml = "<accidentReport>";
            // Phone time is in whole seconds, and isFirst is "1" only when the report list is null
            // or empty.
            xml += "<time currentPhoneTime=" + "\""
                    + (System.currentTimeMillis() / 1000) + "\""
                    + " deltaFromLastServerComm=" + "\"" + SendCheckpointInfo.deltaFromServer + "\""
                    + " isFirst=" + "\"" + (reports != null && reports.size() > 0 ? "0" : "1") + "\" />";
            xml += "<phone IMEI=" + "\"" + deviceID + "\""
                    + " IMSI=" + "\"" + imsi + "\""
                    + " PUSH_ID=" + "\"" + gcmID + "\""
                    + " />";
            xml += "<infrastructure AppVersion=" + "\"" + appVersion + "\""
                    + " OSVersion=" + "\"" + osVersion + "\""
                    + " PhoneModel=" + "\"" + phoneModel + "\" />";
            HashMap<String, Object> params = new HashMap<String, Object>();
            if (reports != null && reports.size() > 0) {
                List<File> files = new ArrayList<File>();
                // The flag closes the previous report before opening the next, which leaves the
                // last report open so the file list can be placed inside it.
                boolean firstReport = true;
                for (HashMap<String, String> report : reports) {
                    if (!firstReport) {
                        xml += " </report>";
                    }
                    firstReport = false;
                    xml += "<report ";
                    for (String filedName : report.keySet()) {
                        // Keys starting with "file" hold paths. Existing files are queued and
                        // stored in params by bare name, so duplicate names collapse to one params
                        // entry but are still listed twice. Missing files are skipped without
                        // notice.
                        if(filedName.startsWith("file")){
                            File file = new File(report.get(filedName));
                            if(file.exists()){
                                files.add(file);
                                params.put(file.getName(), file);
                            }
                        }else {
                            // Every other key becomes an HTML-escaped attribute, in unspecified
                            // HashMap key order.
                            xml += " " + filedName + "=\"" + TextUtils.htmlEncode(String.valueOf(report.get(filedName))) + "\"";
                        }
                    }
                    xml += " >";
                }

                int index = 0;
                if (files.size() > 0) {
                    // All files from every report land in the last report's filelist. For example,
                    // one file in the first report and one in the second give indexes 0 and 1,
                    // both inside the second report.
                    xml += "<filelist>";
                    for (File file : files) {
                        xml += "<file name=" + "\"" + file.getName() + "\""
                                + " filetype=" + "\"inspection\""
                                + " index=" + "\"" + index + "\"" + " />";
                        index++;
                    }
                    xml += "</filelist>";
                }
                xml += " </report>";
            }

            xml += "</accidentReport>";

            Log.i("Send accidentReport: ", xml);
            params.put("data.xml", xml);
            makeNetworkMultipartRequest(INFO_REUQEST, params);
        } catch (Throwable t) {
            Log.e("CAInfoRequest", "Error sending request", t);
        }
    }

}
