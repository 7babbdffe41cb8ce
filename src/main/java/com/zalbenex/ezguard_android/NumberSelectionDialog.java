/*
 * Shows a dialog with a seek bar for choosing an integer between minvalue and maxvalue. Callers
 * set the public minvalue, maxvalue, result and title fields before showing it. onStart maps them
 * onto the bar, whose progress runs from 0 to maxvalue - minvalue, and every move of the bar
 * rewrites result as progress plus minvalue. canceled stays true unless OK is pressed, so after
 * dismissal the caller reads canceled and result.
 */
package com.zalbenex.ezguard_android;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class NumberSelectionDialog extends Dialog implements
		SeekBar.OnSeekBarChangeListener, View.OnClickListener {

	/**
	 * Set to false only by onOk; pressing Cancel or Back leaves it true.
	 */
	public boolean canceled = true;
	public int maxvalue = 0;
	public int minvalue = 0;
	public int result = 0;
	public String title;
	private static DialogInterface.OnCancelListener cancelListener;

	public NumberSelectionDialog(Context context) {
		super(context, true, cancelListener);
		cancelListener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dismiss();
			}
		};
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.number_selection_layout);
		SeekBar seekBar = (SeekBar) findViewById(R.id.number_selection_body_seek_bar);
		seekBar.setOnSeekBarChangeListener(this);
		setTitle(R.string.Select_Answer);
		Button btn = (Button) findViewById(R.id.number_selection_footer_ok);
		btn.setOnClickListener(this);
		btn = (Button) findViewById(R.id.number_selection_footer_cancel);
		btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (R.id.number_selection_footer_ok == v.getId())
			onOk(v);
		else if (R.id.number_selection_footer_cancel == v.getId())
			onCancel(v);
	}

	@Override
	public void onStart() {
		super.onStart();
		SeekBar seekBar = (SeekBar) findViewById(R.id.number_selection_body_seek_bar);
		// The starting result is clamped into the bar's range: with minvalue 5 and maxvalue 20 the
		// bar max is 15, so a result of 3 gives progress 0 and a result of 25 gives progress 15.
		int TempResult = result;
		seekBar.setMax(maxvalue - minvalue);
		int ProgressToSet = TempResult - minvalue;
		if (0 > ProgressToSet)
			ProgressToSet = 0;
		if (TempResult - minvalue > 0)
			ProgressToSet = TempResult - minvalue;
		if (ProgressToSet > maxvalue - minvalue)
			ProgressToSet = maxvalue - minvalue;
		seekBar.setProgress(ProgressToSet);
		// SetText rewrites result from the clamped progress, so a starting result of 3 becomes 5.
		SetText();
		TextView tv = (TextView) findViewById(R.id.number_selection_body_min_value);
		tv.setText(minvalue + "");
		tv = (TextView) findViewById(R.id.number_selection_body_max_value);
		tv.setText(maxvalue + "");
		tv = (TextView) findViewById(R.id.number_selection_header_title);
		tv.setText(title + "");
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Fires both for user drags and for setProgress, keeping result and the label in step with
		// the bar.
		SetText();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	private void SetText() {
		SeekBar seekBar = (SeekBar) findViewById(R.id.number_selection_body_seek_bar);
		TextView tv = (TextView) findViewById(R.id.number_selection_selected_value);
		// Progress 7 with minvalue 5 gives a result of 12.
		result = seekBar.getProgress() + minvalue;
		tv.setText(result + "");
	}

	public void onOk(View view) {
		canceled = false;
		dismiss();
	}

	public void onCancel(View view) {
		dismiss();
	}

	private void SetButtonPositions() {
		View view = findViewById(R.id.number_selection_footer_ok);
		SetViewSizeToHalfOfDialog(view);
		view = findViewById(R.id.number_selection_footer_cancel);
		SetViewSizeToHalfOfDialog(view);
	}

	/**
	 * Each button is sized to half the screen width less a 40 pixel border, so a 720 pixel wide
	 * screen gives (720 - 40) / 2 = 340.
	 */
	private void SetViewSizeToHalfOfDialog(View view) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view
				.getLayoutParams();
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = getDisplaySize(display);
		int width = size.x;
		int border = 40;
		width = width - border;
		params.width = width / 2;
		view.setLayoutParams(params);
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private static Point getDisplaySize(final Display display) {
		final Point point = new Point();
		// Display.getSize exists only from API level 13. On older devices the call throws
		// NoSuchMethodError, and the deprecated width and height getters are used instead.
		try {
			display.getSize(point);
		} catch (java.lang.NoSuchMethodError ignore) { // Older device
			point.x = display.getWidth();
			point.y = display.getHeight();
		}
		return point;
	}
}
