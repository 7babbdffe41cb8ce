/*
 * Collects a start-of-shift or end-of-shift attendance report: a location, a shift, an employee
 * entry and a photo, then sends it through a chain of server requests. onCreate reads the caller's
 * extras and the site data cached in shared preferences, fills the two spinners, and fetches phone
 * and site data when they are not cached. Every server reply returns to OnRequestExecuted, which
 * picks the next step by request number: phone info leads to site info, and submitting leads to
 * the report post, then the image upload, then the completion call, then finish. The photo from
 * TakePhotoActivity is scaled down and saved to one fixed file on external storage. Its path, kept
 * in absolutePath, is what the upload step sends. The send button is enabled only when both
 * spinners are past their placeholder, the text is non-empty and a photo has been saved.
 */
package com.zalbenex.ezguard_android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalbenex.ezguard_android.data_structions.IncidentReportResponse;
import com.zalbenex.ezguard_android.data_structions.LocationDataEntry;
import com.zalbenex.ezguard_android.data_structions.LocationInfo;
import com.zalbenex.ezguard_android.data_structions.PhoneData;
import com.zalbenex.ezguard_android.data_structions.PhoneInformationData;
import com.zalbenex.ezguard_android.data_structions.PhoneInfrastructure;
import com.zalbenex.ezguard_android.data_structions.ShiftDataEntry;
import com.zalbenex.ezguard_android.data_structions.SitesData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Implements OnRequestExecuted so that the requests it starts through SendRequest report back to
 * this same activity.
 */
public class AttendanceReportStartShiftActivity extends Activity implements OnRequestExecuted {

	/**
	 * Request code that ties the TakePhotoActivity launch to its result in onActivityResult.
	 */
	private final int CAMERA_REQUEST = 301;
	/**
	 * Chooses the screen title in onResume and the report_type sent in OnSubmit (1 for start, 2
	 * for end).
	 */
	private boolean isStartShift = true;;
	/**
	 * Becomes true only after a returned photo has been saved to disk, and goes back to false if
	 * that save fails; ValidateSendButton requires it.
	 */
	private boolean hasImage = false;
	/**
	 * Raw JSON strings passed in by the caller; they are parsed only at submit time by
	 * GetPhoneData, GetLocationData and GetInfraStructure.
	 */
	private String phoneData;
	private String locationInfo;
	private String phoneInfrastructure;

	private static final String TAG = "AttendanceReportStartShiftActivity";
	private final String attendanceReportStartShiftUrl = "AttendanceReport/StartShift";
	private final String attendanceReportEndShiftUrl = "AttendanceReport/EndShift";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.ValidateLanguage(this);
		hasImage = false;
		// requestWindowFeature must run before setContentView, or Android throws when the feature
		// is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);


		// Get start or end shift
		Intent intent = this.getIntent();
		// Defaults to true, so a launch without the extra is treated as a start-shift report.
		isStartShift = intent.getBooleanExtra("StartShift", true);

