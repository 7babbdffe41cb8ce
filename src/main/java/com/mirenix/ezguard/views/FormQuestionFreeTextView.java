/*
 * Free-text answer widget: every constructor inflates its layout through init, so the field exists
 * straight after construction. Each text change asks the owning container to revalidate, and the
 * back key removes focus from the field. The question counts as answered whenever the field holds
 * any text.
 */
package com.mirenix.ezguard.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.TextView;

import com.mirenix.ezguard.R;
import com.mirenix.ezguard.data.entities.ReportFormAnswer;

import java.util.ArrayList;
import java.util.List;

public class FormQuestionFreeTextView extends FormQuestionView {
    public FormQuestionFreeTextView(Context context) {

        super(context);

        init();
    }

    public FormQuestionFreeTextView(Context context, AttributeSet attrs) {

        super(context, attrs);

        init();
    }

    public FormQuestionFreeTextView(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);

        init();
    }

    /**
     * Reads the text from the field on each call, so answers always reflect the current input.
     */
    private CharSequence getValue() {

        return ((TextView) findViewById(R.id.value)).getText();
    }

    @Override
    public List<ReportFormAnswer> getAnswers() {

        List<ReportFormAnswer> ret = new ArrayList<ReportFormAnswer>();

        // An empty field gives an empty list, not an answer with empty text.
        if (isAnswered()) {
            ret.add(new ReportFormAnswer(null, getValue().toString(), null, null));
        }
        return ret;
    }

    public void init() {

        inflate(getContext(), R.layout.form_question_free_text, this);

        // The field is an EditTextListener, whose key-IME callback is set below.
        final EditTextListener valueField =  findViewById(R.id.value);

        valueField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                containerView.validate();
            }
        });

        valueField.setKeyImeChangeListener(new EditTextListener.KeyImeChange() {
            @Override
            public boolean onKeyIme(int keyCode, KeyEvent event) {

                // The back key only clears focus; returning false leaves the key to its normal
                // handling.
                if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

                    valueField.clearFocus();
                }
                return false;
            }
        });
    }

    @Override
    public Boolean isAnswered() {

        // TextUtils.isEmpty is true for null or zero-length text, so text made only of spaces
        // still counts as answered.
        return !TextUtils.isEmpty(getValue());
    }
}
