package com.mirenix.ezguard.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.mirenix.ezguard.data.entities.ReportFormAnswer;

import java.util.List;

/**
 * Base for form question views; subclasses override getAnswers and isAnswered.
 */
public class FormQuestionView extends RelativeLayout {

    protected FormQuestionContainerView containerView;

    public FormQuestionView(Context context) {
        super(context);
    }

    public FormQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FormQuestionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns the list of answers for this question
     *
     * @return List of ReportFormAnswer
     */
    public List<ReportFormAnswer> getAnswers() {
        // Default returns null, not an empty list; subclasses override this.
        return null;
    }

    /**
     * Returns the parent container view
     *
     * @return FormQuestionContainerView
     */
    public FormQuestionContainerView getContainerView() {
        return containerView;
    }

    /**
     * Checks if the question is answered
     *
     * @return True if is answered
     */
    public Boolean isAnswered() {
        // Default counts the question as unanswered.
        return false;
    }
}
