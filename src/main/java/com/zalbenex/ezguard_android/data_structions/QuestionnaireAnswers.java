/*
 * Questionnaire submission with phone, infrastructure, location, timestamp and answers; only the
 * answer list is created up front, the object fields start null.
 */
package com.zalbenex.ezguard_android.data_structions;

import java.util.ArrayList;

public class QuestionnaireAnswers
{
	public int questionnaire_id;
	public PhoneData phone;
	public PhoneInfrastructure  infrastructure;
	public long timestamp;
	public ArrayList<QuestionnaireAnswerForServer> questionnaire_answers=new ArrayList<>();
	public LocationInfo location;
}
