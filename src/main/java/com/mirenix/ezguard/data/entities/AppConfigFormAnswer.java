/*
 * Stores one answer option of a form question in Room, parsed from JSON by Gson. Each row links to
 * its question through questionId, and deleting that question row cascades to its answers; the
 * index on questionId serves that foreign key.
 */
package com.mirenix.ezguard.data.entities;

import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

@Entity(tableName = "app_config_form_answers",
        foreignKeys = @ForeignKey(entity = AppConfigFormQuestion.class,
                parentColumns = "id",
                childColumns = "questionId",
                onDelete = ForeignKey.CASCADE),
        indices = {@Index("questionId")})
public class AppConfigFormAnswer {
    @PrimaryKey
    public Integer id;
    public Integer questionId;
    // Not a constructor parameter, so Room sets this public field directly after building the
    // object.
    public Integer indexPos;
    public String title;

    // Kept as the raw string from the jump_to key; nothing here parses or resolves it.
    @SerializedName("jump_to")
    public String jumpToQuestion;
    @SerializedName("note_required")
    public Boolean noteRequired;
    @SerializedName("image_required")
    public Boolean imagedRequired;

    public AppConfigFormAnswer(Integer id, Integer questionId, String title, String jumpToQuestion, Boolean noteRequired, Boolean imagedRequired) {
        this.id = id;
        this.questionId = questionId;
        this.title = title;
        this.jumpToQuestion = jumpToQuestion;
        this.noteRequired = noteRequired;
        this.imagedRequired = imagedRequired;
    }
}
