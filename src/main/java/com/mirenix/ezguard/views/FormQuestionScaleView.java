/*
 * A form question answered by picking an integer between minValue and maxValue on a seek bar. The
 * bar runs from 0 to max minus min and each progress is shifted by minValue. value stays null,
 * meaning unanswered, until the user touches the bar, and the clear button sets it back to null.
 * initWithOptions must be called before use.
 */
package com.mirenix.ezguard.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mirenix.ezguard.R;
import com.mirenix.ezguard.data.entities.ReportFormAnswer;

import java.util.ArrayList;
import java.util.List;

public class FormQuestionScaleView extends FormQuestionView {

    public FormQuestionScaleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FormQuestionScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FormQuestionScaleView(Context context) {
        super(context);
    }

    private Integer value = null;
    /**
     * Set only around the clear's setProgress(0) so the resulting progress callback is ignored
     * instead of recording minValue.
     */
    private boolean fromClear = false;

    private FormQuestionScaleView formQuestionScaleView;

    @Override
    public List<ReportFormAnswer> getAnswers() {
        List<ReportFormAnswer> output = new ArrayList<ReportFormAnswer>();
        if (isAnswered())
            output.add(new ReportFormAnswer(null, value.toString(), null, null));
        return output;
    }

    public FormQuestionScaleView initWithOptions(final Integer maxValue, final Integer minValue) {
        inflate(getContext(), R.layout.form_question_scale, FormQuestionScaleView.this);

        formQuestionScaleView = FormQuestionScaleView.this;
        final TextView maxValueView = findViewById(R.id.maxValue);
        maxValueView.setText(maxValue.toString());

        final TextView minValueView = findViewById(R.id.minValue);
        minValueView.setText(minValue.toString());

        final TextView selectedValueView = findViewById(R.id.selectedValue);
        final ImageView clearView = findViewById(R.id.clearValue);
        clearView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(GONE);
                selectedValueView.setText(R.string.none);
                fromClear = true;
                value = null;
                SeekBar seekBar = formQuestionScaleView.findViewById(R.id.scaleBar);
                seekBar.setProgress(0);
                // Reset here too, because setProgress(0) fires no callback when progress is
                // already 0, and a lingering flag would swallow the next real move.
                fromClear = false;
                containerView.validate();
            }
        });
        SeekBar seekbar = findViewById(R.id.scaleBar);
        // Example: min 1 and max 10 give a bar of 0 to 9, and progress 4 becomes value 5 in
        // onProgressChanged.
        seekbar.setMax(maxValue - minValue);
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (fromClear) {
                    fromClear = false;
                    return;
                }
                int val = i + minValue;
                selectedValueView.setText(""+val);
                value = val;
                containerView.validate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // A touch without movement fires no progress change, so a first touch sets value
                // to minValue and answers the question; an existing value is kept.
                value = (value != null) ? value : minValue;
                selectedValueView.setText(""+String.valueOf(value));
                containerView.validate();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The clear button appears only once a drag or tap ends.
                clearView.setVisibility(VISIBLE);
            }
        });
        return this;
    }

    @Override
    public Boolean isAnswered() {
        return (value != null);
    }
}
