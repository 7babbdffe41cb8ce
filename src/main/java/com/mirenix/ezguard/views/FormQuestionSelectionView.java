/*
 * A form question whose answers are chosen from a list, as radio-style rows for single select or
 * checkboxes for multi select. initWithOptions sorts the options by indexPos and draws them,
 * adding a search box above 15 options; each query redraws the rows through drawAnswerViews with a
 * title filter. The selection lives in selectedChoices by answer id, apart from the rows, so it
 * survives redraws. Row listeners route each change through handleSelectionChanged, which updates
 * the list, the note and image requirement counts and the container.
 */
package com.mirenix.ezguard.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.mirenix.ezguard.R;
import com.mirenix.ezguard.data.entities.AppConfigFormAnswer;
import com.mirenix.ezguard.data.entities.ReportFormAnswer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class FormQuestionSelectionView extends FormQuestionView {

    private boolean isMultiSelect;
    /**
     * Answer ids as strings; the source for getAnswers and for rechecking rows when they are
     * redrawn.
     */
    private List<String> selectedChoices = new ArrayList<String>();
    /**
     * Notes per answer id, filled in through the container's notes dialog, which receives this
     * map.
     */
    private Map<String, String> choicesNotes = new HashMap<String, String>();

    private static final Integer MAX_ANSWERS_DISPLAY = 100;
    private List<AppConfigFormAnswer> answerList;

    /**
     * Number of selected answers requiring a note or an image; above zero, the container marks the
     * question as requiring one.
     */
    private int notesRequiredAnswerCount = 0;
    private int imageRequiredAnswerCount = 0;

    /**
     * Draw the selectable or multi selectible radio/checkbox views
     */
    public void drawAnswerViews(final String filter) {
        final LinearLayout answers = findViewById(R.id.answersList);
        // Every call rebuilds all rows; removed rows no longer have answers as parent, so the
        // listener's parent check ignores their later events.
        answers.removeAllViews();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int count = 0;
        for (final AppConfigFormAnswer answer : answerList) {
            // The filter matches anywhere in the title, ignoring case; a null filter draws every
            // option.
            if (filter != null && !StringUtils.containsIgnoreCase(answer.title, filter)) continue;
            if (count >= MAX_ANSWERS_DISPLAY) {
                count++;
                break;
            }
            final LinearLayout view = (LinearLayout) inflate(getContext(), isMultiSelect ? R.layout.form_multi_select_item : R.layout.form_single_select_item, null);
            view.setLayoutParams(layoutParams);
            final CompoundButton checkBtn = view.findViewWithTag("selectBtn");
            final ImageView clearVBtn = view.findViewWithTag("clearBtn");
            final LinearLayout notesView = view.findViewWithTag("notesBtn");
            final LinearLayout notesLayout = notesView;

            checkBtn.setText(answer.title);
            // Giving the button the answer id lets answers.findViewById tell whether an answer
            // currently has a drawn row.
            checkBtn.setId(answer.id);
            checkBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    /*
                     * Ignore events from checked items outside views
                     * eg from a filterable search result set
                     */

                    if (view.getParent() != answers) return;
                    if (!isMultiSelect && isChecked) {
                        // Earlier choices hidden by the filter have no row to uncheck.
                        for (AppConfigFormAnswer other : answerList) {
                            if (other != answer && selectedChoices.contains(other.id.toString())
                                    && answers.findViewById(other.id) == null) {
                                selectedChoices.remove(other.id.toString());
                                // Subtracts what handleSelectionChanged would on an uncheck, so
                                // the counts keep matching the selected answers that need a note
                                // or image.
                                notesRequiredAnswerCount -= other.noteRequired ? 1 : 0;
                                imageRequiredAnswerCount -= other.imagedRequired ? 1 : 0;
                            }
                        }
                    }
                    handleSelectionChanged(buttonView, answer, isChecked);
                    if (isMultiSelect) {
                        // The notes button shows only for checked rows and takes the valid style
                        // once a note exists for the answer.
                        notesView.setVisibility(isChecked ? VISIBLE : GONE);
                        notesLayout.setBackground(getContext().getDrawable(
                                (choicesNotes.get(answer.id.toString()) != null) ?
                                        R.drawable.form_question_btn_valid :
                                        R.drawable.form_question_btn
                        ));
                    } else {
                        if (isChecked) {
                            // The newly chosen answer's jump target goes to the container; the
                            // clear button passes null instead.
                            containerView.handleQuestionJump(answer.jumpToQuestion);
                            for (int i=0; i < answers.getChildCount(); i++) {
                                final CompoundButton btn = answers.getChildAt(i).findViewWithTag("selectBtn");
                                if (btn != buttonView) {
                                    // Unchecking a drawn row fires its own listener, which removes
                                    // that choice and its counts through handleSelectionChanged;
                                    // rows already unchecked fire nothing, as CompoundButton
                                    // reports only actual changes.
                                    btn.setChecked(false);
                                    ((LinearLayout) btn.getParent()).findViewWithTag("clearBtn").setVisibility(GONE);
                                } else {
                                    ((LinearLayout) btn.getParent()).findViewWithTag("clearBtn").setVisibility(VISIBLE);
                                }
                            }
                        }
                    }
                }
            });

            if (isMultiSelect) {
                notesView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        containerView.openAnswerNotesDialog(answer.id.toString(), answer.title, choicesNotes, notesLayout);
                    }
                });
            } else {
                clearVBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkBtn.setChecked(false);
                        v.setVisibility(GONE);
                        containerView.handleQuestionJump(null);
                    }
                });
            }

            // Restores the check state of a remembered choice. The row is not added yet, so the
            // listener returns early and the choice is not added or counted twice.
            if (selectedChoices.contains(answer.id.toString())) {
                checkBtn.setChecked(true);
                checkBtn.setTypeface(Typeface.DEFAULT_BOLD);

                if (clearVBtn != null)
                    clearVBtn.setVisibility(VISIBLE);

                if (notesLayout != null) {
                    notesLayout.setVisibility(VISIBLE);
                    notesLayout.setBackground(getContext().getDrawable(
                            (choicesNotes.get(answer.id.toString()) != null) ?
                                    R.drawable.form_question_btn_valid :
                                    R.drawable.form_question_btn
                    ));
                }
            }

            answers.addView(view);
            // At most 100 rows are drawn; a further match raises count to 101 at the break. Any
            // count above 100 shows the notice, and 0 shows the "no answers" view.
            count++;
        }
        findViewById(R.id.noAnswersFound).setVisibility((count == 0) ? VISIBLE : GONE);
        ConstraintLayout maxAnswersDisplayed = findViewById(R.id.maxAnswersDisplayed);
        maxAnswersDisplayed.setVisibility((count > MAX_ANSWERS_DISPLAY) ? VISIBLE : GONE);
        final TextView maxAnswersText = maxAnswersDisplayed.findViewById(R.id.maxAnswersDisplayedText);
        // The notice shows the limit, 100, not how many matches were left out.
        maxAnswersText.setText(getContext().getString(R.string.form_max_ans_displayed, MAX_ANSWERS_DISPLAY.toString()));
    }

    public FormQuestionSelectionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FormQuestionSelectionView(Context context) {
        super(context);
    }

    public FormQuestionSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Change event handler for the selectable or multi selectible radio/checkbox views.
     */
    private void handleSelectionChanged(CompoundButton buttonView, AppConfigFormAnswer answer, Boolean isChecked) {
        // Runs once per real change of a drawn row, so adds and removes stay paired with the count
        // updates below.
        if (isChecked) {
            selectedChoices.add(answer.id.toString());
            buttonView.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            selectedChoices.remove(answer.id.toString());
            buttonView.setTypeface(Typeface.DEFAULT);
        }

        // Only answers flagged as requiring a note or image move the counts: checking two
        // note-required answers gives 2, and unchecking one leaves 1, so notes stay required.
        notesRequiredAnswerCount += answer.noteRequired ? (isChecked ? 1 : -1) : 0;
        imageRequiredAnswerCount += answer.imagedRequired ? (isChecked ? 1 : -1) : 0;

        // The container's initial flags keep the requirement on even when no selected answer asks
        // for it.
        containerView.setQuestionNotesRequired(
                notesRequiredAnswerCount > 0
                        || containerView.noteRequiredInit
        );

        containerView.setQuestionImageRequired(
                imageRequiredAnswerCount > 0
                        || containerView.imageRequiredInit
        );

        containerView.validate();
    }

    @Override
    public List<ReportFormAnswer> getAnswers() {
        List<ReportFormAnswer> output = new ArrayList<ReportFormAnswer>();
        if (isAnswered()) {
            // One answer per selected id, parsed back to an int, with its note or null when none
            // was written.
            for (String selectedChoice : selectedChoices) {
                output.add(new ReportFormAnswer(
                        Integer.parseInt(selectedChoice),
                        null,
                        null,
                        choicesNotes.get(selectedChoice)
                ));
            }
        }
        return output;
    }

    public FormQuestionSelectionView initWithOptions(final List<AppConfigFormAnswer> options, final Boolean isMultiSelect) {
        this.answerList = options;
        this.isMultiSelect = isMultiSelect;
        inflate(getContext(), isMultiSelect ? R.layout.form_question_multi_select : R.layout.form_question_single_select, FormQuestionSelectionView.this);
        // Sorts the list passed in, not a copy, in ascending indexPos.
        Collections.sort(this.answerList, new Comparator<AppConfigFormAnswer>() {
            @Override
            public int compare(AppConfigFormAnswer appConfigFormAnswer, AppConfigFormAnswer t1) {
                return appConfigFormAnswer.indexPos - t1.indexPos;
            }
        });

        if (this.answerList.size() > 15) {
            final SearchView searchView = findViewById(R.id.searchInput);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String newText) {
                    // Returning false on submit leaves the search view's default handling in
                    // place.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // An empty query passes null, which draws every option.
                    drawAnswerViews(searchView.getQuery().length() == 0 ? null : newText);
                    return false;
                }
            });

            searchView.setVisibility(VISIBLE);
        }

        drawAnswerViews(null);
        return this;
    }

    @Override
    public Boolean isAnswered() {
        return (selectedChoices.size() > 0);
    }
}
