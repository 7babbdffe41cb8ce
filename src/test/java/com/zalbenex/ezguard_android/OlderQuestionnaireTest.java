/*
 * Answers the served form on the older form screen QueastinarieNewFormat and on the older
 * QuestinnaryActivity through their own views and dialogs. Each screen's result intent carries
 * JSON under QuestinnaryActivityResult, which is parsed and compared with what was entered.
 * typeInDialog finds the text field of the latest dialog and confirms with OK. The form test walks
 * a required question whose "No" answer also needs a note before Next is enabled, then a comments
 * page, then the summary and the send.
 */
package com.zalbenex.ezguard_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayDeque;
import java.util.List;

/** J22, questionnaires: the older form screen and the older questionnaire screen answer the served form and return the answers. */
public class OlderQuestionnaireTest extends OlderScreensTestBase {

    /** The user types into the text field of the dialog shown last and confirms. */
    private void typeInDialog(String text) {
        // Starts from the latest dialog's decor view; children go to the back of the deque, so
        // views are visited breadth-first and the shallowest EditText wins.
        ArrayDeque<View> views = new ArrayDeque<>(List.of(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        // peek leaves the head in place, so the loop stops with the field still at the head; if
        // the dialog has no EditText the deque runs empty and pop throws NoSuchElementException.
        while (!(views.peek() instanceof EditText)) {
            View v = views.pop();
            if (v instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views.add(((ViewGroup) v).getChildAt(i));
        }
        ((EditText) views.peek()).setText(text);
        tapInDialog("OK");
    }

    @Test
    public void formsAnswerTheServedFormAndReturnTheAnswers() throws Exception {
        olderMainCached();
        // FormPos 0 opens the first form of the served list.
        Activity form = start(QueastinarieNewFormat.class, new Intent().putExtra("FormPos", 0));
        assertTrue(host.show().contains("All doors locked?"));
        // Next stays disabled while the required question has no answer.
        assertFalse(form.findViewById(R.id.questianarie_new_row_footer_next).isEnabled());   // required, unanswered

        host.click(R.id.questianarie_new_row_4);
        tapInDialog("No");   // this answer asks for a note first
        // The answer alone is not enough: Next waits for the note that "No" asks for.
        assertFalse(form.findViewById(R.id.questianarie_new_row_footer_next).isEnabled());
        host.click(R.id.questianarie_new_row_5_1_note_title);
        typeInDialog("Back door jammed");
        // With both the answer and its note given, Next is enabled.
        assertTrue(form.findViewById(R.id.questianarie_new_row_footer_next).isEnabled());

        host.tap("Next");
        assertTrue(host.show().contains("Comments"));
        host.click(R.id.questianarie_new_row_4);
        typeInDialog("Guard posted");
        host.tap("Next");   // the summary
        host.tap("Send");
        tapInDialog("OK");
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // The result JSON holds the form id, 5, and one entry per answered question in page order.
        JSONObject answers = new JSONObject(shadowOf(form).getResultIntent().getStringExtra("QuestinnaryActivityResult"));
        assertEquals(5, answers.getInt("form_id"));
        JSONArray list = answers.getJSONArray("answers");
        assertEquals(2, list.length());
        assertEquals(51, list.getJSONObject(0).getInt("question_id"));
        assertEquals("No", list.getJSONObject(0).getJSONArray("answers").getJSONObject(0).getString("value"));
        // The note is stored next to the answer it belongs to, not as an answer of its own.
        assertEquals("Back door jammed", list.getJSONObject(0).getString("note"));
        assertEquals("Guard posted", list.getJSONObject(1).getJSONArray("answers").getJSONObject(0).getString("value"));

        // QuestionId 5 is the same id the form returned as form_id above.
        Activity questionnaire = start(QuestinnaryActivity.class, new Intent().putExtra("QuestionId", 5));
        // Submit stays disabled until the rows are filled.
        assertFalse(questionnaire.findViewById(R.id.imagequestinaryReportStartShiftOnSubmitImage).isEnabled());
        ((Spinner) questionnaire.findViewById(R.id.questinnaryrowboddy1)).setSelection(1);
        ((EditText) questionnaire.findViewById(R.id.questinnaryrowboddy2)).setText("All quiet");
        // Runs the spinner's selection callback, which Android posts to the main looper, before
        // the submit image is clicked.
        host.settle();
        host.click(R.id.imagequestinaryReportStartShiftOnSubmitImage);
        assertEquals(Activity.RESULT_OK, shadowOf(questionnaire).getResultCode());
        JSONArray sent = new JSONObject(shadowOf(questionnaire).getResultIntent().getStringExtra("QuestinnaryActivityResult"))
                .getJSONArray("questionnaire_answers");
        // Selection 1 of the first row is sent as answer id 511, and the second row sends the
        // typed text as answer_value.
        assertEquals(511, sent.getJSONObject(0).getInt("answer_id"));
        assertEquals("All quiet", sent.getJSONObject(1).getString("answer_value"));
    }
}
