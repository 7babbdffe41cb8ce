/*
 * Lets the user pick a date and then a time in two chained framework dialogs opened from the time
 * button. The results are written as text into the dateValue and timeValue views of the host
 * activity, so those views must exist in the activity's layout. The fragment itself stores
 * nothing.
 */
package com.mirenix.ezguard.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import com.mirenix.ezguard.R;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A simple {@link Fragment} subclass.
 */
public class TimeAndDateFragment extends Fragment {

    public TimeAndDateFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_time_and_date, container, false);

        Button timeBtn = view.findViewById(R.id.timeBtn);
        timeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment newFragment = new DatePickerFragment();
                newFragment.show(getActivity().getFragmentManager(), "Date Picker");
            }
        });

        return view;
    }

    /**
     * Shown first; when the user confirms, it writes the date and opens the time dialog straight
     * away.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            TextView dateValueView = getActivity().findViewById(R.id.dateValue);

            Calendar cal = Calendar.getInstance();
            // Zeroing the millis first makes the Date exactly midnight of the chosen day, since
            // Calendar.set leaves the milliseconds field untouched.
            cal.setTimeInMillis(0);
            cal.set(year, month, day, 0, 0, 0);
            Date date = cal.getTime();

            // Formatted in the short date style of the device locale; the month is zero-based as
            // the dialog gives it, which matches Calendar.
            dateValueView.setText(DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(date));

            DialogFragment newFragment = new TimePickerFragment();
            newFragment.show(getActivity().getFragmentManager(), "Time Picker");
        }
    }

    /**
     * The dialog it creates runs in 24-hour mode.
     */
    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current time as the default time in the picker
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hour, minute, true);
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            TextView timeValueView = getActivity().findViewById(R.id.timeValue);
            String time;

            // Pads minutes to two digits but leaves the hour unpadded: 9 and 5 give 9:05, 14 and 0
            // give 14:00, and 7 and 30 give 7:30.
            if (minute <= 9 && minute >= 1) {
                time = hourOfDay + ":0" + minute;
            } else if (minute == 0) {
                time = hourOfDay + ":00";
            } else {
                time = hourOfDay + ":" + minute;
            }

            timeValueView.setText(time);
        }
    }
}
