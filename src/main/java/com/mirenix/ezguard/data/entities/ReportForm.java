/*
 * Turns a filled-in form into an ordered list of queued requests, and later maps each queued entry
 * to a server path. getReportRequests queues the form's question and answer files and its images
 * and video. It then removes signature and image questions from the data and serializes what is
 * left to JSON. The JSON post (type 1) comes first, the media uploads follow, and a completion
 * call (type 2) ends the list. getLiveReportRequest turns each entry into a path; every type
 * except 1 reads the "id" string from responseObject. The transient fields hold the files, so Gson
 * leaves them out of the JSON and they travel only as separate uploads.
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

public class ReportForm extends BaseReport {
    /**
     * Private media type codes, kept apart from 1 (JSON post) and 2 (completion) so the switch in
     * getLiveReportRequest can pick a distinct path for each kind of file.
     */
    private static final int REQUEST_TYPE_QUESTION_IMAGE = 200;
    private static final int REQUEST_TYPE_ANSWER_IMAGE = 201;
    private static final int REQUEST_TYPE_ANSWER_IMAGE_SIGNATURE = 202;
    private static final int REQUEST_TYPE_FORM_IMAGE = 301;
    private static final int REQUEST_TYPE_FORM_VIDEO = 401;

    @SerializedName("additional_emails")
    public List<String> additionalEmails;
    @SerializedName("checkpoint_id")
    public String checkpointId;
    @SerializedName("form")
    public String formId;
    @SerializedName("reported_by")
    public String reportedBy;
    @SerializedName("data")
    public List<ReportFormQuestion> questions;
    @SerializedName("form_note")
    public String formNotes;

    public Location location;
    public Date timestamp;

    /**
     * Transient, so Gson skips these; each file that passes processFileForStorage becomes its own
     * upload entry.
     */
    public transient List<ReportFile> imageFiles;
    public transient ReportFile videoFile;

    /**
     * questions is left null here and must be assigned before getReportRequests, whose loop
     * iterates it.
     */
    public ReportForm() {
        additionalEmails = new ArrayList<>();
        reportedBy = "";
        imageFiles = new ArrayList<>();
    }

    @Override
    public int getReportType() {
        return BaseReport.REPORT_TYPE_FORM;
    }

    @Override
    public List<QueuedReportRequest> getReportRequests(Gson gson) {
        // Handle temporary files from questions and answers of form
        List<QueuedReportRequest> mediaQueuedFiles = new ArrayList<>();
        // Matching questions are removed only after the loop, because removing them during the
        // for-each over an ArrayList would throw ConcurrentModificationException.
        List<ReportFormQuestion> questionsToRemove = new ArrayList<>();

        for (ReportFormQuestion formQuestion : questions) {
            if (formQuestion.questionImageFile != null) {
                // Queue live question image
                if (formQuestion.questionImageFile.processFileForStorage()) {
                    QueuedReportRequest queuedReportRequest = new QueuedReportRequest(REQUEST_TYPE_QUESTION_IMAGE, formQuestion.questionImageFile.filePath);
                    // The question id rides in extraData so the upload path can name the question;
                    // questionId 12 gives extraData "12".
                    queuedReportRequest.extraData = formQuestion.questionId.toString();

                    mediaQueuedFiles.add(queuedReportRequest);
                }
            }

            // Only "signature" and "image" questions take this branch: their answer files are
            // queued and the question is dropped from the JSON. Other questions keep their answers
            // in the JSON, and their answerFiles are not queued.
            if (formQuestion.questionType.equals("signature")
                || formQuestion.questionType.equals("image")) {
                // Queue signature or image answer files
                for (ReportFormAnswer formAnswer : formQuestion.answers) {
                    for (ReportFile formAnswerFile : formAnswer.answerFiles) {
                        if (formAnswerFile.processFileForStorage()) {
                            // A "signature" question gives 202, which leads to the
                            // ".../signature/" path; an "image" question gives 201, which leads to
                            // ".../image/".
                            int requestType = formQuestion.questionType.equals("signature") ?
                                REQUEST_TYPE_ANSWER_IMAGE_SIGNATURE : REQUEST_TYPE_ANSWER_IMAGE;

                            QueuedReportRequest queuedReportRequest = new QueuedReportRequest(requestType, formAnswerFile.filePath);
                            queuedReportRequest.extraData = formQuestion.questionId.toString();

                            mediaQueuedFiles.add(queuedReportRequest);
                        }
                    }
                }

                // Remove image based question from report data sent to server
                // They will be handled in a different call
                questionsToRemove.add(formQuestion);
            }
        }

        // Form-level images are queued in list order with no extraData, since their path needs
        // only the report id.
        if (!imageFiles.isEmpty()) {
            for (ReportFile imageFile : imageFiles) {
                if (imageFile.processFileForStorage()) {
                    QueuedReportRequest queuedReportRequest = new QueuedReportRequest(REQUEST_TYPE_FORM_IMAGE, imageFile.filePath);
                    mediaQueuedFiles.add(queuedReportRequest);
                }
            }
        }

        if (videoFile != null) {
            if (videoFile.processFileForStorage()) {
                QueuedReportRequest queuedReportRequest = new QueuedReportRequest(REQUEST_TYPE_FORM_VIDEO, videoFile.filePath);
                mediaQueuedFiles.add(queuedReportRequest);
            }
        }

        // This must run before gson.toJson below, or the signature and image questions would
        // appear in the posted data. It also changes questions for good, so a second call finds
        // none of them and queues none of their answer files.
        for (ReportFormQuestion questionToRemove : questionsToRemove) {
            questions.remove(questionToRemove);
        }

        List<QueuedReportRequest> queuedReportRequests = new ArrayList<>();
        // The final order is: the JSON post; then, per question, the question image followed by
        // its answer files; then the form images; then the video; and the completion call last.
        queuedReportRequests.add(new QueuedReportRequest(1, gson.toJson(this)));
        queuedReportRequests.addAll(mediaQueuedFiles);
        queuedReportRequests.add(new QueuedReportRequest(2, null));

        return queuedReportRequests;
    }

    @Override
    public String getTypeForLog() {
        return "Form";
    }

    /**
     * Returns null when the type matches no case or when responseObject has no readable "id". For
     * example, type 201 with id "57" and extraData "12" gives
     * "/forms/57/upload/answer_file/12/image/".
     */
    public static LiveReportRequest getLiveReportRequest(QueuedReportRequest queuedReportRequest, JSONObject responseObject) {
        switch (queuedReportRequest.requestType) {
            case 1:
                // The JSON post needs no id, so responseObject is not read for this type.
                return new LiveReportRequest("/forms/", queuedReportRequest.requestData, LiveReportRequest.REQUEST_TYPE_JSON);

            case 2:
                try {
                    String getCompleteUrl = String.format("/report_completed/forms/%s/", responseObject.getString("id"));
                    return new LiveReportRequest(getCompleteUrl, null, LiveReportRequest.REQUEST_TYPE_JSON);
                } catch (JSONException e) {
                    // Cannot get response id
                    return null;
                }

            case REQUEST_TYPE_ANSWER_IMAGE:
                try {
                    String postUploadUrl = String.format("/forms/%s/upload/answer_file/%s/image/", responseObject.getString("id"), queuedReportRequest.extraData);
                    return new LiveReportRequest(postUploadUrl, queuedReportRequest.requestData, LiveReportRequest.REQUEST_TYPE_FILE_UPLOAD);
                } catch (JSONException e) {
                    // Cannot get response id
                    return null;
                }

            case REQUEST_TYPE_ANSWER_IMAGE_SIGNATURE:
                try {
                    String postUploadUrl = String.format("/forms/%s/upload/answer_file/%s/signature/", responseObject.getString("id"), queuedReportRequest.extraData);
                    return new LiveReportRequest(postUploadUrl, queuedReportRequest.requestData, LiveReportRequest.REQUEST_TYPE_FILE_UPLOAD);
                } catch (JSONException e) {
                    // Cannot get response id
                    return null;
                }

            case REQUEST_TYPE_QUESTION_IMAGE:
                try {
                    String postUploadUrl = String.format("/forms/%s/upload/question/%s/image/", responseObject.getString("id"), queuedReportRequest.extraData);
                    return new LiveReportRequest(postUploadUrl, queuedReportRequest.requestData, LiveReportRequest.REQUEST_TYPE_FILE_UPLOAD);
                } catch (JSONException e) {
                    // Cannot get response id
                    return null;
                }

            case REQUEST_TYPE_FORM_IMAGE:
            case REQUEST_TYPE_FORM_VIDEO:
                try {
                    // Type 401 maps to "video" and 301 to "image"; with id "57", the video path is
                    // "/forms/57/upload/video/".
                    String mediaType = queuedReportRequest.requestType == REQUEST_TYPE_FORM_VIDEO ? "video" : "image";
                    String postUploadUrl = String.format("/forms/%s/upload/%s/", responseObject.getString("id"), mediaType);
                    return new LiveReportRequest(postUploadUrl, queuedReportRequest.requestData, LiveReportRequest.REQUEST_TYPE_FILE_UPLOAD);
                } catch (JSONException e) {
                    // Cannot get response id
                    return null;
                }
        }

        return null;
    }
}
