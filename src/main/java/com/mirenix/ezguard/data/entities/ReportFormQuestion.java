/*
 * Holds one question's answers and note. Only answers, note and questionId (written as "question")
 * reach the Gson output. The transient questionType and questionImageFile decide which uploads
 * ReportForm queues.
 */
package com.mirenix.ezguard.data.entities;

import com.google.gson.annotations.SerializedName;
import com.mirenix.ezguard.data.ReportFile;

import java.util.ArrayList;
import java.util.List;

public class ReportFormQuestion {
    public List<ReportFormAnswer> answers;
    public String note;
    @SerializedName("question")
    public Integer questionId;
    public transient String questionType;

    public transient ReportFile questionImageFile;

    public ReportFormQuestion(Integer questionId, String questionType) {
        this.answers = new ArrayList<>();
        this.questionId = questionId;
        this.questionType = questionType;
    }
}
