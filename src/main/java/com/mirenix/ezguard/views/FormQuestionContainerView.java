/*
 * Wraps one form question: initWithProperties inflates the container layout, wires the notes
 * dialog and the question-image button, and creates the answer widget that matches the question
 * type. The "datetime" type gets two widgets, a date view and then a time view. Each child gets a
 * back-reference to this container and calls validate() when its value changes. validate()
 * combines the required-answer, required-note and required-image checks and recolours the
 * container and its required marker. getAnsweredQuestionObject and setQuestionImage write into the
 * ReportFormQuestion created at the end of initWithProperties, so they depend on it having run.
 * Jumps, image selection and answer notes are handed to the FormSubmissionActivity.
 */
package com.mirenix.ezguard.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Size;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mirenix.ezguard.R;
import com.mirenix.ezguard.activities.FormSubmissionActivity;
import com.mirenix.ezguard.data.ReportFile;
import com.mirenix.ezguard.data.entities.AppConfigFormQuestionWithAnswers;
import com.mirenix.ezguard.data.entities.ReportFormAnswer;
import com.mirenix.ezguard.data.entities.ReportFormQuestion;
import com.mirenix.ezguard.utils.UI;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FormQuestionContainerView extends LinearLayout {

    /**
     * Copied from the question config in initWithProperties and passed to the activity as the
     * source of a jump.
     */
    public Integer questionId;

    private String questionTitle;
    private String questionType;
    private String notes;

    /**
     * True only while a bitmap is attached; it decides whether tapping the image button opens the
     * preview/clear menu or starts a new selection.
     */
    public Boolean hasImage = false;
    private Boolean hasNotes = false;
    public List<Integer> jumpOverIds;
    /**
     * Changed only by toggleViewAvailability; a disabled question reports itself as unanswered,
     * yet validate() accepts it.
     */
    public Boolean isDisabled = false;

    /**
     * These three boxed flags are unboxed by validate(), and initWithProperties sets all of them
     * before any child can trigger validation.
     */
    private Boolean isRequired;
    private Boolean notesRequired;
    private Boolean imageRequired;

    private Boolean hasDescription = false;

    private ImageView isRequiredView;
    private TextView questionDescription;
    private LinearLayout questionNotesView;
    private LinearLayout questionImageView;
    private LinearLayout containerView;

    private ProgressBar mediaIntentLoader;

    /**
     * Kept only so the preview menu item can open the attached image in a viewer.
     */
    private Uri questionImageUri;

    private EditText questionNotes;

    private ReportFormQuestion reportFormQuestion;

    /**
     * These keep the image and note requirements from the config, separate from the current flags
     * that setQuestionImageRequired and setQuestionNotesRequired may change later.
     */
    protected Boolean imageRequiredInit = false;
    protected Boolean noteRequiredInit = false;

    private FormSubmissionActivity parentActivity;

    /**
     * Answer widgets in creation order; the datetime handling relies on index 0 being the date
     * view and index 1 the time view.
     */
    private List<FormQuestionView> childViews = new ArrayList<FormQuestionView>();

    public FormQuestionContainerView(Context context) {

        super(context);

        jumpOverIds = new ArrayList<Integer>();
    }

    public FormQuestionContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        jumpOverIds = new ArrayList<Integer>();
    }

    public FormQuestionContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        jumpOverIds = new ArrayList<Integer>();
    }

    /**
     * An entered value takes priority over the required state, so a required note that has text
     * gets the valid background and not the required one.
     */
    private void updateQuestionButtonUI (LinearLayout buttonView, boolean hasValue, boolean isRequired) {

        int drawable;
        if (hasValue) {

            drawable = R.drawable.form_question_btn_valid;

        } else if (isRequired) {

            drawable = R.drawable.form_question_btn_required;
        } else {

            drawable = R.drawable.form_question_btn;
        }
        buttonView.setBackground(getContext().getDrawable(drawable));
    }

    /**
     * Rebuilds the answer list on each call instead of appending to the previous result. For
     * datetime it makes a single answer from the date value, the letter T and the time value.
     * Every other type takes the first child's answer list as it is.
     */
    public ReportFormQuestion getAnsweredQuestionObject() {

        reportFormQuestion.answers = new ArrayList<ReportFormAnswer>();

        if (reportFormQuestion.questionType.equals("datetime")) {
            FormQuestionDateView dateView = (FormQuestionDateView) childViews.get(0);
            FormQuestionTimeView timeView = (FormQuestionTimeView) childViews.get(1);
            reportFormQuestion.answers.add(new ReportFormAnswer(null, dateView.getValue() + "T" + timeView.getValue(),null, null));
        } else {

            reportFormQuestion.answers = childViews.get(0).getAnswers();
        }

        // Holds the last note confirmed with OK, or null when that text was empty.
        reportFormQuestion.note = notes;

        return reportFormQuestion;
    }

    public List<FormQuestionView> getChildViews() {

        return childViews;
    }

    public LinearLayout getQuestionImageView() {

        return questionImageView;
    }

    public String getQuestionTitle() {

        return questionTitle;
    }

    public String getQuestionType() {

        return questionType;
    }

    /**
     * A null argument means there is no jump target, and the activity gets nulls for both ids. The
     * "summary_screen" target is passed on as -1. Any other value goes through Integer.parseInt,
     * which throws NumberFormatException on non-numeric text.
     */
    public void handleQuestionJump(String jumpToQuestionId) {

        if (jumpToQuestionId == null) {
            parentActivity.handleQuestionJump(this, null, null);
        } else {

            Integer questionIdInt;

            if (jumpToQuestionId.equals("summary_screen")) {
                questionIdInt = -1;
            } else {
                questionIdInt = Integer.parseInt(jumpToQuestionId);
            }
            parentActivity.handleQuestionJump(this, questionId, questionIdInt);
        }
    }

    /**
     * Expected to run once, right after construction. parentActivity is stored first because the
     * listeners and child views created below use it.
     */
    public void initWithProperties(AppConfigFormQuestionWithAnswers question, FormSubmissionActivity parentActivity) {

        this.parentActivity = parentActivity;

        questionId = question.question.id;

        // Passing this as the root attaches the inflated layout to the container, so later
        // findViewById calls on this find the same views.
        View inflatedLayout = inflate(getContext(), R.layout.form_question_container_view, this);

        containerView = inflatedLayout.findViewById(R.id.questionContainer);

        isRequiredView = findViewById(R.id.questionRequired);

        setIsRequired(question.question.required);

        questionTitle = question.question.title;
        questionType = question.question.type;

        questionNotesView = findViewById(R.id.questionNotesBtn);

        setQuestionNotesRequired(question.question.noteRequired);
        noteRequiredInit = question.question.noteRequired;
        // The notes editor is inflated inside the container and then detached. A view that still
        // has a parent cannot be added as the dialog's content, so removeView must run before
        // setView.
        final LinearLayout dialogView = (LinearLayout) containerView.findViewById(R.id.questionNotesEditText);

        questionNotes = dialogView.findViewById(R.id.notesField);
        containerView.removeView(dialogView);

        final AlertDialog notesDialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.notes_for_question)
                .setMessage(question.question.title)
                .setView(dialogView)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Empty input is stored as null, so hasNotes becomes false and a required
                        // note shows as missing again.
                        String notesValue = questionNotes.getText().toString();
                        notes = TextUtils.isEmpty(notesValue) ? null : notesValue;
                        hasNotes = notes != null;

                        updateQuestionButtonUI(questionNotesView, hasNotes, notesRequired);
                        validate();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Cancel puts the last confirmed note back into the field, discarding any
                        // unconfirmed edits.
                        questionNotes.setText(notes);
                    }
                })
                .create();

        questionNotesView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                notesDialog.show();
            }
        });

        // Captured so that the anonymous click listener can pass the container, and not itself, to
        // the activity.
        final FormQuestionContainerView currentView = this;

        questionImageView = findViewById(R.id.questionImageBtn);

        mediaIntentLoader = findViewById(R.id.mediaIntentLoader);

        setQuestionImageRequired(question.question.imageRequired);
        imageRequiredInit = question.question.imageRequired;

        questionImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // With an image attached, the tap offers preview or clear. Without one, it starts
                // selection, but only if the button is enabled, which blocks a second picker while
                // one is already open.
                if (hasImage) {
                    PopupMenu popup = new PopupMenu(parentActivity, questionImageView);
                    popup.getMenuInflater().inflate(R.menu.form_question_image_menu, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.imagePreview:

                                    Intent attachmentIntent = new Intent(Intent.ACTION_VIEW);
                                    attachmentIntent.setDataAndType(questionImageUri, "image/*");
                                    // The viewer app needs read permission for the content URI of
                                    // the selected image.
                                    attachmentIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    parentActivity.startActivity(attachmentIntent);

                                    break;

                                case R.id.imageClear:
                                    // Clearing goes through setQuestionImage, which also resets
                                    // the button colour and revalidates.
                                    setQuestionImage(null, null);
                                    break;
                            }
                            return true;
                        }
                    });

                    popup.show();
                } else if (questionImageView.isEnabled()) {

                    // The button stays disabled and hidden behind the loader until
                    // setQuestionImageClosed runs; setQuestionImage also calls it.
                    questionImageView.setEnabled(false);
                    mediaIntentLoader.setVisibility(View.VISIBLE);

                    // the loader takes the place and size of the image button while the picker is open
                    LayoutParams params = new LayoutParams(view.getWidth(), view.getHeight());

                    mediaIntentLoader.setLayoutParams(params);

                    view.setVisibility(View.GONE);

                    parentActivity.startQuestionImageSelection(currentView);
                }
            }
        });

        questionDescription = inflatedLayout.findViewById(R.id.questionDescription);

        ((TextView) inflatedLayout.findViewById(R.id.questionTitle)).setText(question.question.title);

        String remarks = question.question.remarks;
        // The description is shown only for non-empty remarks. hasDescription lets
        // toggleViewAvailability restore it later.
        if (remarks != null && !remarks.equals("")) {

            hasDescription = true;

            questionDescription.setText(remarks);
            questionDescription.setVisibility(View.VISIBLE);
        }

        FormQuestionView childView = null;

        // Every case sets the child's containerView so the child can call validate(). A type not
        // listed here adds no child.
        switch (questionType) {
            case "free_text":

                childView = new FormQuestionFreeTextView(getContext());
                childView.containerView = this;
                childViews.add(childView);

                break;
            case "number":

                childView = new FormQuestionNumberView(getContext());
                childView.containerView = this;
                childViews.add(childView);

                break;
            case "single_choice":
            case "multi_choice":

                // Both choice types share one view, and only the multiple flag tells them apart.
                boolean multiple = questionType.equals("multi_choice");

                childView = new FormQuestionSelectionView(getContext()).initWithOptions(question._answers, multiple);

                childView.containerView = this;
                childViews.add(childView);

                break;
            case "scale":

                childView = new FormQuestionScaleView(getContext())
                            .initWithOptions(question.question.maxValue, question.question.minValue);

                childView.containerView = this;
                childViews.add(childView);

                break;
            case "signature":

                childView = new FormQuestionSignatureView(getContext());
                childView.containerView = this;
                childViews.add(childView);
                break;
            case "image":

                childView = new FormQuestionImageView(getContext()).initWithOptions(parentActivity);

                childView.containerView = this;
                childViews.add(childView);
                break;
            case "barcode":

                childView = new FormQuestionBarcodeView(getContext()).initWithOptions(parentActivity);

                childView.containerView = this;
                childViews.add(childView);
                break;
            case "time":

                childView = new FormQuestionTimeView(getContext()).initWithOptions(parentActivity);

                childView.containerView = this;
                childViews.add(childView);
                break;
            case "date":

                childView = new FormQuestionDateView(getContext()).initWithOptions(parentActivity);

                childView.containerView = this;
                childViews.add(childView);
                break;
            case "datetime":

                // The date view is added before the time view because getAnsweredQuestionObject
                // reads them by index 0 and 1.
                childView = new FormQuestionDateView(getContext()).initWithOptions(parentActivity);

                childView.containerView = this;
                childViews.add(childView);

                childView = new FormQuestionTimeView(getContext()).initWithOptions(parentActivity);

                // Pushes the time view 50 dp down inside the RelativeLayout so it sits below the
                // date view and does not overlap it.
                RelativeLayout.LayoutParams timeViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                timeViewParams.setMargins(0, UI.dpsToPixels(getContext(), 50), 0, 0);

                childView.setLayoutParams(timeViewParams);

                childView.containerView = this;
                childViews.add(childView);
                break;
        }

        // Created only after the children exist. setQuestionImage and getAnsweredQuestionObject
        // then fill its image, answers and note.
        reportFormQuestion = new ReportFormQuestion(question.question.id, questionType);

        for (FormQuestionView child : childViews) {

            RelativeLayout questionContent = findViewById(R.id.questionContent);

            questionContent.addView(child);
        }
    }

    /**
     * Every child must report an answer, and the question must not be disabled. With no children,
     * the result depends only on isDisabled.
     */
    public Boolean isAnswered() {

        for (FormQuestionView child : childViews) {

            if (!child.isAnswered()) {
                return false;
            }
        }

        return !isDisabled;
    }

    public void openAnswerNotesDialog(String answerId, String answerTitle, Map<String, String> answerNotes, LinearLayout notesButton) {

        parentActivity.openAnswerNotesDialog(answerId, answerTitle, answerNotes, notesButton);
    }

    public void setIsRequired(Boolean required) {

        isRequired = required;
        isRequiredView.setVisibility(required ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns the button from its loader state first. A bitmap is stored as a ReportFile capped at
     * 1024×1024, and a null bitmap removes the stored file.
     */
    public void setQuestionImage(Bitmap bitmap, Uri questionImageUri) {

        setQuestionImageClosed();

        hasImage = bitmap != null;

        reportFormQuestion.questionImageFile = bitmap != null ? new ReportFile(getContext())
                .setMaximumDimensions(new Size(1024, 1024))
                .setBitmapData(bitmap) : null;

        this.questionImageUri = questionImageUri;

        updateQuestionButtonUI(questionImageView, hasImage, imageRequired);

        validate();
    }

    /**
     * Undoes what the image button does when a selection starts: it re-enables and shows the
     * button again and hides the loader.
     */
    public void setQuestionImageClosed() {

        questionImageView.setEnabled(true);
        mediaIntentLoader.setVisibility(View.GONE);
        questionImageView.setVisibility(View.VISIBLE);
    }

    public void setQuestionImageRequired(Boolean required) {

        imageRequired = required;

        updateQuestionButtonUI(questionImageView, hasImage, imageRequired);
    }

    /**
     * Repaints only when there is no note text; when a note exists, the button already shows the
     * valid background, which outranks the required state anyway.
     */
    public void setQuestionNotesRequired(Boolean required) {

        notesRequired = required;

        if (notes == null || notes.equals("")) {

            updateQuestionButtonUI(questionNotesView, hasNotes, notesRequired);
        }
    }

    /**
     * Returns early when the view is already in the requested state, so repeated calls do no
     * redraw work.
     */
    public void toggleViewAvailability(boolean disabled) {

        if ((disabled && isDisabled) || (!disabled && !isDisabled)) {

            return;
        }

        setAlpha(disabled ? 0.2f : 1.0f);
        findViewById(R.id.questionBtns).setVisibility(disabled ? View.GONE : View.VISIBLE);

        if (hasDescription) {

            questionDescription.setVisibility(disabled ? View.GONE : View.VISIBLE);
        }

        if (isRequired) {

            // INVISIBLE keeps the marker's space so the title does not shift, while the other
            // parts use GONE.
            isRequiredView.setVisibility(disabled ? View.INVISIBLE : View.VISIBLE);
        }

        for (FormQuestionView childView : childViews) {

            // Selection views redraw their answer rows when the question is shown again.
            if (!disabled && childView instanceof FormQuestionSelectionView) {

                ((FormQuestionSelectionView) childView).drawAnswerViews(null);
            }

            childView.setVisibility(disabled ? View.GONE : View.VISIBLE);
        }

        // Updated last; isAnswered and validate read this flag.
        isDisabled = disabled;
    }

    /**
     * A disabled question returns true without changing any visuals. Otherwise a missing required
     * answer, note or image returns false. For example, an answered question whose required note
     * is empty still fails. The red container background appears only after the activity has
     * started final validation, but the marker turns the required colour at once.
     */
    public Boolean validate() {

        if (!isDisabled) {

            if ((isRequired && !isAnswered()) || (notesRequired && !hasNotes) || (imageRequired && !hasImage)) {

                if (parentActivity.finalValidationStarted) {
                    containerView.setBackground(getContext().getDrawable(R.drawable.form_question_required));
                }

                isRequiredView.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorRequired), android.graphics.PorterDuff.Mode.SRC_IN);
                return false;
            }
            containerView.setBackground(getContext().getDrawable(R.drawable.form_question_background));
            isRequiredView.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorValidationOk), android.graphics.PorterDuff.Mode.SRC_IN);
        }
        return true;
    }
}
