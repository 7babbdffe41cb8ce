/*
 * Sends a location report as two requests. The first is a JSON post (type 1) of the timestamp,
 * location, progress_state and session_id. The second is a completion call (type 2) whose path
 * uses the "id" string read from responseObject. No files are involved. getLiveReportRequest
 * returns null for any other type, or when the id cannot be read.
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

public class ReportMyLocation extends BaseReport {
    public Location location;
    public Date timestamp;
    @SerializedName("progress_state")
    public String progressState;
    @SerializedName("session_id")
    public String sessionId;

    /**
     * Every serialized field is set here, so the object is complete once constructed.
     */
    public ReportMyLocation(Date timestamp, String progressState, String sessionId, Location location) {
        this.timestamp = timestamp;
        this.progressState = progressState;
        this.sessionId = sessionId;
        this.location = location;
    }

    @Override
    public int getReportType() {
        return BaseReport.REPORT_TYPE_MY_LOCATION;
    }

    @Override
    public List<QueuedReportRequest> getReportRequests(Gson gson) {
        List<QueuedReportRequest> queuedReportRequests = new ArrayList<>();
        // Gson writes progressState and sessionId under their serialized names, "progress_state"
        // and "session_id".
        queuedReportRequests.add(new QueuedReportRequest(1, gson.toJson(this)));
        queuedReportRequests.add(new QueuedReportRequest(2, null));

        return queuedReportRequests;
    }

    @Override
    public String getTypeForLog() {
        return "My Location";
    }

    public static LiveReportRequest getLiveReportRequest(QueuedReportRequest queuedReportRequest, JSONObject responseObject) {
        switch (queuedReportRequest.requestType) {
            case 1:
                // The JSON post needs no id, so responseObject is not read here.
                return new LiveReportRequest("/location/", queuedReportRequest.requestData, LiveReportRequest.REQUEST_TYPE_JSON);

            case 2:
                try {
                    // With id "5" this gives "/report_completed/location/5/".
                    String getCompleteUrl = String.format("/report_completed/location/%s/", responseObject.getString("id"));
                    return new LiveReportRequest(getCompleteUrl, null, LiveReportRequest.REQUEST_TYPE_JSON);
                } catch (JSONException e) {
                    // Cannot get response id
                    return null;
                }
        }

        return null;
    }
}