		phoneData = intent.getStringExtra("phoneData");
		locationInfo = intent.getStringExtra("locationInfo");
		phoneInfrastructure = intent.getStringExtra("phoneInfrastructure");

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_attendance_report_start_shift);
		// Any selection change on either spinner re-checks whether the report can be sent.
		Spinner spinner1 = (Spinner) findViewById(R.id.attendanceReportStartShiftspinner1);
		spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
					int position, long id) {
				ValidateSendButton();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
				ValidateSendButton();
			}
		});


		Spinner spinner2 = (Spinner) findViewById(R.id.attendanceReportStartShiftspinner2);
		spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
					int position, long id) {
				ValidateSendButton();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
				ValidateSendButton();
			}
		});

		// onTextChanged fires on every edit, so the button state follows the employee field as the
		// user types.
		EditText textMessage = (EditText)findViewById(R.id.edittextattendanceReportShiftEnd);
		textMessage.addTextChangedListener(new TextWatcher() {
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {  ValidateSendButton();}
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override public void afterTextChanged(Editable s) {}
		}); 

		Gson gson = new Gson();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Builds the spinners from cached site JSON. When nothing usable is cached, SetInitialUI
		// throws and the catch leaves the spinners unfilled until the GetSiteInfo reply fills
		// them.
		try{
			String siteInfo = prefs.getString("SiteInfoData", "");			
			sitesData  = gson.fromJson(siteInfo, SitesData.class);
			SetInitialUI();
		}
		catch (Exception e){
			e.printStackTrace();
		}


		// Send the start up data
		SendStartUpData();

	}

	/**
	 * Load the phone and site info from the server when they are not stored yet
	 */
	private void SendStartUpData() {

		// Starts at most one request. With no cached phone info it calls LoadPhoneInfo, whose
		// reply then chains to LoadSiteInfo. With phone info cached but site data or shifts
		// missing, it loads the site of the first phone result directly. With both cached, it
		// sends nothing.
		try{
			Gson gson = new Gson();
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			String phoneInfo = prefs.getString("PhoneInformationData", "");			
			PhoneInformationData phoneInformationDataTmp  = gson.fromJson(phoneInfo, PhoneInformationData.class);

			if (phoneInformationDataTmp == null || 
					phoneInformationDataTmp.results == null ||
					phoneInformationDataTmp.results.size() < 1){

				LoadPhoneInfo();
			}
			else{
				String siteInfo = prefs.getString("SiteInfoData", "");			
				sitesData  = gson.fromJson(siteInfo, SitesData.class);
				if (sitesData == null || 
						sitesData.results == null ||
						sitesData.results.size() < 1 ||
						sitesData.results.get(0).shifts == null ||
						sitesData.results.get(0).shifts.size() < 1){

					LoadSiteInfo(phoneInformationDataTmp.results.get(0).site);
				}

			}
		}catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Load site info
	 * @param site_id
	 */
	private void LoadSiteInfo(int site_id) {
		// GetUrl returns the base URL as it is, so the base must end with a separator; a base "B/"
		// gives "B/get_site_info/?site_id=7&IMEI=<device id>".
		String url = GetUrl();
		url += "get_site_info/?site_id=" + site_id;
		url += "&IMEI=" + getImei();
		// The reply is handled in OnRequestExecuted under GetSiteInfo, which caches it and
		// rebuilds the spinners.
		SendRequest(url, "",  getString(R.string.please_wait), getString(R.string.loading), true, true, GetSiteInfo, null, null); 
	}

	/**
	 * Get the IMEI of the device
	 * @return
	 */
	private String getImei()
	{
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		String device_id = tm.getDeviceId();
		return device_id;
	}

	/**
	 * Load the phone data
	 */
	private void LoadPhoneInfo() {
		// Looks the phone up by the same device identifier that getImei returns; the reply arrives
		// as GetPhoneInformation.
		String url = GetUrl();
		TelephonyManager mngr = (TelephonyManager) getSystemService( Context.TELEPHONY_SERVICE );
		String imei = mngr.getDeviceId();
		url += "phone/?deviceid=" + imei;
		SendRequest(url, "",  getString(R.string.please_wait), getString(R.string.loading), true, true, GetPhoneInformation, null, null); 
	}

	/**
	 * Set from preferences in onCreate and SendStartUpData or from the GetSiteInfo reply;
	 * SetInitialUI and OnSubmit read only its first result.
	 */
	SitesData sitesData = null;


	/**
	 * Set the spinner information
	 */
	private void SetInitialUI(){
		Spinner spinner1 = (Spinner) findViewById(R.id.attendanceReportStartShiftspinner1);
		List<String> list1 = new ArrayList<String>();
		// Position 0 of each spinner is the Choose placeholder, so a position greater than 0 in
		// ValidateSendButton means the user made a real choice.
		list1.add(getString(R.string.Choose));

		ArrayList<LocationDataEntry> locations = sitesData.results.get(0).locations;
		// Only non-null, active locations are listed, so a spinner position does not match an
		// index in locations; OnSubmit therefore looks the location up by name.
		for (int i=0; i< locations.size(); i++){
			if (locations.get(i) == null)
				continue;

			if (locations.get(i).active)
				list1.add(locations.get(i).name);
		}

		ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(this, R.layout.attendance_report_spiiner_item, list1);
		dataAdapter1.setDropDownViewResource(R.layout.list_text_item);
		spinner1.setAdapter(dataAdapter1);


		Spinner spinner2 = (Spinner) findViewById(R.id.attendanceReportStartShiftspinner2);
		List<String> list2 = new ArrayList<String>();
		list2.add(getString(R.string.Choose));

		ArrayList<ShiftDataEntry> shifts = sitesData.results.get(0).shifts;
		ShiftDataEntry shiftDataEntry = shifts.get(0);
		// Every shift is listed unfiltered, in order, so spinner position minus one is the index
		// into shifts that OnSubmit uses.
		for (int i=0; i< shifts.size(); i++){
			list2.add(shifts.get(i).name);
		}

		ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(this, R.layout.attendance_report_spiiner_item, list2);
		dataAdapter2.setDropDownViewResource(R.layout.list_text_item);
		spinner2.setAdapter(dataAdapter2);

	}

	@Override
	public void onResume(){
		super.onResume();
		Utils.ValidateLanguage(this);
		
		// The title and view widths are set again on each resume, so they follow the current flag
		// and the current display width.
		TextView title =(TextView) findViewById(R.id.attendanceReportTextStartShift);
		if (isStartShift)
			title.setText(R.string.attendance_report_start_shift_title);
		else
			title.setText(R.string.attendance_report_end_shift_title);

		SetViewSizeToHalfOfScreen(findViewById(R.id.attendanceReportStartShiftEmployNumberTitle));
		SetViewSizeToHalfOfScreen(findViewById(R.id.attendanceReportStartShiftShiftTitle));
		SetViewSizeToHalfOfScreen(findViewById(R.id.attendanceReportStartShiftSiteTitle));
		SetViewSizeToHalfOfScreen(findViewById(R.id.edittextattendanceReportShiftEnd));
		SetViewSizeToHalfOfScreen(findViewById(R.id.attendanceReportStartShiftspinner1));
		SetViewSizeToHalfOfScreen(findViewById(R.id.attendanceReportStartShiftspinner2));	 
	}

	/**
	 * Set the view width to Half of the screen
	 * @param view
	 */
	private void SetViewSizeToHalfOfScreen(View view){
		// The cast requires each sized view to sit in a LinearLayout; any other parent's layout
		// params would throw a ClassCastException.
		LinearLayout.LayoutParams btnlayoutParams = (LinearLayout.LayoutParams)view.getLayoutParams();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		Display display = wm.getDefaultDisplay();
		Point size = getDisplaySize(display);
	
		int width = size.x;
		// On a display 1080 pixels wide the view becomes 540 pixels wide.
		btnlayoutParams.width = width/2;
		view.setLayoutParams(btnlayoutParams);
	}

	/**
	 * get the display size
	 * @param display
	 * @return
	 */
	@SuppressLint("NewApi")
	private static Point getDisplaySize(final Display display) {
		final Point point = new Point();
		try {
			// Display.getSize is missing on old API levels and throws NoSuchMethodError there, so
			// the older getWidth and getHeight calls fill the point instead.
			display.getSize(point);
		} catch (java.lang.NoSuchMethodError ignore) { // Older device
			point.x = display.getWidth();
			point.y = display.getHeight();
		}
		return point;
	}


	/**
	 * Open the camera to take the report image
	 * @param view
	 */
	public void OnTakeImage(View view){
		// loading the camera
		Intent cameraIntent = new Intent(this, TakePhotoActivity.class);
		// The result comes back in onActivityResult under CAMERA_REQUEST.
		startActivityForResult(cameraIntent, CAMERA_REQUEST); 

	}

	/**
	 * Send the report to the server
	 * @param view
	 */
	public void OnSubmit(View view){
		try {
			// The report is posted to "attendance/"; its reply is handled as UploadNewShiftPart1,
			// which continues the upload chain.
			String url = GetUrl() + "attendance/";
			Gson gson = new Gson();
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			String phoneInfo = prefs.getString("PhoneInformationData", "");			
			// Phone info must already be cached: if it is absent, reading results below throws,
			// the catch shows the error dialog and nothing is sent.
			PhoneInformationData phoneInformationDataTmp  = gson.fromJson(phoneInfo, PhoneInformationData.class);

			AttendanceReportSendData	attendanceReportSendData = new AttendanceReportSendData();
			attendanceReportSendData.phone_data = GetPhoneData();
			attendanceReportSendData.location = GetLocationData();
			attendanceReportSendData.timestamp = GetTimeStamp();
			attendanceReportSendData.infrastructure  = GetInfraStructure();

			EditText textView = (EditText) findViewById(R.id.edittextattendanceReportShiftEnd);
			attendanceReportSendData.employee = textView.getText().toString();

			attendanceReportSendData.phone = phoneInformationDataTmp.results.get(0).id;

			if (isStartShift)
				attendanceReportSendData.report_type = 1;
			else
				attendanceReportSendData.report_type = 2;


			Spinner spinner1 = (Spinner) findViewById(R.id.attendanceReportStartShiftspinner1);
			// The selected label is matched to the first location with an equal name. If nothing
			// matches, position stays 0.
			int pos = spinner1.getSelectedItemPosition();
			String name = spinner1.getItemAtPosition(pos).toString(); 
			int position = 0;

			for (int i=0; i< sitesData.results.get(0).locations.size(); i++){
				if (sitesData.results.get(0).locations.get(i) == null)
					continue;
				String locName = sitesData.results.get(0).locations.get(i).name;
				if (locName != null && locName.equals(name)){
					position = sitesData.results.get(0).locations.get(i).id;
					break;
				}
			}

			attendanceReportSendData.position  = position;
			attendanceReportSendData.site = sitesData.results.get(0).id;

			Spinner spinner2 = (Spinner) findViewById(R.id.attendanceReportStartShiftspinner2);
			// Subtracting one skips the placeholder; for example, selected position 2 reads shifts
			// index 1.
			int posShift = spinner2.getSelectedItemPosition()  - 1;
			int shift = sitesData.results.get(0).shifts.get(posShift).id;

			attendanceReportSendData.shift = shift;

			String msg = gson.toJson(attendanceReportSendData);

			// The send data travels as the custom object and comes back as customResponse in
			// OnRequestExecuted.
			SendRequest(url, msg,  getString(R.string.please_wait), getString(R.string.loading), true, true, UploadNewShiftPart1, null, attendanceReportSendData); 
			// The toast appears once the request has started, before any reply arrives.
			Toast.makeText(this, getString(R.string.start_send_attendance_report), Toast.LENGTH_LONG).show();
		}
		catch (Exception e) {
			// Any exception while building the report shows this dialog instead of sending
			// anything.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(this.getResources().getString(R.string.attendence_report_cannot_be_completed))
			.setTitle(getString(R.string.attendancd_report_bad_server_config))
			.setCancelable(false)
			.setPositiveButton(this.getResources().getString(R.string.ok_button), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Get the current timestamp
	 * @return
	 */
	private long GetTimeStamp() {
		// Whole seconds since the epoch; integer division drops the milliseconds, so 5,500 ms
		// becomes 5.
		Long tsLong = System.currentTimeMillis()/1000;
		return tsLong;
	}

	/**
	 * Get the current phone infrastructure 
	 * @return
	 */
	private PhoneInfrastructure GetInfraStructure(){
		PhoneInfrastructure phoneInfrastructure;
		// JSON that fails to parse falls back to a default-constructed object, so the report still
		// carries an infrastructure entry. GetLocationData and GetPhoneData below use the same
		// pattern.
		try {
			Gson gson = new Gson();
			phoneInfrastructure = gson.fromJson(this.phoneInfrastructure, PhoneInfrastructure.class);
		} catch (Exception e) {
			phoneInfrastructure = new PhoneInfrastructure();
		}

		return phoneInfrastructure;
	}

	/**
	 * Get the current location info
	 * @return
	 */
	private LocationInfo GetLocationData(){
		LocationInfo locationInfo;
		try {
			Gson gson = new Gson();
			locationInfo = gson.fromJson(this.locationInfo, LocationInfo.class);
		} catch (Exception e) {
			locationInfo = new LocationInfo();
		}

		return locationInfo;
	}

	/**
	 * Get the phone info
	 * @return
	 */
	private PhoneData GetPhoneData(){
		PhoneData phoneData;
		try {
			Gson gson = new Gson();
			phoneData = gson.fromJson(this.phoneData, PhoneData.class);

		} catch (Exception e) {
			phoneData = new PhoneData();
		}

		return phoneData;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Utils.ValidateLanguage(this);
		// CHECK FOR THE CAMERA REQUEST
		if (requestCode == CAMERA_REQUEST) { 
			if (resultCode == Activity.RESULT_OK) {

				final ImageButton imageButton = (ImageButton) findViewById(R.id.imageattendanceReportStartShiftOnTakeImage);
				int height = imageButton.getHeight();
				// TakePhotoActivity returns the photo path in the FilePath extra. An empty path
				// leaves the button, image and hasImage unchanged.
				String largeImgPath = data.getStringExtra("FilePath");
				
				if (largeImgPath.equals("")){
					return;
				}

				Uri thumbnailUri = Uri.fromFile(new File(largeImgPath));
				// Only the sampled bitmap is kept; the file it came from is deleted right after
				// decoding.
				Bitmap photo = Utils.decodeSampledBitmapFromUri(thumbnailUri, this);
				File f = new File(largeImgPath);
				f.delete();


				// The button becomes a square with the height it had before the photo, so the
				// thumbnail fits its row.
				LinearLayout.LayoutParams buttonLayoutParams = (LinearLayout.LayoutParams) imageButton.getLayoutParams();
				buttonLayoutParams.width = height;
				buttonLayoutParams.height = height;
				imageButton.setLayoutParams(buttonLayoutParams);			

				imageButton.setImageBitmap(photo);
				hasImage = true;
				
				
				// The previous report image is removed and absolutePath is cleared before a fresh
				// path is built. CreateAbsoluteNameAndPath returns null when external storage is
				// unavailable.
				DeleteFileFromTmpDirectory(fileName);
				absolutePath = CreateAbsoluteNameAndPath(fileName);
				try {
					// The saved file is the one sent in the image-upload step. If saving fails,
					// hasImage goes back to false and the send button stays disabled.
					saveBitmapToSDWithAbsolutePath(photo, absolutePath);
				} catch (IOException e) {
					e.printStackTrace();
					hasImage = false;
				} 
				
				
				ValidateSendButton();

			}
		}
	}

	/**
	 * Delete the image that existed in the gallery
	 */
	private void DeleteLastImageFromGallery() {
		Cursor imageCursor = null;
		try {
			// Sorting by _ID descending puts the most recently added image first; only that single
			// row is touched.
			final String[] imageColumns = { MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID };
			final String imageOrderBy = MediaStore.Images.Media._ID + " DESC";
			imageCursor = getContentResolver().query( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageColumns, null, null, imageOrderBy );

			if ( imageCursor.moveToFirst() ) {
				final int id = imageCursor.getInt( imageCursor.getColumnIndex( MediaStore.Images.Media._ID ) );
				final String fullPath = imageCursor.getString( imageCursor.getColumnIndex( MediaStore.Images.Media.DATA ) );

				Log.d( TAG, "getLastImageId::id " + id );
				Log.d( TAG, "getLastImageId::path " + fullPath );
				File file = new File(fullPath);
				file.delete();
				
				ContentResolver contentResolverImages = getContentResolver();
				// Index 3 of the projection is _ID, so the MediaStore row removed is the one whose
				// file was just deleted.
				String where = MediaStore.Images.Media._ID + "=" + imageCursor.getString(3);
				contentResolverImages.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where, null);

			}
		}
		catch ( Exception e ) {
			e.printStackTrace();
		}
		finally {
			// The cursor is closed in finally, so it is released even when a query or delete
			// throws.
			if ( imageCursor != null && !imageCursor.isClosed() ) {
				imageCursor.close();
			}
		}
	}

	/**
	 * Get the path of the last image that taken
	 * @return
	 */
	private String getLastImagePath() {
		// Returns the file path of the newest image in MediaStore, or "" when there are none.
		final String[] imageColumns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
		final String imageOrderBy = MediaStore.Images.Media._ID + " DESC";
		Cursor imageCursor = getContentResolver().query( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageColumns, null, null, imageOrderBy );

		String fullPath = "";

		if ( imageCursor.moveToFirst() ) {
			fullPath = imageCursor.getString( imageCursor.getColumnIndex( MediaStore.Images.Media.DATA ) );
			File file = new File(fullPath);


		}

		return fullPath;
	}

	/**
	 * Validate if the send button should be enable or disable
	 */
	private void ValidateSendButton(){
		ImageButton btnSend =(ImageButton)findViewById(R.id.imageattendanceReportStartShiftOnSubmitImage);
		// All four conditions must hold: with a location and a shift chosen and text entered but
		// no saved photo, the button stays disabled.
		Boolean setButtonActive = true;

		Spinner spinner1 = (Spinner) findViewById(R.id.attendanceReportStartShiftspinner1);
		setButtonActive = setButtonActive && (spinner1.getSelectedItemPosition() > 0);

		Spinner spinner2 = (Spinner) findViewById(R.id.attendanceReportStartShiftspinner2);
		setButtonActive = setButtonActive && (spinner2.getSelectedItemPosition() > 0);

		EditText textView = (EditText) findViewById(R.id.edittextattendanceReportShiftEnd);
		setButtonActive = setButtonActive && !textView.getText().toString().equals("");

		setButtonActive = setButtonActive && hasImage;

		btnSend.setEnabled(setButtonActive);
		// The background is swapped along with the enabled state, so a disabled button also looks
		// disabled.
		if (setButtonActive)
			btnSend.setBackgroundResource(R.drawable.new_attendace_report_shift_send );
		else
			btnSend.setBackgroundResource(R.drawable.new_attendace_report_shift_send_disabled);
	}


	/**
	 * Request numbers passed to SendRequest and echoed back to OnRequestExecuted, which branches
	 * on them.
	 */
	private final int GetPhoneInformation = 2;
	private final int GetCompanyInfo = 3;
	private  static final int GetSiteInfo = 4;
	private final int UploadNewShiftPart1 = 5;
	private final int UploadNewShiftPart2 = 6;
	private final int UploadNewShiftPart3 = 7;

	/**
	 * Process the response from the server
	 */
	@Override
	public void OnRequestExecuted(String result, int requestNumber, Object customResponse, int httpErrorCode) {
		try{
			// Only 200 and 201 are processed. Any other code is thrown into the shared catch,
			// which shows the communication error dialog.
			if (httpErrorCode == 200 || httpErrorCode == 201){
				Gson gson = new Gson();
				String url = GetUrl();
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				SharedPreferences.Editor editor = prefs.edit();
				switch (requestNumber) {
				case GetPhoneInformation:
					PhoneInformationData phoneInformationDataTmp  = gson.fromJson(result, PhoneInformationData.class);
					// The raw reply is cached before it is checked, so SendStartUpData reads this
					// same JSON next time.
					editor.putString("PhoneInformationData", result);
					editor.commit();


					if (phoneInformationDataTmp != null&&
							phoneInformationDataTmp.results != null){
						int size =	phoneInformationDataTmp.results.size();
						// With the phone known, its site's shifts and locations load next.
						if (size > 0) LoadSiteInfo(phoneInformationDataTmp.results.get(0).site);
					}

					break;

				case GetSiteInfo:
					// The reply replaces the in-memory site data and the spinners are rebuilt from
					// it.
					sitesData = gson.fromJson(result, SitesData.class);
					editor.putString("SiteInfoData", result);
					editor.commit();
					SetInitialUI();
					break;

				case UploadNewShiftPart1:

					// absolutePath was set when the photo was saved in onActivityResult.
					File fileToSend = new File(this.absolutePath);

					AttendanceReportSendData attendanceReportSendData = (AttendanceReportSendData) customResponse;
					// The server's id for the new report builds the upload URL; id 42 gives base
					// plus "upload/attendance/42/image".
					IncidentReportResponse incidentReportResponse = gson.fromJson(result, IncidentReportResponse.class);
					url += "upload/";
					url += "attendance"  + "/";
					url += incidentReportResponse.id + "/";
					url += "image";

					// The parsed reply is passed on so the next step can read the same report id.
					SendRequest(url, "",  getString(R.string.please_wait), getString(R.string.loading), true, true, UploadNewShiftPart2, fileToSend, incidentReportResponse); 
					break;
				case UploadNewShiftPart2:
					IncidentReportResponse incidentReportResponse2 = (IncidentReportResponse) customResponse;
					// For id 42 this calls base plus "report_completed/attendance/42/".
					url += "report_completed/attendance/"  + incidentReportResponse2.id + "/";
					SendRequest(url, "",  getString(R.string.please_wait), getString(R.string.loading), true, true, UploadNewShiftPart3, null, null); 

					break;

				case UploadNewShiftPart3:
					// Once the report is marked completed, the caller gets RESULT_OK, the saved
					// photo is deleted and the screen closes.
					setResult(RESULT_OK);
					DeleteFileFromTmpDirectory(fileName);

					finish();
					break; 
				default:
					break;
				}
			}
			else{
				throw new Exception();
			}
		}
		catch (Exception e) {
			// Any failed step stops the chain at that point and leaves the activity open with this
			// dialog.
			e.printStackTrace();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(this.getResources().getString(R.string.attendence_report_cannot_be_completed))
			.setTitle(this.getResources().getString(R.string.communication_error))
			.setCancelable(false)
			.setPositiveButton(this.getResources().getString(R.string.ok_button), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {

				}
			});
			AlertDialog alert = builder.create();
			alert.show();


		}

	} 



	protected void SendRequest(String url, String request, String title, String msg, Boolean sync, Boolean notify, int requestNumber, File fileToSend, Object customObjectForResponse) 
	{
		// With notify false no listener is passed, so no reply would reach OnRequestExecuted.
		// Every call in this activity passes true.
		OnRequestExecuted onRequestExecuted = null;

		if (notify)
			onRequestExecuted = this;

		// The request body is sent as the form field "appRequest". fileToSend is non-null only for
		// the image upload.
		AsyncHttpPostExecutor asyncHttpPost = new AsyncHttpPostExecutor(new BasicNameValuePair("appRequest", request), this, title, msg, sync, onRequestExecuted, requestNumber, fileToSend,customObjectForResponse);
		asyncHttpPost.execute(url);
	}


	/**
	 * One fixed file name, so each new photo replaces the last saved one.
	 */
	private final String fileName = "attendenceImage.jpeg";
	/**
	 * Builds "<external storage>/<app name>/<fileName>", creating the folder if needed and
	 * deleting any existing file at that path. It returns null when there is no external storage
	 * directory.
	 */
	private String CreateAbsoluteNameAndPath(String fileName){
		String absolutePath = null;
		String directoryName = getString(R.string.app_name);
		//  See if the SD Card is available...
		Boolean r = false;
		if (GetDirectory() == null) {
			Toast.makeText(this, "Can't save image to SD card - make sure SD is installed.", Toast.LENGTH_LONG).show();
		}
		else{
			File imageDirectory = new File(GetDirectory() + File.separator + directoryName);
			if(!imageDirectory.isDirectory()){
				r = imageDirectory.mkdir();
			}
			r.toString();
			File imageFile = new File(imageDirectory.getAbsoluteFile() + File.separator + fileName);
			absolutePath = imageFile.getAbsolutePath();
			if ( imageFile.exists() ){
				imageFile.delete();
			}
		}

		return absolutePath;
	}

	/**
	 * Holds "" until a photo is saved; DeleteFileFromTmpDirectory resets it to "".
	 */
	private String absolutePath = "";
	
	/**
	 * Save the image file to the SD card
	 * @param imageToSave
	 * @param absolutePath
	 * @return
	 * @throws IOException
	 */
	private String saveBitmapToSDWithAbsolutePath(Bitmap imageToSave, String absolutePath ) throws IOException{
		String s=null;

		int h = imageToSave.getHeight();
		int w = imageToSave.getWidth();
		int maxSize = 480;
		// Height is capped at 480 with the aspect ratio kept: 1080x1920 (width x height) becomes
		// 270x480, and 1920x1080 becomes 853x480. Width alone is never capped.
		if (h > maxSize){
			w = (maxSize * w)/h; 
			h = maxSize;
			imageToSave = Bitmap.createScaledBitmap(imageToSave, w, h, false);
		}

		// Lower the JPEG quality until the image is small enough
		int quality = 100;

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		imageToSave.compress(Bitmap.CompressFormat.JPEG, quality, bos);
		// Quality goes 100, 93, 86 and so on down to 16, then 9. The loop stops once the JPEG is
		// at most 30000 bytes, or after trying quality 9.
		while ((quality>10) && (bos.size()>30000)){
			quality=quality-7;
			bos = new ByteArrayOutputStream();
			imageToSave.compress(Bitmap.CompressFormat.JPEG, quality, bos);
		}

		if ( GetDirectory() == null) {
			Toast.makeText(this, "Can't save image to SD card - make sure SD is installed.", Toast.LENGTH_LONG).show();
		}
		else { 
			File imageFile = new File(absolutePath);
			// Any old file is deleted and a new empty one created before the bytes are written.
			if ( imageFile.exists() ){
				imageFile.delete();
			}
			imageFile.createNewFile();

			FileOutputStream fos = new FileOutputStream(imageFile);
			try {
				fos.write(bos.toByteArray());
				fos.flush();
			} finally {
				// The stream is closed even if the write throws; the IOException still reaches the
				// caller.
				fos.close();
			}

			// Returns the saved path, or null when external storage is unavailable.
			s = imageFile.getAbsolutePath();
		}

		return s;
	}

	private void DeleteFileFromTmpDirectory(String fileName) {
		String directoryName = getString(R.string.app_name);

		// Uses the same folder layout as CreateAbsoluteNameAndPath.
		File file = new File(GetDirectory() + File.separator + directoryName + File.separator + fileName);
		if ( file.exists() ){
			file.delete();
		}
		
		// absolutePath is cleared whether or not the file existed.
		absolutePath = "";

	}


	private static File GetDirectory() {
		File f;
		f = Environment.getExternalStorageDirectory();  
		return f;
	}	

	/**
	 * Get the parent server url
	 * @return
	 */
	private String GetUrl()
	{
		String url;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// A non-empty BackUpUrl preference overrides the server URL from resources.
		url = prefs.getString("BackUpUrl", "");

		if (url == null || url.equals(""))
			url = getString(R.string.rest_server_url);

		return url;
	}
}
