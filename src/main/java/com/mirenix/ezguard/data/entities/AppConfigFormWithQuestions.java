/*
 * Room result that loads a form with its question rows by formId, each one wrapped with its
 * answers through the nested relation.
 */
package com.mirenix.ezguard.data.entities;

import androidx.room.Embedded;
import androidx.room.Relation;

import java.util.List;

public class AppConfigFormWithQuestions {

    @Embedded
    public AppConfigForm form;

    @Relation(entity = AppConfigFormQuestion.class, parentColumn = "id", entityColumn = "formId")
    public List<AppConfigFormQuestionWithAnswers> _questions;

}
