/*
 * Holds one questionnaire submission as public fields: the questionnaire id, phone, infrastructure
 * and location details, a timestamp, the answer list and an array of file names that starts empty.
 */
package com.zalbenex.ezguard_android.data_structions;

import java.util.ArrayList;

public class QuestionnaireAnswersWithFiles {
    public int questionnaire_id;
    public PhoneData phone;
    public PhoneInfrastructure infrastructure;
    public LocationInfo location;
    public long timestamp;
    public ArrayList<QuestionnaireAnswerForServer> questionnaire_answers = new ArrayList<>();
    public String[] files = {};
}
