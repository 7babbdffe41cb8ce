/*
 * Stores one question of a form in Room, parsed from JSON by Gson, and carries a list of answer
 * options that Room does not persist. Each row belongs to a form through formId. Deleting the form
 * cascades to its questions and, through AppConfigFormAnswer's own foreign key, on to their
 * answers.
 */
package com.mirenix.ezguard.data.entities;

import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Ignore;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Entity(tableName = "app_config_form_questions",
        foreignKeys = @ForeignKey(entity = AppConfigForm.class,
                parentColumns = "id",
                childColumns = "formId",
                onDelete = ForeignKey.CASCADE),
        indices = {@Index("formId")})
public class AppConfigFormQuestion {
    @PrimaryKey
    public Integer id;
    public Integer formId;
    // Outside the constructor, so Room fills it through the public field.
    public Integer indexPos;
    public String title;
    public String remarks;
    public String type;
    public Boolean required;
    @SerializedName("image_required")
    public Boolean imageRequired;
    @SerializedName("note_required")
    public Boolean noteRequired;
    // Boxed like the other fields, so a key missing from the JSON leaves null rather than 0.
    @SerializedName("min_value")
    public Integer minValue;
    @SerializedName("max_value")
    public Integer maxValue;

    // Not a column; Room leaves it null, and stored answers come back through
    // AppConfigFormQuestionWithAnswers.
    @Ignore
    public List<AppConfigFormAnswer> answers;

    public AppConfigFormQuestion(Integer id, Integer formId, String title, String remarks, String type, Boolean required, Boolean imageRequired, Boolean noteRequired, Integer minValue, Integer maxValue) {
        this.id = id;
        this.formId = formId;
        this.title = title;
        this.remarks = remarks;
        this.type = type;
        this.required = required;
        this.imageRequired = imageRequired;
        this.noteRequired = noteRequired;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }
}
