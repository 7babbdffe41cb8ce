/*
 * Holds one answer to a form question. Gson writes answerId as "answer", stringValue as "value"
 * and notes under its own name. The transient answerFiles stay out of the JSON; ReportForm queues
 * them separately.
 */
package com.mirenix.ezguard.data.entities;

import com.google.gson.annotations.SerializedName;
import com.mirenix.ezguard.data.ReportFile;

import java.util.List;

public class ReportFormAnswer {
    public String notes;
    @SerializedName("answer")
    public Integer answerId;
    @SerializedName("value")
    public String stringValue;

    public transient List<ReportFile> answerFiles;

    public ReportFormAnswer(Integer answerId, String stringValue, List<ReportFile> answerFiles, String notes) {
        this.answerId = answerId;
        this.stringValue = stringValue;
        this.answerFiles = answerFiles;
        this.notes = notes;
    }
}
