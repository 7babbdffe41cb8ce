/*
 * Incident report settings: voice and free-text toggles, picture count, title and questions; the
 * Boolean fields and the list start null.
 */
package com.zalbenex.ezguard_android.data_structions;

import java.util.ArrayList;

public class IncidentReportConfiguartion
{
	public Boolean voice_rec_enabled;
	public Boolean free_text_enabled;
	public int pictures_count;
	public ArrayList <IncidentReportQuestions> incident_report_questions;
	public String title;
}
