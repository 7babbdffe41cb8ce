/*
 * Sends a panic alert as a JSON post (type 1) followed by a completion call (type 2) that uses the
 * "id" from responseObject. getReportRequests produces only these two types. getLiveReportRequest
 * also maps type 4 to the continuous panic video path, the same path ReportPanicVideo builds. Any
 * other type, or a missing id, gives null.
 */
package com.mirenix.ezguard.data.entities;

import android.location.Location;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportPanic extends BaseReport {
    public Location location;
    public Date timestamp;
    /**
     * Written to the JSON as "session_id"; the same session id keys the video upload path.
     */
    @SerializedName("session_id")
    public String sessionId;

    public ReportPanic(Date timestamp, Location location, String sessionId) {
        this.timestamp = timestamp;
        this.location = location;
        this.sessionId = sessionId;
    }

    @Override
    public int getReportType() {
        return BaseReport.REPORT_TYPE_PANIC;
    }

    @Override
    public List<QueuedReportRequest> getReportRequests(Gson gson) {
        List<QueuedReportRequest> queuedReportRequests = new ArrayList<>();
        queuedReportRequests.add(new QueuedReportRequest(1, gson.toJson(this)));
        queuedReportRequests.add(new QueuedReportRequest(2, null));

        return queuedReportRequests;
    }

    @Override
    public String getTypeForLog() {
        return "Panic";
    }

    public static LiveReportRequest getLiveReportRequest(QueuedReportRequest queuedReportRequest, JSONObject responseObject) {
        switch (queuedReportRequest.requestType) {
            case 1:
                return new LiveReportRequest("/panic/", queuedReportRequest.requestData, LiveReportRequest.REQUEST_TYPE_JSON);

            case 2:
                try {
                    // With id "9" this gives "/report_completed/panic/9/".
                    String getCompleteUrl = String.format("/report_completed/panic/%s/", responseObject.getString("id"));
                    return new LiveReportRequest(getCompleteUrl, null, LiveReportRequest.REQUEST_TYPE_JSON);
                } catch (JSONException e) {
                    // Cannot get response id
                    return null;
                }

            // Type 4 takes the session id from extraData instead of the response, so it needs no
            // earlier post; extraData "s1" gives "/upload/continuous/panic/s1/video".
            case 4:
                String postUploadUrl = String.format("/upload/continuous/panic/%s/video", queuedReportRequest.extraData);
                return new LiveReportRequest(postUploadUrl, queuedReportRequest.requestData, LiveReportRequest.REQUEST_TYPE_FILE_UPLOAD);
        }

        return null;
    }
}
