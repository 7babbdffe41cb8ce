/*
 * Collects an incident report built from optional parts (a note, pictures, a signature, audio,
 * video and e-mail addresses) and, when company data arrives as JSON in the launching intent, a
 * required priority and type picked from that data's lists. Each part is gathered by launching a
 * child activity for a result. onActivityResult stores the returned text or file paths in fields,
 * and SetTextsColors recolors the row titles from those fields. Capture activities write into one
 * directory under external storage, named from the app name plus TempPath, which is emptied on
 * create and on clear. onSend checks the fields, asks for confirmation, and returns the directory
 * path, the note and the chosen ids to the caller before finishing.
 */
package com.zalbenex.ezguard_android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalbenex.ezguard_android.data_structions.CompanyDataEntry;
import com.zalbenex.ezguard_android.data_structions.CompanysData;
import com.zalbenex.ezguard_android.data_structions.EmailStructure;

import java.io.File;
import java.util.ArrayList;

public class IncidentReportActivity extends Activity {

	/**
	 * Suffix joined to the app name to form the capture directory under external storage. Child
	 * activities receive this relative name, not the full path, under the TempDirectoryPath key.
	 */
	private static final String TempPath = "NewIncedentTempPath";
	/**
	 * Extra keys shared with the capture activities launched below.
	 */
	public static final String TempDirectoryPath = "TempDirectoryPath";
	public static final String TempFileName = "TempFileName";
	public static final String VideoSettings = "VideoSettings";
	
	/**
	 * Prefix for captured file names: the creation time in milliseconds plus an underscore. It is
	 * set once in onCreate and is not changed by onClear, so every capture made while this
	 * activity lives shares it.
	 */
	private String fileTempName = "";
	
	/**
	 * Request codes for the two option pickers. These and the codes below are all distinct, which
	 * onActivityResult relies on to tell results apart.
	 */
	private static int PrioritySelectOptins = 1;
	private static int TypeSelectOptins = 2;
	
	private static final int GetNotes = 3;
	private static final int GetEmails = 5;
	private static final int GetPictures = 6;
	private static final int GetSignature = 4;
	private static final int GetAudio = 7;
	private static final int GetVideo = 9;

	/**
	 * Report parts, where an empty string or empty list means the part is not yet given. These
	 * fields feed IsNecesseryDataEntered, SetTextsColors and the send result.
	 */
	private String inputText = "";
	private ArrayList<String> emails = new ArrayList<String>();
	private ArrayList<String> pictures = new ArrayList<String>();
	private String  signaturePath = "";
	private String  audioPath = "";
	private String videoPath = "";
	
	/**
	 * Positions in the company data's incident_priorities and incident_types lists, or -1 while
	 * nothing is chosen.
	 */
	private int prioritySelectedOptions = -1;
	private int typeSelectedOptions = -1;
	
	/**
	 * First entry of the company data's results. It stays null when the intent carried none, which
	 * makes priority and type optional.
	 */
	private CompanyDataEntry companyDataEntry;
	
