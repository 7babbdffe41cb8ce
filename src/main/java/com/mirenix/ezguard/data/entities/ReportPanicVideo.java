/*
 * Queues a single panic video upload keyed by session id, with no JSON post and no completion
 * call. The list is empty when videoFile is null or processFileForStorage returns false.
 * getLiveReportRequest builds the path from extraData alone, for any request type, without reading
 * responseObject.
 */
package com.mirenix.ezguard.data.entities;

import com.google.gson.Gson;
import com.mirenix.ezguard.data.ReportFile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ReportPanicVideo extends BaseReport {
    public transient ReportFile videoFile;
    /**
     * Transient, so this reaches the server only through the request's extraData.
     */
    public transient String sessionId;

    public ReportPanicVideo(ReportFile videoFile, String sessionId) {
        this.videoFile = videoFile;
        this.sessionId = sessionId;
    }

    @Override
    public int getReportType() {
        return BaseReport.REPORT_TYPE_PANIC_VIDEO;
    }

    @Override
    public List<QueuedReportRequest> getReportRequests(Gson gson) {
        List<QueuedReportRequest> queuedReportRequests = new ArrayList<>();
        if (videoFile != null) {
            if (videoFile.processFileForStorage()) {
                QueuedReportRequest request = new QueuedReportRequest(4, videoFile.filePath);
                // The session id goes in extraData because the upload path is built from it.
                request.extraData = sessionId;
                queuedReportRequests.add(request);
            }
        }

        return queuedReportRequests;
    }

    @Override
    public String getTypeForLog() {
        return "Panic Video";
    }

    public static LiveReportRequest getLiveReportRequest(QueuedReportRequest queuedReportRequest, JSONObject responseObject) {
        String postUploadUrl = String.format("/upload/continuous/panic/%s/video", queuedReportRequest.extraData);
        return new LiveReportRequest(postUploadUrl, queuedReportRequest.requestData, LiveReportRequest.REQUEST_TYPE_FILE_UPLOAD);
    }
}
