/*
 * Room result that pairs one stored question with every answer row whose questionId matches its
 * id.
 */
package com.mirenix.ezguard.data.entities;

import androidx.room.Embedded;
import androidx.room.Relation;

import java.util.List;

public class AppConfigFormQuestionWithAnswers {

    @Embedded
    public AppConfigFormQuestion question;

    @Relation(entity = AppConfigFormAnswer.class, parentColumn = "id", entityColumn = "questionId")
    public List<AppConfigFormAnswer> _answers;

}
