/*
 * A form question that lets the user pick a time of day in a TimePickerDialog and reports it as a
 * single answer. initWithOptions must run before use: it inflates the layout, seeds the picker
 * with the current clock time, and wires the pick button, the clear icon and the dialog listeners.
 * Picking a time stores it as text, shows it in bold and asks the container to revalidate.
 * Clearing sets it back to null, so the question counts as unanswered.
 */
package com.mirenix.ezguard.views;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.mirenix.ezguard.R;
import com.mirenix.ezguard.activities.FormSubmissionActivity;
import com.mirenix.ezguard.data.entities.ReportFormAnswer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FormQuestionTimeView extends FormQuestionView {
    public TimePickerDialog timePickerDialog;
    /**
     * Hour and minute the dialog is reset to whenever it is reopened or dismissed.
     */
    private int selectedHour;
    private int selectedMinute;

    /**
     * Null while unanswered, otherwise zero-padded "HH:mm" text.
     */
    private String value = null;

    public FormQuestionTimeView(Context context) {
        super(context);
    }

    public FormQuestionTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FormQuestionTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public List<ReportFormAnswer> getAnswers() {
        List<ReportFormAnswer> answers = new ArrayList<ReportFormAnswer>();

        if (this.isAnswered()) {
            // Only the time text is set, as the second constructor argument.
            answers.add(new ReportFormAnswer(null, getValue(), null, null));
        }

        return answers;
    }

    public String getValue() {
        // Adds seconds, so "09:05" becomes "09:05:00"; getAnswers calls it only once a time is
        // set.
        return value + ":00";
    }

    public FormQuestionTimeView initWithOptions(FormSubmissionActivity activity) {
        inflate(getContext(), R.layout.form_question_time, this);
        final TextView timeValueText = (TextView) findViewById(R.id.timeValue);
        final ImageView clearIcon = (ImageView) findViewById(R.id.clearValue);

        // Runs before the dialog is built so it first opens at the current time.
        setCurrentTime();

        timePickerDialog = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Hour 9 and minute 5 give "09:05".
                value = String.format("%02d:%02d", hourOfDay, minute);
                timeValueText.setText(value);
                timeValueText.setTypeface(null, Typeface.BOLD);
                selectedHour = hourOfDay;
                selectedMinute = minute;
                timePickerDialog.updateTime(hourOfDay, minute);
                clearIcon.setVisibility(VISIBLE);
                containerView.validate();
            }
        }, selectedHour, selectedMinute, DateFormat.is24HourFormat(activity));

        timePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Discards any unconfirmed scrolling in the picker, so reopening shows the last
                // chosen time.
                timePickerDialog.updateTime(selectedHour, selectedMinute);
            }
        });

        findViewById(R.id.button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no answer yet, the dialog opens at the current time rather than the time
                // initWithOptions ran.
                if (value == null) {
                    setCurrentTime();
                    timePickerDialog.updateTime(selectedHour, selectedMinute);
                }
                timePickerDialog.show();
            }
        });

        clearIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(GONE);
                setCurrentTime();
                value = null;
                timeValueText.setText(R.string.incident_property_non_selected);
                timeValueText.setTypeface(null, Typeface.NORMAL);
                containerView.validate();
            }
        });

        return this;
    }

    @Override
    public Boolean isAnswered() {
        return value != null;
    }

    /**
     * Reads the device clock as a 24-hour hour (0–23) and minute; it does not update the dialog
     * itself, so callers do that.
     */
    public void setCurrentTime() {
        Calendar c = Calendar.getInstance();
        selectedHour = c.get(Calendar.HOUR_OF_DAY);
        selectedMinute = c.get(Calendar.MINUTE);
    }
}
