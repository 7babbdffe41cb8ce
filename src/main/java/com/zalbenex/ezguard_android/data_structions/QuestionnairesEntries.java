/*
 * Holds one question with its answer type, mandatory and multiple-answer flags, an order value and
 * its possible answers. The Boolean flags are null until they are set.
 */
package com.zalbenex.ezguard_android.data_structions;

import java.util.ArrayList;

public class QuestionnairesEntries {
    public int id;
    public String title;
    public AnswerType answer_type;
    public Boolean mandatory;
    public Boolean multiple_answers;
    public int order;
    public ArrayList<QuestionnaireAnswer>answers = new ArrayList<>();
}
