/*
 * A form question answered by text typed into a field; the container revalidates on every edit and
 * the text is submitted unchanged as the answer.
 */
package com.mirenix.ezguard.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.mirenix.ezguard.R;
import com.mirenix.ezguard.data.entities.ReportFormAnswer;

import java.util.ArrayList;
import java.util.List;

public class FormQuestionNumberView extends FormQuestionView {

    public FormQuestionNumberView(Context context, AttributeSet attrs, int defStyle) {
        // Each constructor inflates the layout through init, so the field exists before any getter
        // runs.
        super(context, attrs, defStyle);init();
    }

    public FormQuestionNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);init();
    }

    public FormQuestionNumberView(Context context) {
        super(context);init();
    }


    /**
     * Reads the text from the view on each call; no copy is kept.
     */
    private CharSequence getValue() {
        return ((TextView) findViewById(R.id.value)).getText().toString();
    }

    @Override
    public List<ReportFormAnswer> getAnswers() {
        List<ReportFormAnswer> output = new ArrayList<ReportFormAnswer>();
        if (isAnswered())
            output.add(new ReportFormAnswer(null, getValue().toString(), null, null));
        return output;
    }

    public void init() {
        inflate(getContext(), R.layout.form_question_number, FormQuestionNumberView.this);
        final EditTextListener valueView = findViewById(R.id.value);
        valueView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Revalidating after every change means clearing the field turns isAnswered false
                // at once.
                containerView.validate();
            }
        });

        valueView.setKeyImeChangeListener(new EditTextListener.KeyImeChange() {
            @Override
            public boolean onKeyIme(int keyCode, KeyEvent event) {
                // Clears focus on the back key or when keyCode equals IME_ACTION_DONE; returning
                // false leaves the event to normal handling.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || keyCode == EditorInfo.IME_ACTION_DONE)
                    valueView.clearFocus();
                return false;
            }
        });
    }

    @Override
    public Boolean isAnswered() {
        // Only an empty string counts as unanswered; whitespace such as a single space is an
        // answer.
        return (!TextUtils.isEmpty(getValue()));
    }
}