	/**
	 * Raw string handed unchanged to the video activity; null if the extra is absent.
	 */
	private String video_settings = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Utils.ValidateLanguage(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_incident_report);
		try{
			SetButtonPositions();
			// Deletes files left in the capture directory by an earlier report before any new
			// capture can write there.
			ClearTempDirectory();
			fileTempName = System.currentTimeMillis()+"_";

			Gson gson = new Gson();

			Intent intent = this.getIntent();
			String compannyInfo = intent.getStringExtra("compannyData");
			video_settings = intent.getStringExtra(VideoSettings);
			// An absent or empty extra leaves companyDataEntry null, so the report then works
			// without priority and type.
			if (compannyInfo != null && !compannyInfo.equals("")){
				CompanysData companysData = gson.fromJson(compannyInfo, CompanysData.class);
				// Throws if the JSON does not parse or results is empty. The catch below then
				// shows a dialog whose OK button finishes the activity.
				companyDataEntry = companysData.results.get(0);
				SetEmailsText();
			}
		} catch (Exception ex){
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(IncidentReportActivity.this);
			alertDialog.setTitle(getString(R.string.No_Form_Data));
			alertDialog.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}

			});
			alertDialog.show();
		}
		// The video row and its separator are hidden on API levels below 14.
		if (Build.VERSION.SDK_INT < 14){
			findViewById(R.id.incident_new_row_5_4_last_screen_video).setVisibility(View.GONE);
			findViewById(R.id.incident_new_row_5_4_last_screen_video_separator).setVisibility(View.GONE);
		}
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// Recolors on every return to this screen, including after each child activity closes.
		SetTextsColors();
	}

	/**
	 * Sends only after IsNecesseryDataEntered passes and the user confirms in a dialog; otherwise
	 * it shows a dialog explaining why the send was refused.
	 */
	public void onSend(View v){
		if (IsNecesseryDataEntered()){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("").setMessage(getString(R.string.Are_you_sure_want_to_send_all_answers)).setCancelable(false).setPositiveButton(getString(R.string.ok_button),
					new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int id) {
					Intent resIntent = new Intent();
					resIntent.putExtra("PathToFiles", GetDirPath());
					resIntent.putExtra("EnteredText", inputText);
					String smsNumber = "";
					int typeId = -1;
					int priorityId = -1;
					// With company data, IsNecesseryDataEntered has already required both
					// positions to be above -1, so these lookups index chosen entries. For
					// example, type position 2 yields the third incident type's sms number and id.
					if (companyDataEntry != null){
						smsNumber = companyDataEntry.incident_types.get(typeSelectedOptions).sms;
						typeId = companyDataEntry.incident_types.get(typeSelectedOptions).id;
						priorityId = companyDataEntry.incident_priorities.get(prioritySelectedOptions).id;
						resIntent.putExtra("typeId", typeId);
						resIntent.putExtra("priorityId", priorityId);
						resIntent.putExtra("smsNumber", smsNumber);
					} else {
						resIntent.putExtra("typeId", typeId);
						resIntent.putExtra("priorityId", priorityId);
						resIntent.putExtra("smsNumber", smsNumber);
					}
					IncidentReportActivity.this.setResult(RESULT_OK,resIntent);
					IncidentReportActivity.this.finish();
				}
			}).setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});

			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		} else {
			String errormsg = getString(R.string.report_not_empty);
			// Example: a note is written but no type is chosen while company data exists, so the
			// priority-and-type message replaces the empty-report one.
			if (companyDataEntry != null){
				if (typeSelectedOptions < 0 || prioritySelectedOptions < 0){
					errormsg = getString(R.string.report_enter_priority_and_type);
				}
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("").setMessage(errormsg).setCancelable(false).setPositiveButton("OK",
					new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int id) {
					
				}
			});

			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}
	}
	
	/**
	 * Any single present part sets the result through OR; for example, only a signature path gives
	 * true.
	 */
	private boolean IsNecesseryDataEntered(){
		boolean dataEntered = false;
		
		dataEntered |= (inputText != null && !inputText.equals(""));
		dataEntered |= (emails.size() > 0);
		dataEntered |= (pictures.size() > 0);
		dataEntered |= (signaturePath != null && !signaturePath.equals(""));
		dataEntered |= (audioPath != null && !audioPath.equals(""));
		dataEntered |= (videoPath != null && !videoPath.equals(""));
		// With company data, a send needs both a priority and a type to be chosen.
		if (companyDataEntry != null){
			dataEntered &= (prioritySelectedOptions > -1);
			dataEntered &= (typeSelectedOptions > -1);
		}
		return dataEntered;
	}
	
	/**
	 * After confirmation, resets every part and both choices, deletes the capture files and
	 * recolors the titles. fileTempName keeps its value.
	 */
	public void onClear(View v){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("").setMessage(getString(R.string.Are_you_sure_want_to_clear_all_answers)).setCancelable(false).setPositiveButton(getString(R.string.ok_button),
				new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				typeSelectedOptions = -1;
				prioritySelectedOptions = -1;
				emails = new ArrayList<String>();
				signaturePath = "";
				audioPath = "";
				pictures = new ArrayList<String>();
				ClearTempDirectory();
				inputText = "";
				videoPath = "";
				
				SetTextsColors();
			}
		}).setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	/**
	 * Does nothing without company data, as there is nothing to choose from. Names are listed in
	 * list order, so the position that comes back indexes incident_priorities directly.
	 */
	public void onSelectPriority(View v){
		if (companyDataEntry == null)
			return;
		String[] list = new String[companyDataEntry.incident_priorities.size()];
		for (int i=0;i<companyDataEntry.incident_priorities.size();i++){
			list[i] = companyDataEntry.incident_priorities.get(i).name;
		}

		Intent intent = new Intent(IncidentReportActivity.this, SelectOptionActivity.class);
		intent.putExtra("values", list);
		intent.putExtra("title", getString(R.string.report_select_priority));
		// Passes the current position, or -1 when none is chosen, under SelectedPosition; the
		// picked position comes back under the same key in onActivityResult.
		intent.putExtra("SelectedPosition", prioritySelectedOptions);
		this.startActivityForResult(intent,PrioritySelectOptins);
	}
	
	/**
	 * Works like onSelectPriority for incident_types: positions in the name array match list
	 * indices, and nothing happens without company data.
	 */
	public void onSelectType(View v){
		if (companyDataEntry == null)
			return;
		String[] list = new String[companyDataEntry.incident_types.size()];
		for (int i=0;i<companyDataEntry.incident_types.size();i++){
			list[i] = companyDataEntry.incident_types.get(i).name;
		}
		Intent intent = new Intent(IncidentReportActivity.this, SelectOptionActivity.class);
		intent.putExtra("values", list);
		intent.putExtra("title", getString(R.string.report_select_type));
		intent.putExtra("SelectedPosition", typeSelectedOptions);
		this.startActivityForResult(intent,TypeSelectOptins);
	}
	
	public void onTakeLastScreenNote(View v){
		Intent intent = new Intent(this, InsertTextActivity.class);
		intent.putExtra(InsertTextActivity.InputInsertTextTitle, getString(R.string.IncedentReport));
		intent.putExtra(InsertTextActivity.InputInsertTextFuncName, getString(R.string.Notes));
		// The current note is passed as the default text, so the editor opens with what was
		// entered before.
		intent.putExtra(InsertTextActivity.InputDefaultText, inputText);
		startActivityForResult(intent, GetNotes);
	}
	
	public void onTakeSummaryPicture(View v){
		Intent intent = new Intent(this, TakeFourPicturesActivity.class);
		intent.putExtra(InsertTextActivity.InputInsertTextTitle, getString(R.string.IncedentReport));
		intent.putExtra(InsertTextActivity.InputInsertTextFuncName, getString(R.string.Pictures));
		// Capture activities get the relative directory name and the file-name prefix, and return
		// the paths of what they saved.
		intent.putExtra(TempDirectoryPath, TempPath);
		intent.putExtra(TempFileName, fileTempName);
		this.startActivityForResult(intent, GetPictures);
	}
	
	public void onTakeSummaryAudio(View v){
		Intent intent = new Intent(this, AudioRecordActivity.class);
		intent.putExtra(InsertTextActivity.InputInsertTextTitle, getString(R.string.IncedentReport));
		intent.putExtra(InsertTextActivity.InputInsertTextFuncName, getString(R.string.Audio));
		intent.putExtra(TempDirectoryPath, TempPath);
		intent.putExtra(TempFileName, fileTempName);
		this.startActivityForResult(intent, GetAudio);
	}
	
	public void onTakeSummarySignature(View v){
		Intent intent = new Intent(this, SignatureActivity.class);
		intent.putExtra(InsertTextActivity.InputInsertTextTitle, getString(R.string.IncedentReport));
		intent.putExtra(InsertTextActivity.InputInsertTextFuncName, getString(R.string.Signature));
		intent.putExtra(TempDirectoryPath, TempPath);
		intent.putExtra(TempFileName, fileTempName);
		this.startActivityForResult(intent, GetSignature);
	}
	
	public void onTakeSummaryEmail(View v){
		Intent intent = new Intent(this, EmailsActivity.class);
		intent.putExtra(InsertTextActivity.InputInsertTextTitle, getString(R.string.IncedentReport));
		intent.putExtra(InsertTextActivity.InputInsertTextFuncName, getString(R.string.Emails));
		// Always sends an empty JSON array, so the e-mail screen receives no entries.
		ArrayList<EmailStructure> emailData = new ArrayList<EmailStructure>();
		Gson gson = new Gson();
		String data = gson.toJson(emailData);
		intent.putExtra("InputEmails", data);
		this.startActivityForResult(intent,GetEmails);
	}
	
	public void onTakeSummaryVideo(View v){
		Intent intent = new Intent(this, VideoRecordActivity.class);
		intent.putExtra(InsertTextActivity.InputInsertTextTitle, getString(R.string.IncedentReport));
		intent.putExtra(InsertTextActivity.InputInsertTextFuncName, getString(R.string.Video));
		intent.putExtra(TempDirectoryPath, TempPath);
		intent.putExtra(TempFileName, fileTempName);
		intent.putExtra("VideoSettingsData", video_settings);
		this.startActivityForResult(intent, GetVideo);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		try{
			// Because request codes are distinct, at most one branch matches. Each branch returns
			// early unless the result is RESULT_OK, and the finally block still recolors the
			// titles on every exit.
			if (requestCode == TypeSelectOptins){
				if (resultCode != RESULT_OK) return;
				// Becomes -1 when the picker returns no position.
				typeSelectedOptions = data.getIntExtra("SelectedPosition", -1);
			}
			if (requestCode == PrioritySelectOptins){
				if (resultCode != RESULT_OK) return;
				prioritySelectedOptions = data.getIntExtra("SelectedPosition", -1);
			}

			if (requestCode == GetAudio){
				if (resultCode != RESULT_OK) return;
				String text = data.getStringExtra("AudioResultPath");
				audioPath = text;
			}
			
			if (requestCode == GetVideo){
				if (resultCode != RESULT_OK) return;
				String text = data.getStringExtra("VideoResultPath");
				videoPath = text;
			}
			
			if (requestCode == GetPictures){
				if (resultCode != RESULT_OK) return;
				String[] text = data.getStringArrayExtra("ImageResultPath");
				// The list is replaced rather than appended to, so the returned array is the full
				// picture set. If the array is missing, the loop throws after this reset and the
				// list stays empty.
				pictures = new ArrayList<String>();
				for (int i=0;i<text.length;i++){
					pictures.add(text[i]);
				}
				return;
			} 
			
			if (requestCode == GetSignature){
				if (resultCode != RESULT_OK) return;
				String text = data.getStringExtra("SignatureResultPath");
				signaturePath = text;
				return;
			} 
			
			if (requestCode == GetNotes){
				if (resultCode != RESULT_OK) return;
				String text = data.getStringExtra(InsertTextActivity.InputInsertResultText);
				inputText = text;
			} 
			
			if (requestCode == GetEmails){
				if (resultCode == RESULT_OK){
					String text = data.getStringExtra("InputEmails");
					Gson gson = new Gson();
					EmailStructure[] emailStructure = gson.fromJson(text, EmailStructure[].class);
					emails = new ArrayList<String>();
					for (int i=0;i<emailStructure.length;i++){
						// Only entries flagged editable are kept as report addresses.
						if(emailStructure[i].editable){
							emails.add(emailStructure[i].email);
						}
					}
					SetEmailsText();
					return;
				}
			} 
		} catch(Exception ex) {
			// Failures such as a missing extra are printed and otherwise ignored.
			ex.printStackTrace();
		} finally {
			SetTextsColors();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks for confirmation. Returning true consumes the key, so the activity stays open
		// until Yes sets RESULT_CANCELED and finishes.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.attendance_leave_msg));
			builder.setPositiveButton(getString(R.string.yes),new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					IncidentReportActivity.this.setResult(Activity.RESULT_CANCELED);
					IncidentReportActivity.this.finish();
				}
			});
			builder.setNegativeButton(getString(R.string.no),new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog,
						int which) {
				}
			});

			builder.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void SetEmailsText(){
	}
	
	/**
	 * Uses the full color for a title when its part is present and the empty color when it is
	 * absent. Priority and type titles get the required color until chosen. Any exception, such as
	 * a missing view, is swallowed.
	 */
	private void SetTextsColors(){
		try{
			int colorEmpty = getResources().getColor(android.R.color.black);
			int colorFull = getResources().getColor(R.color.text_green);
			int colorRequired = getResources().getColor(R.color.Red);
			
			TextView textView = (TextView) findViewById(R.id.incident_new_row_5_2_last_screen_audio_title);
			if (pictures != null && pictures.size() >= 1){
				textView.setTextColor(colorFull);
			} else {
				textView.setTextColor(colorEmpty);
			}
			
			textView = (TextView) findViewById(R.id.incident_new_row_5_1_last_screen_select_priority_title);
			if (prioritySelectedOptions < 0){
				textView.setTextColor(colorRequired);
			} else {
				textView.setTextColor(colorFull);
			}
			
			textView = (TextView) findViewById(R.id.incident_new_row_5_1_last_screen_select_type_title);
			if (typeSelectedOptions < 0){
				textView.setTextColor(colorRequired);
			} else {
				textView.setTextColor(colorFull);
			}
			
			textView = (TextView) findViewById(R.id.incident_new_row_5_1_last_screen_note_title);
			if (inputText != null && !inputText.equals("")){
				textView.setTextColor(colorFull);
			} else {
				textView.setTextColor(colorEmpty);
			}
						
			textView = (TextView) findViewById(R.id.incident_new_row_5_3_last_screen_picture_title);
			// The audio and video checks also test that the file exists, so a path to a deleted
			// file counts as empty.
			if (audioPath != null && !audioPath.equals("") && (new File(audioPath)).exists()){
				textView.setTextColor(colorFull);
			} else {
				textView.setTextColor(colorEmpty);
			}
			
			textView = (TextView) findViewById(R.id.incident_new_row_5_4_last_screen_video_picture_title);
			if (videoPath != null && !videoPath.equals("") && (new File(videoPath)).exists()){
				textView.setTextColor(colorFull);
			} else {
				textView.setTextColor(colorEmpty);
			}
			
		} catch(Exception ex){}
	}
	
	private static File GetDirectory()
	{
		return Environment.getExternalStorageDirectory();
	}
	
	/**
	 * Builds the same path that ClearTempDirectory empties: the external storage root, a
	 * separator, then the app name plus TempPath. It is returned to the caller as PathToFiles.
	 */
	private String GetDirPath(){
		String directory = getString(R.string.app_name) + TempPath;
		File dir = new File(GetDirectory() + File.separator + directory);
	    return dir.getAbsolutePath();
	}
	
	private void ClearTempDirectory(){
		try{
			String directory = getString(R.string.app_name) + TempPath;
			File dir = new File(GetDirectory() + File.separator + directory);
			// listFiles returns null when the directory does not exist; the loop then throws and
			// the outer catch treats the directory as already clear. Deletion is not recursive,
			// and File.delete fails on non-empty subdirectories.
			File[] list = dir.listFiles();
			for (int i=0;i<list.length;i++){
				try{
					list[i].delete();
				}catch(Exception ex){}
			}
		}catch(Exception ex){}
		
	}
	
	/**
	 * Gives each of the footer's two buttons half of the usable display width.
	 */
	private void SetButtonPositions(){
		View view = findViewById(R.id.incident_new_row_footer_prev);
		SetViewSizeToHalfOfScreen(view);
		
		view = findViewById(R.id.incident_new_row_footer_next);
		SetViewSizeToHalfOfScreen(view);
		
	}
	
	private void SetViewSizeToHalfOfScreen(View view){
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = getDisplaySize(display);
		// Subtracts 40 pixels before halving; a 720-pixel-wide display gives (720 - 40) / 2 = 340
		// pixels per button. The cast above requires the view's parent to be a RelativeLayout.
		int width = size.x -40;
		params.width = width/2;
		view.setLayoutParams(params);
	}
	
	/**
	 * Display.getSize exists from API level 13. On older systems the call throws
	 * NoSuchMethodError, and the width and height getters fill the point instead.
	 */
	@SuppressLint("NewApi")
	private static Point getDisplaySize(final Display display) 
	{
	    final Point point = new Point();
	    
	    try 
	    {
	        display.getSize(point);
	    } 
	    catch (java.lang.NoSuchMethodError ignore) 
	    { // Older device
	    	point.x = display.getWidth();
	    	point.y = display.getHeight();
	    }
	    return point;
	}
}
