/*
 * Turns an incident report into an ordered list of requests and maps each entry to a server path.
 * getReportRequests puts the JSON post (type 1) first, followed by images (3), the video (4) and
 * the signature (100), and ends with the completion call (2). A file is queued only when
 * processFileForStorage returns true. getLiveReportRequest builds each path and reads the "id"
 * string from responseObject for every type except 1.
 */
package com.mirenix.ezguard.data.entities;

import android.location.Location;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.mirenix.ezguard.data.ReportFile;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportIncident extends BaseReport {
    /**
     * The signature gets its own code, separate from 3 (image) and 4 (video), so it can go to its
     * own upload path.
     */
    private static final int REQUEST_TYPE_IMAGE_SIGNATURE = 100;

    public String description;
    @SerializedName("incident_type")
    public Integer incidentType;
    @SerializedName("incident_sub_type")
    public Integer incidentSubType;
    @SerializedName("incident_location")
    public Integer incidentLocation;
    @SerializedName("incident_priority")
    public Integer incidentPriority;
    @SerializedName("action_taken")
    public String actionTaken;
    public Location location;
    /**
     * Written to the JSON as "reported_by".
     */
    @SerializedName("reported_by")
    public String sentBy;
    public Date timestamp;

    /**
     * Transient, so these are left out of the JSON and are sent only as file uploads.
     */
    public transient List<ReportFile> imageFiles;
    public transient ReportFile videoFile;
    public transient ReportFile signatureFile;

    /**
     * Only imageFiles is initialised; videoFile and signatureFile may stay null, and
     * getReportRequests skips them when they are.
     */
    public ReportIncident () {
        imageFiles = new ArrayList<>();
    }

    @Override
    public int getReportType() {
        return BaseReport.REPORT_TYPE_INCIDENT;
    }

    @Override
    public List<QueuedReportRequest> getReportRequests(Gson gson) {
        List<QueuedReportRequest> queuedReportRequests = new ArrayList<>();
        // Serialization comes first here because nothing is removed from the report before it.
        queuedReportRequests.add(new QueuedReportRequest(1, gson.toJson(this)));

        if (!imageFiles.isEmpty()) {
            for (ReportFile imageFile : imageFiles) {
                if (imageFile.processFileForStorage()) {
                    // Images use code 3 and carry no extraData, since their path needs only the
                    // report id.
                    QueuedReportRequest queuedReportRequest = new QueuedReportRequest(3, imageFile.filePath);
                    queuedReportRequests.add(queuedReportRequest);
                }
            }
        }

        if (videoFile != null) {
            if (videoFile.processFileForStorage()) {
                QueuedReportRequest queuedReportRequest = new QueuedReportRequest(4, videoFile.filePath);
                queuedReportRequests.add(queuedReportRequest);
            }
        }

        if (signatureFile != null) {
            if (signatureFile.processFileForStorage()) {
                QueuedReportRequest queuedReportRequest = new QueuedReportRequest(REQUEST_TYPE_IMAGE_SIGNATURE, signatureFile.filePath);
                queuedReportRequests.add(queuedReportRequest);
            }
        }

        // The completion call is added after every upload, so it is the last entry.
        queuedReportRequests.add(new QueuedReportRequest(2, null));

        return queuedReportRequests;
    }

    @Override
    public String getTypeForLog() {
        return "Incident";
    }

    /**
     * Returns null for any type other than 1, 2, 3, 4 and 100, or when responseObject has no
     * readable "id".
     */
    public static LiveReportRequest getLiveReportRequest(QueuedReportRequest queuedReportRequest, JSONObject responseObject) {
        switch (queuedReportRequest.requestType) {
            case 1:
                return new LiveReportRequest("/incident_report/", queuedReportRequest.requestData, LiveReportRequest.REQUEST_TYPE_JSON);

            case 2:
                try {
                    String getCompleteUrl = String.format("/report_completed/incident/%s/", responseObject.getString("id"));
                    return new LiveReportRequest(getCompleteUrl, null, LiveReportRequest.REQUEST_TYPE_JSON);
                } catch (JSONException e) {
                    return null;
                    // Cannot get response id
                }

            case 3:
            case 4:
                try {
                    // Type 3 with id "88" gives "/upload/incident/88/image/"; type 4 gives
                    // ".../video/".
                    String mediaFileType = queuedReportRequest.requestType == 4 ? "video" : "image";
                    String postUploadUrl = String.format("/upload/incident/%s/%s/", responseObject.getString("id"), mediaFileType);
                    return new LiveReportRequest(postUploadUrl, queuedReportRequest.requestData, LiveReportRequest.REQUEST_TYPE_FILE_UPLOAD);
                } catch (JSONException e) {
                    // Cannot get response id
                    return null;
                }

            case REQUEST_TYPE_IMAGE_SIGNATURE:
                try {
                    // With id "88" this gives "/upload/incident/88/image/signature".
                    String postUploadUrl = String.format("/upload/incident/%s/image/signature", responseObject.getString("id"));
                    return new LiveReportRequest(postUploadUrl, queuedReportRequest.requestData, LiveReportRequest.REQUEST_TYPE_FILE_UPLOAD);
                } catch (JSONException e) {
                    // Cannot get response id
                    return null;
                }
        }

        return null;
    }
}
