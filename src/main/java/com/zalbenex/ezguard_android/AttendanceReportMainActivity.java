/*
 * Entry screen for attendance reporting. It reads three string extras from its launching intent
 * and passes them unchanged to AttendanceReportStartShiftActivity, with a StartShift flag that
 * marks a shift start or a shift end. When that child returns RESULT_OK, this screen sets
 * RESULT_OK for its own caller and finishes, so a completed report closes both screens.
 */
package com.zalbenex.ezguard_android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class AttendanceReportMainActivity extends Activity{
	 
	/**
	 * One request code serves both the start and end buttons, so onActivityResult does not need to
	 * tell them apart.
	 */
	private final int ATENDANCE_REPORT_ACTIVITY_NEW_SHIFT=208;
	
	private String phoneData;
	private String locationInfo;
	private String phoneInfrastructure;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Utils.ValidateLanguage(this);
		super.onCreate(savedInstanceState);
		
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_attendance_report_main);
		
		phoneData				=this.getIntent().getStringExtra("phoneData");
		locationInfo			=this.getIntent().getStringExtra("locationInfo");
		phoneInfrastructure		=this.getIntent().getStringExtra("phoneInfrastructure");
	}
	
	public void OnStartShift(View view){
		Intent intent = new Intent(this, AttendanceReportStartShiftActivity.class);
		intent.putExtra("StartShift",true);
		intent.putExtra("phoneData",				phoneData);
		intent.putExtra("locationInfo",				locationInfo);
		intent.putExtra("phoneInfrastructure",		phoneInfrastructure);
		startActivityForResult(intent, ATENDANCE_REPORT_ACTIVITY_NEW_SHIFT);
	}
	
	/**
	 * Same as OnStartShift except that StartShift is false; the public (View) signature matches
	 * the form used by layout onClick handlers.
	 */
	public void OnEndShift(View view){
		Intent intent = new Intent(this, AttendanceReportStartShiftActivity.class);
		intent.putExtra("StartShift",false);
		intent.putExtra("phoneData",				phoneData);
		intent.putExtra("locationInfo",				locationInfo);
		intent.putExtra("phoneInfrastructure",		phoneInfrastructure);
		startActivityForResult(intent, ATENDANCE_REPORT_ACTIVITY_NEW_SHIFT);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == ATENDANCE_REPORT_ACTIVITY_NEW_SHIFT) {
			// Any other result, such as the user backing out of the child, leaves this screen
			// open.
			if (resultCode == Activity.RESULT_OK) {
				this.setResult(Activity.RESULT_OK);
				finish();
			}
		}
	}
}
