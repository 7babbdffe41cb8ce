/*
 * Builds the dialog in code: a scrolling column holding a date picker, a time picker and a
 * Cancel/OK row. setDate and set24HourFormat preset the pickers before showDialog. OK reads both
 * pickers into a Calendar with seconds and milliseconds zeroed, dismisses the dialog and reports
 * the parts. Cancel, a back press or a tap outside cancels the dialog, and the dialog's cancel
 * listener turns that into onCancel.
 */
package com.zalbenex.ezguard_android;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A dialog with a date picker and a time picker. Set hands the chosen moment, split into its
 * parts, to the listener together with the TextView given to the constructor (which may be null).
 */
public class CustomDateTimePicker {

	public interface ICustomDateTimeListener {
		/**
		 * monthNumber is 0-based, as in Calendar; date is the day of the month.
		 */
		void onSet(Dialog dialog, Calendar calendarSelected, Date dateSelected, int year,
				String monthFullName, String monthShortName, int monthNumber, int date,
				String weekDayFullName, String weekDayShortName, int hour24, int hour12,
				int min, int sec, String AM_PM, TextView textView);

		/**
		 * Called from the dialog's cancel listener, so it fires for every way the dialog is
		 * cancelled. It does not fire after OK, because OK dismisses rather than cancels.
		 */
		void onCancel();
	}

	private final ICustomDateTimeListener listener;
	private final TextView textView;
	private final Dialog dialog;
	private final DatePicker datePicker;
	private final TimePicker timePicker;

	public CustomDateTimePicker(Activity activity, ICustomDateTimeListener listener, TextView textView) {
		this.listener = listener;
		this.textView = textView;

		datePicker = new DatePicker(activity);
		timePicker = new TimePicker(activity);

		Button cancel = new Button(activity);
		cancel.setText(android.R.string.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cancel, not dismiss, so the cancel listener runs and the listener hears
				// onCancel.
				dialog.cancel();
			}
		});
		Button set = new Button(activity);
		set.setText(android.R.string.ok);
		set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSetClicked();
			}
		});

		LinearLayout buttons = new LinearLayout(activity);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		// Zero width with weight 1 splits the row evenly between the two buttons.
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(set, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

		LinearLayout content = new LinearLayout(activity);
		content.setOrientation(LinearLayout.VERTICAL);
		content.addView(datePicker);
		content.addView(timePicker);
		content.addView(buttons);

		ScrollView scrollView = new ScrollView(activity);
		// Lets the column scroll when it is taller than the dialog.
		scrollView.addView(content);

		dialog = new Dialog(activity);
		dialog.setContentView(scrollView);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				// With a null listener, cancelling only closes the dialog.
				if (CustomDateTimePicker.this.listener != null)
					CustomDateTimePicker.this.listener.onCancel();
			}
		});
	}

	public void set24HourFormat(boolean is24HourFormat) {
		timePicker.setIs24HourView(is24HourFormat);
	}

	public void setDate(Calendar calendar) {
		// Calendar and DatePicker both use 0-based months, so the month passes through unchanged.
		datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		// setHour takes a 0-23 value whether or not the 24-hour view is on.
		timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setMinute(calendar.get(Calendar.MINUTE));
	}

	public void showDialog() {
		dialog.show();
	}

	private void onSetClicked() {
		Calendar calendar = Calendar.getInstance();
		// The second is set to 0 because the pickers have no seconds. With the millisecond cleared
		// next, the Calendar holds exactly the chosen minute instead of the current time's
		// leftovers.
		calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
				timePicker.getHour(), timePicker.getMinute(), 0);
		calendar.set(Calendar.MILLISECOND, 0);
		Date date = calendar.getTime();

		int hour24 = calendar.get(Calendar.HOUR_OF_DAY);
		// Calendar.HOUR runs 0-11, so midnight and noon become 12. For example, 00:30 gives 12 AM,
		// 12:30 gives 12 PM and 13:30 gives 1 PM.
		int hour12 = calendar.get(Calendar.HOUR);
		if (hour12 == 0)
			hour12 = 12;

		// Dismissing does not fire the cancel listener, and the callback still receives this
		// dialog.
		dialog.dismiss();
		// Month and weekday names are formatted in the default locale. AM_PM is always the literal
		// "AM" or "PM", chosen from hour24.
		if (listener != null)
			listener.onSet(dialog, calendar, date, calendar.get(Calendar.YEAR),
					new SimpleDateFormat("MMMM", Locale.getDefault()).format(date),
					new SimpleDateFormat("MMM", Locale.getDefault()).format(date),
					calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
					new SimpleDateFormat("EEEE", Locale.getDefault()).format(date),
					new SimpleDateFormat("EEE", Locale.getDefault()).format(date),
					hour24, hour12, calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND),
					hour24 < 12 ? "AM" : "PM", textView);
	}
}
