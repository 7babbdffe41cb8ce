/*
 * Fills in and sends forms through the form screen's card list and checks the report body and the
 * file uploads that the stub backend records. card() scrolls the RecyclerView one card at a time
 * up to a position, so the cards in between are bound in order. The other helpers pick answers,
 * fill dialogs and set dates and times on a card. answers() flattens the sent data to question id
 * → values for comparison. The tests cover a form with every question type, a checkpoint form
 * opened by a scan rule, and the rules for required questions, jumps and emails.
 */
package com.mirenix.ezguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.mirenix.ezguard.activities.FormSubmissionActivity;
import com.mirenix.ezguard.activities.HomeScreenActivity;
import com.mirenix.ezguard.views.FormQuestionContainerView;
import com.mirenix.ezguard.views.FormQuestionTimeView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** J8: forms. data.json's form 7 "Site inspection" holds a question of every type; form 6 is a checkpoint form. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FormsTest extends AppTestBase {

    /**
     * A depth-first search for the first visible view of the given class; hidden subtrees are
     * skipped whole.
     */
    static <T extends View> T find(View v, Class<T> c) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (c.isInstance(v)) return c.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T f = find(((ViewGroup) v).getChildAt(i), c);
                if (f != null) return f;
            }
        return null;
    }

    /** The user scrolls the questions to the card at this position (the last one holds the summary and Send). */
    private View card(int position) {
        RecyclerView rv = host.current().findViewById(R.id.questionsRV);
        // Starts just past the furthest card reached, e.g. scrolledTo 0 and position 3 scroll to
        // 1, 2 and 3. A position already passed scrolls only to itself.
        for (int p = Math.min(position, scrolledTo + 1); p <= position; p++) {
            rv.scrollToPosition(p);
            host.settle(200, 3000);
        }
        scrolledTo = Math.max(scrolledTo, position);
        // The card must be bound after scrolling, or findViewHolderForAdapterPosition returns null
        // here.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * JUnit makes a new instance for each test, so every test starts at card 0.
     */
    private int scrolledTo;

    private void check(View card, String answer) {
        ViewGroup answers = card.findViewById(R.id.answersList);
        for (int i = 0; i < answers.getChildCount(); i++) {
            // Each answer row holds a CompoundButton tagged "selectBtn"; only the one whose text
            // matches is clicked.
            CompoundButton b = answers.getChildAt(i).findViewWithTag("selectBtn");
            if (b.getText().toString().equals(answer)) b.performClick();
        }
        host.settle(200, 3000);
    }

    /** Types into the dialog shown last and taps its OK button. */
    private void dialogEnter(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        // The first visible EditText in the dialog gets the text.
        find(d.getWindow().getDecorView(), EditText.class).setText(text);
        // android.R.id.button1 is the dialog's positive button.
        d.findViewById(android.R.id.button1).performClick();
        host.settle(200, 3000);
    }

    private void pickDate(View card, int year, int month, int day) {
        card.findViewById(R.id.button).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months start at 0, so month 4 is May; that is why pickDate(…, 2024, 4,
        // 2) is sent as "2024-05-02".
        d.updateDate(year, month, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle(200, 3000);
    }

    private void pickTime(View card, int hour, int minute) {
        find(card, FormQuestionTimeView.class).findViewById(R.id.button).performClick();
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        d.updateTime(hour, minute);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle(200, 3000);
    }

    /** The form's answers as question id → [answer id or value, notes...], the question note last. */
    @SuppressWarnings("unchecked")
    private static Map<Long, List<Object>> answers(Map<String, Object> body) {
        Map<Long, List<Object>> out = new LinkedHashMap<>();
        for (Object q : (List<Object>) body.get("data")) {
            Map<String, Object> question = (Map<String, Object>) q;
            List<Object> values = new java.util.ArrayList<>();
            for (Object a : (List<Object>) question.get("answers")) {
                Map<String, Object> answer = (Map<String, Object>) a;
                // A choice is sent as an answer id and a typed entry as a value, so the value is
                // used only when there is no id.
                values.add(answer.get("answer") != null ? answer.get("answer") : answer.get("value"));
                // Answer notes follow their answer, e.g. 741 then "About 2 m".
                if (answer.get("notes") != null) values.add(answer.get("notes"));
            }
            // The question's own note comes last in its list.
            if (question.get("note") != null) values.add(question.get("note"));
            out.put((Long) question.get("question"), values);
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    @Test
    public void formWithEveryQuestionTypeIsStoredWithItsFiles() {
        host.cameraAndGallery();
        launchToHome();
        host.click(R.id.formsBtn);
        // The first action menu item is tapped; it opens the search field that the next line
        // finds.
        find(host.current().getWindow().getDecorView(), androidx.appcompat.view.menu.ActionMenuItemView.class).performClick();
        // "INSP" still matches "Site inspection", while "Patrol check" is filtered out.
        find(host.current().getWindow().getDecorView(), android.widget.SearchView.class).setQuery("INSP", false);
        host.settle();
        String list = host.show();
        assertTrue(list, list.contains("Site inspection") && !list.contains("Patrol check"));
        host.tapRow("Site inspection");

        ((EditText) card(1).findViewById(R.id.value)).setText("12");
        View fence = card(2);
        check(fence, "No");
        // Choosing "No" calls for a note and an image on the fence question, which are added here.
        fence.findViewById(R.id.questionNotesBtn).performClick();
        dialogEnter("Hole near gate B");
        IncidentTest.attach(this, fence.findViewById(R.id.questionImageBtn), MediaStore.ACTION_IMAGE_CAPTURE);
        View damage = card(3);
        check(damage, "Cut wire");
        check(damage, "Graffiti");
        // findViewWithTag takes the first notes button, so the note belongs to the first answer,
        // 741.
        damage.findViewById(R.id.answersList).findViewWithTag("notesBtn").performClick();
        dialogEnter("About 2 m");
        ((SeekBar) card(4).findViewById(R.id.scaleBar)).setProgress(3);
        // Card 4's progress 3 is sent as "4", while on form 6 progress 2 is sent as "2"; the sent
        // value depends on each question's scale.
        IncidentTest.sign(card(5).findViewById(R.id.signature));
        IncidentTest.attach(this, card(6).findViewById(R.id.imageBtn), Intent.ACTION_PICK);
        card(7).findViewById(R.id.scanButton).performClick();
        host.settle();
        // The scanner opened by the scan button reads this text, and it becomes question 78's
        // answer.
        host.scannerSees("GATE-TAG-7");
        pickDate(card(8), 2024, 4, 2);
        pickTime(card(9), 21, 5);
        // Card 10 takes a date and a time and sends them combined, as "2024-05-03T07:30:00".
        View next = card(10);
        pickDate(next, 2024, 4, 3);
        pickTime(next, 7, 30);
        View summary = card(11);
        ((EditText) summary.findViewById(R.id.sentBy)).setText("Ann Guard");
        ((EditText) summary.findViewById(R.id.formNotes)).setText("All quiet");
        // Each address is typed and added in turn, giving both in additional_emails.
        for (String e : new String[]{"sup@example.com", "ops2@example.com"}) {
            ((EditText) summary.findViewById(R.id.emailInput)).setText(e);
            summary.findViewById(R.id.addBtn).performClick();
        }
        IncidentTest.attach(this, summary.findViewById(R.id.imageBtn), MediaStore.ACTION_IMAGE_CAPTURE);
        IncidentTest.attach(this, summary.findViewById(R.id.videoBtn), Intent.ACTION_PICK);

        // The first question is required and still empty: its card turns red and nothing is sent.
        host.tap("Send");
        assertTrue(host.current() instanceof FormSubmissionActivity);
        // The form stays open and card 0 carries the required-question background.
        assertTrue(IncidentTest.marked(card(0).findViewById(R.id.questionContainer), R.drawable.form_question_required));
        ((EditText) card(0).findViewById(R.id.value)).setText("Ann Guard");
        // Scrolls back to the summary card so that Send is on screen again.
        card(11);
        host.tap("Send");
        assertTrue(host.show(), host.current() instanceof HomeScreenActivity);
        IncidentTest.untilCompleted(this, "forms");

        Map<String, Object> report = backend.reports("forms").get(0);
        Map<String, Object> body = (Map<String, Object>) report.get("body");
        // The form id is sent as the string "7".
        assertEquals("7", body.get("form"));
        assertNull(body.get("checkpoint_id"));
        assertEquals(Arrays.asList("Ann Guard", "All quiet", Arrays.asList("sup@example.com", "ops2@example.com")),
                Arrays.asList(body.get("reported_by"), body.get("form_note"), body.get("additional_emails")));
        Map<Long, List<Object>> expected = new LinkedHashMap<>();
        expected.put(71L, Arrays.asList("Ann Guard"));
        expected.put(72L, Arrays.asList("12"));
        expected.put(73L, Arrays.asList(732L, "Hole near gate B"));
        expected.put(74L, Arrays.asList(741L, "About 2 m", 743L));
        expected.put(75L, Arrays.asList("4"));
        expected.put(78L, Arrays.asList("GATE-TAG-7"));
        expected.put(79L, Arrays.asList("2024-05-02"));
        expected.put(80L, Arrays.asList("21:05:00"));
        expected.put(81L, Arrays.asList("2024-05-03T07:30:00"));
        // The signature (76) and image (77) questions go as files, not in the data.
        assertEquals(expected, answers(body));
        assertEquals(true, report.get("completed"));
        String files = "/forms/" + report.get("id") + "/upload/";
        // Uploads go in this order: the question image, the signature, the answer image, then the
        // form's own image and video.
        assertEquals(Arrays.asList(files + "question/73/image/", files + "answer_file/76/signature/", files + "answer_file/77/image/",
                files + "image/", files + "video/"), backend.uploads().stream().map(u -> u.path).collect(Collectors.toList()));
        // The signature upload begins with the PNG signature bytes, the picked image with JPEG
        // bytes and the video with MP4 bytes.
        assertTrue(IncidentTest.starts(backend.uploads().get(1).bytes, IncidentTest.PNG));
        assertTrue(IncidentTest.starts(backend.uploads().get(2).bytes, IncidentTest.JPEG));
        assertTrue(IncidentTest.starts(backend.uploads().get(4).bytes, IncidentTest.MP4));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void checkpointFormFromAScanRuleCarriesTheCheckpoint() {
        launchToHome();
        host.click(R.id.scanBarcodeBtn);
        // The scan rule for "CP-002" opens the fire door form directly.
        host.scannerSees("CP-002");
        assertTrue(host.show().contains("Fire door form"));
        ((SeekBar) card(0).findViewById(R.id.scaleBar)).setProgress(2);
        // On this form, card 1 is already the summary with Send.
        card(1);
        host.tap("Send");
        IncidentTest.untilCompleted(this, "forms");
        Map<String, Object> body = (Map<String, Object>) backend.reports("forms").get(0).get("body");
        // The checkpoint form is sent with form "6" and the checkpoint id "2" taken from the scan
        // rule.
        assertEquals(Arrays.asList("6", "2"), Arrays.asList(body.get("form"), body.get("checkpoint_id")));
        assertEquals(Arrays.asList("2"), answers(body).get(61L));
    }

    @Test
    public void requiredAnswersJumpsAndEmailsFollowTheForm() {
        launchToHome();
        host.click(R.id.formsBtn);
        host.tapRow("Site inspection");
        FormQuestionContainerView damage = (FormQuestionContainerView) card(3);
        check(damage, "Graffiti");

        // "Yes" jumps to question 75: the damage question is greyed out and counts as unanswered.
        FormQuestionContainerView fence = (FormQuestionContainerView) card(2);
        check(fence, "Yes");
        // The skipped question is disabled and drawn at alpha 0.2, and it counts as unanswered.
        assertTrue(damage.isDisabled);
        assertEquals(0.2f, damage.getAlpha(), 0.01);
        assertFalse(damage.isAnswered());
        // "No" brings it back and asks for a note and an image on the fence question.
        check(fence, "No");
        assertFalse(damage.isDisabled);
        // With "No", validation fails until both the note and the image are present.
        assertFalse(fence.validate());
        fence.findViewById(R.id.questionNotesBtn).performClick();
        dialogEnter("Hole near gate B");
        // After the note alone it still fails, because the image is still missing.
        assertFalse(fence.validate());

        View summary = card(11);
        EditText email = summary.findViewById(R.id.emailInput);
        email.setText("not-an-address");
        summary.findViewById(R.id.addBtn).performClick();
        // An address without the right form gets the invalid_email error and is not added.
        assertEquals(host.app.getString(R.string.invalid_email), String.valueOf(email.getError()));
        for (int i = 0; i < 2; i++) {
            email.setText("sup@example.com");
            summary.findViewById(R.id.addBtn).performClick();
        }
        assertEquals(host.app.getString(R.string.email_exists), String.valueOf(email.getError()));
        assertEquals(1, ((ViewGroup) summary.findViewById(R.id.emails)).getChildCount());

        // Required questions left empty and reported-by empty: marked, and nothing is sent.
        host.tap("Send");
        assertTrue(host.current() instanceof FormSubmissionActivity);
        assertEquals(host.app.getString(R.string.field_required_validation_error),
                String.valueOf(((EditText) summary.findViewById(R.id.sentBy)).getError()));
        // Cards 0, 1, 2, 4, 5 and 6 are marked required; cards 3, 7 and 8 keep the plain
        // background.
        for (int position : new int[]{0, 1, 2, 4, 5, 6})
            assertTrue("card " + position, IncidentTest.marked(card(position).findViewById(R.id.questionContainer), R.drawable.form_question_required));
        for (int position : new int[]{3, 7, 8})
            assertTrue("card " + position, IncidentTest.marked(card(position).findViewById(R.id.questionContainer), R.drawable.form_question_background));
        // No form report was sent while validation failed.
        assertTrue(backend.requests.stream().noneMatch(r -> r.path.equals("/forms/")));
    }
}
