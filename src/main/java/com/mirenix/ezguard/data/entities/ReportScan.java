/*
 * Sends a checkpoint scan. The JSON post (type 1) carries the barcode, location, route, timestamp
 * and person_name. Up to two media uploads follow, front before back, and a completion call (type
 * 2) comes last. Each media file is typed 3 or 4 by its file extension. getLiveReportRequest reads
 * the "id" string from responseObject for every type except 1, and returns null when the id is
 * missing or the type is unknown.
 */
package com.mirenix.ezguard.data.entities;

import android.location.Location;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.mirenix.ezguard.data.ReportFile;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportScan extends BaseReport {
    public String barcode;
    public Location location;
    /**
     * Filled from the constructor's routeId and written to the JSON as "route".
     */
    public Integer route;
    public Date timestamp;
    @SerializedName("person_name")
    public String personName;

    /**
     * Transient, so these stay out of the JSON; either may be null and is then skipped.
     */
    public transient ReportFile frontMedia;
    public transient ReportFile backMedia;

    public ReportScan(Date timestamp, Integer routeId, String barcode, String personName, Location location,
                      ReportFile frontMedia, ReportFile backMedia) {
        this.timestamp = timestamp;
        this.route = routeId;
        this.barcode = barcode;
        this.personName = personName;
        this.location = location;
        this.frontMedia = frontMedia;
        this.backMedia = backMedia;
    }

    @Override
    public int getReportType() {
        return BaseReport.REPORT_TYPE_SCAN;
    }

    @Override
    public List<QueuedReportRequest> getReportRequests(Gson gson) {
        List<QueuedReportRequest> queuedReportRequests = new ArrayList<>();
        queuedReportRequests.add(new QueuedReportRequest(1, gson.toJson(this)));

        // Media with a "jpg" extension is sent as an image, anything else as a video
        if (frontMedia != null) {
            if (frontMedia.processFileForStorage()) {
                // The comparison is exact and case-sensitive: "photo.jpg" gives 3, while
                // "photo.JPG", "photo.jpeg" or a file with no extension (an empty extension) give
                // 4.
                Integer requestType = FilenameUtils.getExtension(frontMedia.filePath).equals("jpg") ?
                    3 : 4;
                queuedReportRequests.add(new QueuedReportRequest(requestType, frontMedia.filePath));
            }
        }

        if (backMedia != null) {
            if (backMedia.processFileForStorage()) {
                Integer requestType = FilenameUtils.getExtension(backMedia.filePath).equals("jpg") ?
                    3 : 4;
                queuedReportRequests.add(new QueuedReportRequest(requestType, backMedia.filePath));
            }
        }

        // The completion call is appended after both uploads.
        queuedReportRequests.add(new QueuedReportRequest(2, null));

        return queuedReportRequests;
    }

    @Override
    public String getTypeForLog() {
        return "Scan";
    }

    /**
     * toJson runs only inside getReportRequests, so changes made through these setters before that
     * call appear in the posted JSON.
     */
    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public static LiveReportRequest getLiveReportRequest(QueuedReportRequest queuedReportRequest, JSONObject responseObject) {
        switch (queuedReportRequest.requestType) {
            case 1:
                return new LiveReportRequest("/scan/", queuedReportRequest.requestData, LiveReportRequest.REQUEST_TYPE_JSON);

            case 2:
                try {
                    String getCompleteUrl = String.format("/report_completed/scan/%s/", responseObject.getString("id"));
                    return new LiveReportRequest(getCompleteUrl, null, LiveReportRequest.REQUEST_TYPE_JSON);
                } catch (JSONException e) {
                    // Cannot get response id
                    return null;
                }

            case 3:
            case 4:
                try {
                    String mediaFileType = queuedReportRequest.requestType == 4 ? "video" : "image";
                    // Type 4 with id "31" gives "/upload/scan/31/video/"; type 3 gives
                    // ".../image/".
                    String postUploadUrl = String.format("/upload/scan/%s/%s/", responseObject.getString("id"), mediaFileType);
                    return new LiveReportRequest(postUploadUrl, queuedReportRequest.requestData, LiveReportRequest.REQUEST_TYPE_FILE_UPLOAD);
                } catch (JSONException e) {
                    // Cannot get response id
                    return null;
                }
        }

        return null;
    }
}
