/*
 * Loads one configured form by id from the database, shows its questions as cards, and turns the
 * answers into a ReportForm that is queued for sending. A background task sorts the questions by
 * indexPos, copies the form's flags onto the activity, and then builds the adapter. The adapter
 * gives each question its own card and adds one final card for notes, sender and attachments.
 * Question views call back into this activity for skip jumps, answer notes and image picks. Each
 * image pick records a target view and disables the other image buttons until onActivityResult
 * routes the result to that view. sendReport validates every listed question view, fills the
 * report, queues it, and finishes with RESULT_OK.
 */
package com.mirenix.ezguard.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.mirenix.ezguard.App;
import com.mirenix.ezguard.R;
import com.mirenix.ezguard.ReportQueuingManager;
import com.mirenix.ezguard.data.ReportFile;
import com.mirenix.ezguard.data.entities.AppConfigFormQuestionWithAnswers;
import com.mirenix.ezguard.data.entities.AppConfigFormWithQuestions;
import com.mirenix.ezguard.data.entities.ReportForm;
import com.mirenix.ezguard.data.entities.ReportFormQuestion;
import com.mirenix.ezguard.fragments.MediaAttachmentFragment;
import com.mirenix.ezguard.utils.DeviceInfo;
import com.mirenix.ezguard.utils.Media;
import com.mirenix.ezguard.utils.Scroll;
import com.mirenix.ezguard.views.FormAdditionalRecipsView;
import com.mirenix.ezguard.views.FormQuestionBarcodeView;
import com.mirenix.ezguard.views.FormQuestionContainerView;
import com.mirenix.ezguard.views.FormQuestionImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class FormSubmissionActivity extends CommonReportsActivity implements MediaAttachmentFragment.Callbacks {

    /**
     * Request codes tell onActivityResult which stored target gets the picked image:
     * mediaActionView for this code, imageAddView for the next. Any other code is treated as a
     * barcode scan result.
     */
    public static final int MEDIA_ACTION_REQUEST = 1;
    public static final int IMAGE_QUESTION_ADD_IMAGE = 2;

    /**
     * Set to this in onCreate, so that the inner adapter and the media intent can reach the
     * activity.
     */
    private FormSubmissionActivity activity;

    private RecyclerView mRecyclerView;

    private List<AppConfigFormQuestionWithAnswers> questionsList;
    /**
     * Holds one entry for each question card the RecyclerView has created, in creation order. Jump
     * handling, image toggling and sendReport reach only the views listed here.
     */
    private List<FormQuestionContainerView> questionViews = new ArrayList<>();
    private LinearLayout generalControls, generalControls2;

    /**
     * Set by sendReport before it validates, and never reset in this class.
     */
    public boolean finalValidationStarted = false;
    /**
     * Target for a barcode scan result, cleared at the end of every onActivityResult call.
     */
    public FormQuestionBarcodeView barcodeScanView = null;
    private LinearLayout answerNotesLayout;
    /**
     * Only one of mediaActionView and imageAddView is set per pick. Each is cleared after its
     * result arrives.
     */
    private FormQuestionContainerView mediaActionView = null;
    private FormQuestionImageView imageAddView = null;

    private ReportForm formReport = new ReportForm();

    /**
     * Union of the question ids that any view's jump currently skips. onCreateViewHolder checks
     * it, so a card created after a jump starts out disabled.
     */
    public List<Integer> globalJumpOverIds = new ArrayList<>();
    public boolean galleryEnabled = false;
    public boolean sentByRequired = false;
    public boolean summaryScreenEnabled = false;

    private void startMediaSelectionIntent(String title, int requestCode) {
        Intent mediaActionIntent =
                Media.getMediaIntent(FormSubmissionActivity.this, title, activity.galleryEnabled, true, false);
        startActivityForResult(mediaActionIntent, requestCode);
    }

    /**
     * Recomputes which questions this view's jump skips, then releases ids that no view skips any
     * more. The old list is kept so that its ids can be compared after the view gets a fresh one.
     */
    public void handleQuestionJump(FormQuestionContainerView containerView, Integer sourceQuestionId, Integer destinationQuestionId) {
        List<Integer> jumpOverIds = containerView.jumpOverIds;
        containerView.jumpOverIds = new ArrayList<>();

        // A null source leaves this view's new list empty, which cancels its jump. The old ids
        // then go through the release step below.
        if (sourceQuestionId != null) {
            boolean startAdding = false;

            // Walks the questions in sorted order. It starts collecting after the source and stops
            // at the destination. With ids 1,2,3,4,5, source 2 and destination 5, it skips 3 and
            // 4. If the destination never appears, every question after the source is collected.
            for (AppConfigFormQuestionWithAnswers question : questionsList) {
                if (question.question.id.equals(destinationQuestionId)) {
                    break;
                }

                if (startAdding) {
                    containerView.jumpOverIds.add(question.question.id);
                    if (!globalJumpOverIds.contains(question.question.id)) {
                        globalJumpOverIds.add(question.question.id);
                    }
                    continue;
                }

                if (question.question.id.equals(sourceQuestionId)) {
                    startAdding = true;
                }
            }
        }

        // An old id stays hidden while any view, including this one through its new list, still
        // skips it. Only ids no view claims are dropped from the global list.
        for (FormQuestionContainerView questionView : questionViews) {
            jumpOverIds.removeAll(questionView.jumpOverIds);
        }

        globalJumpOverIds.removeAll(jumpOverIds);

        for (FormQuestionContainerView questionView : questionViews) {
            // Each card is disabled when its id is in the global list and re-enabled otherwise.
            questionView.toggleViewAvailability(globalJumpOverIds.contains(questionView.questionId));
        }

    }

    /**
     * Reads the form and its questions off the UI thread and hands them to showQuestions. The
     * activity is held weakly so that the task does not keep a closed screen alive.
     */
    private static class dbGetFormData extends AsyncTask<Integer, Void, AppConfigFormWithQuestions> {
        private WeakReference<FormSubmissionActivity> activityReference;

        dbGetFormData(FormSubmissionActivity context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected AppConfigFormWithQuestions doInBackground(Integer... params) {
            FormSubmissionActivity activity = activityReference.get();
            AppConfigFormWithQuestions results = App.getDatabase(activity.getApplicationContext())
                    .appConfigFormDao()
                    .getFormData(params[0]);

            // Sorts the questions by ascending indexPos. For indexPos 3 against 7 the comparator
            // returns -4, so 3 comes first. Adapter positions therefore follow this order.
            Collections.sort(results._questions,
                    new Comparator<AppConfigFormQuestionWithAnswers>() {
                        @Override
                        public int compare(AppConfigFormQuestionWithAnswers lhs, AppConfigFormQuestionWithAnswers rhs) {
                            return lhs.question.indexPos - rhs.question.indexPos;
                        }
                    });

            // The flags are written before onPostExecute builds the adapter, so the final card
            // reads the right gallery setting.
            activity.galleryEnabled = results.form.galleryEnabled;
            activity.sentByRequired = results.form.reportedByRequired;
            activity.summaryScreenEnabled = results.form.summaryScreenEnabled;

            return results;
        }

        @Override
        protected void onPostExecute(AppConfigFormWithQuestions results) {
            FormSubmissionActivity activity = activityReference.get();
            // The task can finish after the user has left the screen. In that case the result is
            // dropped.
            if (activity == null || activity.isFinishing()) {
                return;
            }

            activity.showQuestions(results._questions);

            // With the summary screen off, the second controls group, which holds the sender
            // field, is hidden. sendReport then skips the sender check.
            if (!activity.summaryScreenEnabled) {
                activity.generalControls2.setVisibility(View.GONE);
            }
        }
    }

    protected void showQuestions(List<AppConfigFormQuestionWithAnswers> results) {
        questionsList = results;

        QuestionsListAdapter listAdapter = new QuestionsListAdapter(results);
        mRecyclerView.setAdapter(listAdapter);
    }

    /**
     * Edits the note stored under answerId in the caller's map. It reuses the single notes layout
     * that onCreate detached from the screen.
     */
    public void openAnswerNotesDialog(final String answerId, String answerTitle, final Map<String, String> answerNotes, LinearLayout notesButton) {
        final EditText notesEditField = (EditText) answerNotesLayout.findViewById(R.id.answerNotesField);
        notesEditField.setText(answerNotes.get(answerId));

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.notes_for_answer)
                .setMessage(answerTitle)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        boolean isValidValue;
                        String newNotesValue = notesEditField.getText().toString();

                        // An empty entry removes the note rather than storing an empty string. The
                        // button background shows whether a note exists. Cancel leaves the map
                        // unchanged.
                        if (TextUtils.isEmpty(newNotesValue)) {
                            answerNotes.remove(answerId);
                            isValidValue = false;
                        } else {
                            answerNotes.put(answerId, newNotesValue);
                            isValidValue = true;
                        }

                        notesButton.setBackground(
                                getApplicationContext().getDrawable(
                                        isValidValue
                                ? R.drawable.form_question_btn_valid
                                : R.drawable.form_question_btn
                        ));
                    }
                })
                .setNegativeButton(R.string.cancel, null);

        // A View can have only one parent. The layout is detached from the previous dialog before
        // setView attaches it again.
        if (answerNotesLayout.getParent() != null) {
            ((ViewGroup) answerNotesLayout.getParent()).removeView(answerNotesLayout);
        }

        builder.setView(answerNotesLayout).show();
    }

    /**
     * The view type equals the position, so every question gets its own holder that is never
     * recycled into another question. That is why onBindViewHolder is empty. With 3 questions, the
     * count is 4, positions 0 to 2 are types 0 to 2, and position 3 is type -1.
     */
    public class QuestionsListAdapter extends RecyclerView.Adapter<QuestionsListAdapter.ViewHolder> {
        private List<AppConfigFormQuestionWithAnswers> questions;

        private QuestionsListAdapter(List<AppConfigFormQuestionWithAnswers> questions) {
            this.questions = questions;
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            ViewHolder(View v) {
                super(v);
            }
        }

        @Override
        @NonNull
        public QuestionsListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View card;

            if (viewType != -1) {
                FormQuestionContainerView questionContainer = new FormQuestionContainerView(parent.getContext());
                questionContainer.initWithProperties(questions.get(viewType), activity);
                card = questionContainer;
                card.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                ));

                // A card built after a jump already skipped its question starts out disabled.
                if (globalJumpOverIds.contains(questionContainer.questionId)) {
                    questionContainer.toggleViewAvailability(true);
                }

                questionViews.add(questionContainer);
            } else {
                // The last card reuses the generalControls layout detached in onCreate and passes
                // the gallery flag to the attachment fragment.
                card = generalControls;
                MediaAttachmentFragment mediaAttachmentFragment =
                        (MediaAttachmentFragment) getSupportFragmentManager()
                                .findFragmentById(R.id.mediaAttachmentFragment);

                mediaAttachmentFragment.setGalleryEnabled(galleryEnabled);
            }

            return new QuestionsListAdapter.ViewHolder(card);
        }

        @Override
        public void onBindViewHolder(@NonNull QuestionsListAdapter.ViewHolder holder, int position) {}

        @Override
        public int getItemCount() {
            return questions.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position == questions.size() ? -1 : position;
        } // This makes the last card recycle the media selection view instead of the others
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras must hold "name" and "formId". "checkpointId" may be absent, which leaves it
        // null.
        setContentView(R.layout.activity_form_submission);

        Bundle extras = getIntent().getExtras();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.form_submission);
        getSupportActionBar().setSubtitle(extras.getString("name"));

        activity = this;
        // The notes layout and generalControls are removed from the parent so that the dialog and
        // the last card can adopt them later.
        answerNotesLayout = (LinearLayout) findViewById(R.id.answerNotesLayout);
        ((ConstraintLayout) findViewById(R.id.parentView)).removeView(answerNotesLayout);

        mRecyclerView = (RecyclerView) findViewById(R.id.questionsRV);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        generalControls = (LinearLayout) findViewById(R.id.generalControls);
        generalControls2 = (LinearLayout) findViewById(R.id.generalControls2);
        ((ConstraintLayout) findViewById(R.id.parentView)).removeView(generalControls);

        // The form id is stored on the report as a string, for example 42 becomes "42".
        formReport.formId = Integer.valueOf(extras.getInt("formId")).toString();
        formReport.checkpointId = extras.getString("checkpointId");

        // Questions appear only after this task finishes. Until then the list is empty and
        // questionViews has no entries.
        new dbGetFormData(this).execute(extras.getInt("formId"));
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onAttachStarting(View attachBtn) {
        toggleGlobalImageSelectionAvailable(false);
    }

    @Override
    public void onAttachFinished() {
        toggleGlobalImageSelectionAvailable(true);
    }

    @Override
    public void onVideoAttached(File videoFile) {
        // A null file clears any earlier video. Otherwise the bytes are read into a ReportFile
        // flagged as video.
        formReport.videoFile = videoFile != null
                ? (new ReportFile(this)).setIsVideoFile(true).setByteArrayFromFile(videoFile)
                : null;
    }

    @Override
    protected void showExitReportDialog() {
        // Without a checkpoint, the base dialog is used. When a checkpoint is set, a confirmation
        // is shown, and only its yes button leaves the screen.
        if (formReport.checkpointId == null) {
            super.showExitReportDialog();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.exit_form_on_scan_dialog_title);
        builder.setMessage(R.string.exit_form_on_scan_dialog_message);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                parentOnBackPressed();
            }
        });
        builder.setNegativeButton(R.string.no, null);
        builder.show();
    }

    /**
     * The image-question view is recorded so that the result reaches it, and the other image
     * buttons are disabled first.
     */
    public void startImageTypeQuestionImageSelection(FormQuestionImageView imageAddView) {
        toggleGlobalImageSelectionAvailable(false);
        this.imageAddView = imageAddView;
        String questionTitle = imageAddView.getContainerView().getQuestionTitle();
        startMediaSelectionIntent(questionTitle, IMAGE_QUESTION_ADD_IMAGE);
    }

    public void startQuestionImageSelection(FormQuestionContainerView container) {
        toggleGlobalImageSelectionAvailable(false);
        mediaActionView = container;
        String questionTitle = mediaActionView.getQuestionTitle();
        startMediaSelectionIntent(questionTitle, MEDIA_ACTION_REQUEST);
    }

    /**
     * Disabling dims each question's image button to 0.4 and turns it off. For "image" questions,
     * enabling hands the add button to checkAttachmentsCount rather than forcing it on, and
     * disabling dims and turns off that button too.
     */
    public void toggleGlobalImageSelectionAvailable(boolean value) {
        for (FormQuestionContainerView questionView : questionViews) {
            questionView.getQuestionImageView().setAlpha(value ? 1f : 0.4f);
            questionView.getQuestionImageView().setEnabled(value);

            if (questionView.getQuestionType().equals("image")) {
                if (value) {
                    ((FormQuestionImageView) questionView.getChildViews().get(0)).checkAttachmentsCount();
                } else {
                    ((FormQuestionImageView) questionView.getChildViews().get(0)).imageBtn.setAlpha(0.4f);
                    ((FormQuestionImageView) questionView.getChildViews().get(0)).imageBtn.setEnabled(false);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick calls the view's closed handler instead of setting an image. Either way
        // the buttons are re-enabled and the target is cleared.
        if (requestCode == MEDIA_ACTION_REQUEST) {
            if (resultCode == RESULT_OK) {
                mediaActionView.setQuestionImage(
                        Media.getImageFromResult(this, resultCode, data),
                        Media.getUriFromResult(this, data)
                );
            } else {
                mediaActionView.setQuestionImageClosed();
            }

            toggleGlobalImageSelectionAvailable(true);
            mediaActionView = null;
        } else if (requestCode == IMAGE_QUESTION_ADD_IMAGE) {
            if (resultCode == RESULT_OK) {
                imageAddView.addImage(
                    Media.getImageFromResult(this, resultCode, data),
                    Media.getUriFromResult(this, data)
                );
            } else {
                imageAddView.setImageClosed();
            }

            toggleGlobalImageSelectionAvailable(true);
            imageAddView = null;
        } else {
            // Results with other request codes are parsed as scans. A null result, or one without
            // contents, leaves the barcode view unchanged.
            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode,
                    resultCode, data);

            if (scanResult != null && scanResult.getContents() != null) {
                barcodeScanView.setValue(scanResult.getContents());
            }
        }

        barcodeScanView = null;
    }

    /**
     * Validates every listed question view. Answers are collected only until the first failure,
     * and a failed form returns before anything is queued. The list is rebuilt on each call.
     */
    public void sendReport(View v) {
        Boolean formIsValid = true;

        finalValidationStarted = true;
        formReport.questions = new ArrayList<>();

        int position = 0;
        for (FormQuestionContainerView questionView : questionViews) {
            if (!questionView.validate()) {
                // The flag passed is true only for the first invalid view, because formIsValid is
                // cleared right after.
                Scroll.focusOnRecyclerView(formIsValid, mRecyclerView, position);
                formIsValid = false;
            }

            if (formIsValid && questionView.isAnswered()) {
                ReportFormQuestion answerObject = questionView.getAnsweredQuestionObject();
                formReport.questions.add(answerObject);
            }

            position += 1;
        }

        EditText sentBy = (EditText) findViewById(R.id.sentBy);
        EditText formNotes = (EditText) findViewById(R.id.formNotes);

        // The sender is required only when the form demands it and the summary screen, which holds
        // the field, is shown.
        if (TextUtils.isEmpty(sentBy.getText()) && this.sentByRequired && this.summaryScreenEnabled) {
            sentBy.setError(getString(R.string.field_required_validation_error));
            sentBy.requestFocus();
            formIsValid = false;
        }

        if (!formIsValid) {
            return;
        }

        // The button is disabled before queueing so that a second tap cannot queue the same report
        // twice.
        v.setEnabled(false);
        formReport.timestamp = new Date();
        formReport.location = DeviceInfo.getDeviceLocation();
        formReport.reportedBy = !TextUtils.isEmpty(sentBy.getText()) ? sentBy.getText().toString() : null;
        formReport.formNotes = !TextUtils.isEmpty(formNotes.getText()) ? formNotes.getText().toString() : null;
        formReport.additionalEmails = ((FormAdditionalRecipsView) findViewById(R.id.additionalEmails)).getEmailsList();

        MediaAttachmentFragment mediaAttachmentFragment =
                (MediaAttachmentFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.mediaAttachmentFragment);

        // Each attached bitmap is wrapped in a ReportFile limited to 1024 by 1024.
        for (Bitmap attachedImage : mediaAttachmentFragment.getAttachedImages()) {
            ReportFile image = (new ReportFile(this))
                    .setMaximumDimensions(new Size(1024, 1024))
                    .setBitmapData(attachedImage);
            formReport.imageFiles.add(image);
        }

        ReportQueuingManager reportingManager = new ReportQueuingManager(getApplicationContext());
        reportingManager.queueReport(formReport);

        // RESULT_OK makes FormsListActivity close as well when it opened this screen.
        setResult(RESULT_OK);
        finish();
    }
}
