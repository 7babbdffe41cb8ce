/*
 * Holds one questionnaire: its id, a title that starts as an empty string, and its list of
 * question entries.
 */
package com.zalbenex.ezguard_android.data_structions;

import java.util.ArrayList;

public class Questionnaires {
    public int id;
    public String title = "";
    public ArrayList<QuestionnairesEntries> questions = new ArrayList<>();
}
