/*
 * Builds an XML checkpoint report and posts it as one multipart request to the checkpoint
 * endpoint, along with any files the checkpoints point to. The report holds the phone time,
 * identifiers, app and device details, and one element per checkpoint map. The constructor only
 * stores its arguments and run does all the work. The XML goes under the key data.xml, and each
 * attached file goes under its own file name in the same params map.
 */
package com.zalbenex.ezguard_android.network;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SendCheckpointInfo extends NetworkRequestRunnable {

    private String deviceID;
    private String imsi;
    private List<HashMap<String, String>> checkPoints;
    public static final String INFO_REUQEST = "unsecured/CheckpointReport.aspx";
    public static boolean isDeltaUpdated = false;
    /**
     * Static and shared by every instance; SendReportInfo also reads this field, so one value
     * feeds the deltaFromLastServerComm attribute of both reports.
     */
    public static long deltaFromServer = 0;
    private String gcmID;
    private String appVersion;
    private String osVersion;
    private String phoneModel;

    public SendCheckpointInfo(String baseServerIP, PollEventsListener listner, List<HashMap<String, String>> checkpoints, String deviceID, String imsi, String gcmID, String phoneModel, String osVersion, String appVersion) {
        super(listner, null, null, baseServerIP, true, false);
        this.checkPoints = checkpoints;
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
            xml = "<checkpointReport>";
            // Phone time is sent in whole seconds (millis / 1000), and isFirst is "1" only when
            // the checkpoint list is null or empty.
            xml += "<time currentPhoneTime=" + "\""
                    + (System.currentTimeMillis() / 1000) + "\""
                    + " deltaFromLastServerComm=" + "\"" + deltaFromServer + "\""
                    + " isFirst=" + "\"" + (checkPoints!=null && checkPoints.size()>0?"0":"1") + "\" />";
            xml += "<phone IMEI=" + "\"" + deviceID + "\""
                    + " IMSI=" + "\"" + imsi + "\""
                    + " PUSH_ID=" + "\"" + gcmID + "\""
                    + " />";
            xml += "<infrastructure AppVersion=" + "\"" + appVersion + "\""
                    + " OSVersion=" + "\"" + osVersion + "\""
                    + " PhoneModel=" + "\"" + phoneModel + "\" />";
            HashMap<String, Object> params = new HashMap<String, Object>();
            if (checkPoints!=null && checkPoints.size()>0) {
                List<File> files = new ArrayList<File>();
                int count = 0;
                for (HashMap<String, String> checkPoint : checkPoints) {
                    // The previous checkpoint is closed only when the next one opens, so the last
                    // one stays open to receive the file list and is closed after the loop.
                    if (count++ > 0) xml += " </checkpoint>";
                    xml += "<checkpoint ";
                    for (String filedName : checkPoint.keySet()) {
                        // Keys starting with "file" hold paths. An existing file is queued for the
                        // list and stored in params under its bare name, so two files with the
                        // same name share one params entry while both stay listed. A missing file
                        // is dropped silently.
                        if(filedName.startsWith("file")){
                            File file = new File(checkPoint.get(filedName));
                            if(file.exists()){
                                files.add(file);
                                params.put(file.getName(), file);
                            }
                        }else {
                            // Other keys become attributes with HTML-escaped values, in HashMap
                            // key order, which is unspecified.
                            xml += " " + filedName + "=\"" + TextUtils.htmlEncode(String.valueOf(checkPoint.get(filedName))) + "\"";
                        }
                    }
                    xml += " >";
                }

                int index = 0;
                if (files.size() > 0) {
                    // Files from all checkpoints are listed inside the last checkpoint, indexed
                    // from 0 in the order found; three files give indexes 0, 1 and 2 under one
                    // filelist.
                    xml += "<filelist>";
                    for (File file : files) {
                        xml += "<file name=" + "\"" + file.getName() + "\""
                                + " filetype=" + "\"inspection\""
                                + " index=" + "\"" + index + "\"" + " />";
                        index++;
                    }
                    xml += "</filelist>";
                }

                xml += " </checkpoint>";
            }

            xml += "</checkpointReport>";

            Log.i("Send checkPoint: ", xml);
            params.put("data.xml", xml);
            makeNetworkMultipartRequest(INFO_REUQEST, params);
        } catch (Throwable t) {
            Log.e("CAInfoRequest", "Error sending request", t);
        }
    }

}
