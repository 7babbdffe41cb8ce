/*
 * Date answer widget: initWithOptions inflates the layout and builds one DatePickerDialog that is
 * reused on each tap. A picked date is stored as a year-month-day string, and the clear icon sets
 * it back to null. A null value means unanswered. The selected year, month and day fields track
 * the date the dialog should show. Months are zero-based, as in Calendar and DatePicker, and
 * become one-based only in the stored string.
 */
package com.mirenix.ezguard.views;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirenix.ezguard.R;
import com.mirenix.ezguard.activities.FormSubmissionActivity;
import com.mirenix.ezguard.data.entities.ReportFormAnswer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class FormQuestionDateView extends FormQuestionView {

    /**
     * Null until a date is picked, and set back to null by the clear icon.
     */
    private String value = null;

    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;

    private DatePickerDialog datePickerDialog;

    public FormQuestionDateView(Context context) {
        super(context);
    }

    public FormQuestionDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FormQuestionDateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Loads today's date into the selected fields; it does not touch the dialog itself.
     */
    private void setCurrentDate() {

        Calendar calendar = Calendar.getInstance();

        selectedYear = calendar.get(Calendar.YEAR);
        selectedMonth = calendar.get(Calendar.MONTH);
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public List<ReportFormAnswer> getAnswers() {

        List<ReportFormAnswer> ret = new ArrayList<ReportFormAnswer>();

        if (isAnswered()) {
            ret.add(new ReportFormAnswer(null, value, null, null));
        }
        return ret;
    }

    public String getValue() {

        return value;
    }

    public FormQuestionDateView initWithOptions(FormSubmissionActivity parentActivity) {

        inflate(getContext(), R.layout.form_question_date, this);

        final TextView dateValueView = findViewById(R.id.dateValue);
        final ImageView clearValueView = findViewById(R.id.clearValue);

        setCurrentDate();

        datePickerDialog = new DatePickerDialog(parentActivity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {

                // The month is shifted to one-based and zero-padded, while the year is printed
                // unpadded. For example, month 0 and day 7 give "-01-07" after the year.
                value = String.format(Locale.US, "%s-%02d-%02d", year, (month+1), day);
                dateValueView.setText(value);
                dateValueView.setTypeface(null, Typeface.BOLD);

                selectedDay = day;
                selectedMonth = month;
                selectedYear = year;
                // Keeps the dialog on the chosen date for its next opening.
                datePickerDialog.updateDate(year, month, day);

                clearValueView.setVisibility(View.VISIBLE);

                containerView.validate();
            }
        }, selectedYear, selectedMonth, selectedDay);

        datePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Resets the dialog to the selected fields on any dismissal, so a date scrolled to
                // but not confirmed does not persist.
                datePickerDialog.updateDate(selectedYear, selectedMonth, selectedDay);
            }
        });

        View button = findViewById(R.id.button);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // When a value already exists, the picker is moved to today's date before it
                // opens. When there is no value, it shows whatever the selected fields hold.
                if (isAnswered()) {

                    setCurrentDate();
                    datePickerDialog.updateDate(selectedYear, selectedMonth, selectedDay);
                }
                datePickerDialog.show();
            }
        });

        clearValueView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                view.setVisibility(View.GONE);

                // Clearing resets the selected fields to today, so the next opening starts from
                // the current date.
                setCurrentDate();

                value = null;
                dateValueView.setText(R.string.incident_property_non_selected);
                dateValueView.setTypeface(null, Typeface.NORMAL);

                containerView.validate();
            }
        });

        return this;
    }

    @Override
    public Boolean isAnswered() {

        return value != null;
    }
}
