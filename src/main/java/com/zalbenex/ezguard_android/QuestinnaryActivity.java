/*
 * Builds a questionnaire form at runtime from site data cached as JSON in shared preferences, then
 * hands the answers back to the calling activity as JSON. onCreate picks the questionnaire by id
 * or by checkpoint barcode and adds one row per question, each holding a title and a body widget:
 * spinner, multi-select, text box, date picker, photo or audio recorder. Rows are chained under
 * each other using fixed resource ids from three row-number lookup tables. Any edit, selection,
 * photo or recording re-runs ValidateInput, which enables the submit button only when every
 * visible mandatory question is answered. Photos and the recording go to a temp directory on
 * external storage; it is emptied at each start and its path is returned with the answers.
 */
package com.zalbenex.ezguard_android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalbenex.ezguard_android.data_structions.AnserAction;
import com.zalbenex.ezguard_android.data_structions.QuestionnaireAnswer;
import com.zalbenex.ezguard_android.data_structions.QuestionnaireAnswerForServer;
import com.zalbenex.ezguard_android.data_structions.QuestionnaireAnswers;
import com.zalbenex.ezguard_android.data_structions.Questionnaires;
import com.zalbenex.ezguard_android.data_structions.QuestionnairesEntries;
import com.zalbenex.ezguard_android.data_structions.SitesData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuestinnaryActivity extends Activity implements OnItemChanged  {
	/**
	 * Bare file name of the recording. CreateAudioEntry prefixes it with fileTempName, and from
	 * then on playback, validation and submit all resolve it inside the temp directory.
	 */
	private String Audio1Path = "audio1.mp3";
	private Questionnaires questionnaires;
	/**
	 * Taken from the "QuestionId" extra; a negative value makes onCreate look the questionnaire up
	 * by checkpoint barcode instead.
	 */
	private int questionariId = 0;
	private SitesData sitesData;
	/**
	 * Keyed by an image view's body id, valued with the saved JPEG path. An empty string marks the
	 * one view waiting for a camera or gallery result, and SelectImages keeps at most one such
	 * marker.
	 */
	Map<Integer, String> _filesMap = new HashMap<Integer, String>();
	/**
	 * Per-launch prefix, the current millis plus "_", so the file names of this run differ from
	 * earlier runs.
	 */
	private String fileTempName = "";
	/**
	 * MediaStore entry that the camera writes its full-size shot into; it is removed again after
	 * decoding or when the capture is cancelled.
	 */
	private Uri cameraImageUri = null;
	/**
	 * Request codes that onActivityResult uses to tell a camera capture from a gallery pick.
	 */
	protected static final int CameraIntent = 1;
	protected static final int GalleryIntent = 2;
	private static final String TempPath = "questinaryReport";
	private AudioRecorder audioRecorder = null;
	/**
	 * Maximum record duration handed to every AudioRecorder created here.
	 */
	private int MaxDurationOfRecord = 20000;
	/**
	 * Progress bar of the audio row. Each audio row overwrites it, so it always refers to the last
	 * one built.
	 */
	private ProgressBar mProgressBar = null;
	private static final String TAG = "QuestianryTag";
	
	/**
	 * Stops any recording and playback when the activity leaves the screen. Exceptions are printed
	 * and swallowed so the lifecycle call still completes.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		try {
			if (audioRecorder !=null)
			{
				audioRecorder.stop();
				audioRecorder.stopPlayRecording();
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_questinnary);
		
		// Reset on every create so file markers from an earlier instance never leak into this
		// form.
		_filesMap = new HashMap<Integer, String>();
		// Gives this run's temp files a unique prefix, e.g. "<millis>_3img.jpg".
		fileTempName = System.currentTimeMillis() + "_";
		// Runs before any new file is written, so the directory returned as PathToFiles on submit
		// holds only this run's photos and recording.
		ClearTempDirectory();
		
		Gson gson = new Gson();
		
		questionariId = getIntent().getIntExtra("QuestionId", 0);
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		// A missing or malformed "SiteInfoData" string is swallowed here and leaves sitesData
		// null.
		try {
			String siteInfo = pref.getString("SiteInfoData", "");
			sitesData = gson.fromJson(siteInfo, SitesData.class);
		}catch(Exception e){}
		
		// Get questionari
		if (questionariId < 0)
		{
			// Negative id: take the questionnaire attached to the checkpoint whose external_id
			// equals the scanned barcode. Only the first site result is searched, and the first
			// match wins.
			int lastbarcode = getIntent().getIntExtra("Questionbarcode", -1);
			for (int k=0; k<sitesData.results.get(0).checkpoints.size(); k++)
				if (sitesData.results.get(0).checkpoints.get(k).external_id == lastbarcode)
				{
					questionnaires = sitesData.results.get(0).checkpoints.get(k).questionnaire; 
					break;
				}
		}
		else
		for (int i=0; i<sitesData.results.get(0).questionnaires.size(); i++)
			if (questionariId == sitesData.results.get(0).questionnaires.get(i).id)
			{
				// Non-negative id: match by questionnaire id within the first site's list; the
				// first match wins.
				questionnaires = sitesData.results.get(0).questionnaires.get(i); 
				break;
			}
		String title = questionnaires.title;
		
		TextView textView = (TextView)findViewById(R.id.questinnarytitle);
		textView.setText(title);
		// Rows are numbered from 1 while questions are indexed from 0, so row i shows question i-1
		// and the loop runs questions.size() times. Row numbers feed the id tables, which cover
		// rows 1 to 33.
		for (int i=1; (i-1) < questionnaires.questions.size(); i++)
		{
			int pos = i;
			QuestionnairesEntries entrie = questionnaires.questions.get(i-1);
			
			String head = entrie.title;
			// The first row sits under the form title and later rows under the previous row. The
			// last row also pulls questinaryLastRow below itself through CreateLinearLayout.
			int below = R.id.questinnarytitle;
			int after = 0;
			if (i>=questionnaires.questions.size())
				after = R.id.questinaryLastRow;
			if (i>1)
				below = GetIdOfLayout(i-1);
			
			String[] answers = new String[0];
			String type = "";
			if (entrie.answer_type!= null)
				type = entrie.answer_type.name;
			if (entrie.answers!= null && entrie.answers.size()>0)
			{
				// Options get the localized "Choose" prompt at index 0, so spinner position p maps
				// to answers.get(p-1). For example, 3 answers give 4 options and position 2 means
				// the second answer.
				answers = new String[entrie.answers.size()+1];
				answers[0] = getString(R.string.Choose); // Set Choose as first option
				for (int j=1; j<answers.length; j++)
				{
					answers[j] = entrie.answers.get(j-1).text;
				}
			}
			// Questions without an answer list are open questions, rendered according to their
			// answer_type name.
			if (answers.length == 0) // Text
				AddOpenQuestion( below, after, pos, head, type);
			else
				AddSelectionQuestion( below, after,pos, head,answers, entrie.multiple_answers);
		}
		
		// Sets the submit button's initial state before the user touches anything; a form with no
		// mandatory questions starts enabled.
		ValidateInput();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is intercepted with a confirmation dialog. "Yes" closes with RESULT_CANCELED and no
		// answers, "No" just dismisses. Returning true consumes the key so the default handler
		// does not close the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.questinnaryactivity_leave_msg))
                   .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                    	   setResult(RESULT_CANCELED);
                    	   finish();
                       }
                   })
                   .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                    	// User cancelled the dialog
                       }
                   });
            builder.show();
            return true;
        }

        return super.onKeyDown(keyCode, event);
	}		

	@Override
	protected void onResume() {
		// The language is applied before super.onResume so the resumed UI uses the selected
		// locale.
		Utils.ValidateLanguage(this);
		super.onResume();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles both image requests. On cancel or failure the empty camera MediaStore entry is
		// deleted and the form is revalidated; the "" marker stays, so that image row still counts
		// as unanswered.
		if (requestCode == CameraIntent || requestCode == GalleryIntent) {
			if (resultCode != RESULT_OK)
			{
				if (requestCode == CameraIntent && cameraImageUri != null)
					getContentResolver().delete(cameraImageUri, null, null);
				ValidateInput();
				return;
			}
			Uri selectedImage;
			Bitmap bitmap=null;
			if (requestCode != CameraIntent)
			{	// Gallery Photo
				// Gallery pick: the chosen image is decoded downsampled through Utils; a decode
				// failure is printed and leaves bitmap null.
				selectedImage = data.getData();
				try {
					bitmap = Utils.decodeSampledBitmapFromUri(selectedImage, this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			//// Find image position
			Object[] keys = _filesMap.keySet().toArray();
			// Finds the view id that SelectImages marked with "". This is the only link between
			// the returned photo and the tapped image view; with no marker the result is dropped.
			int resourceId = -1;
			for (int i=0; i<keys.length; i++)
				if (_filesMap.get(keys[i]).equals(""))
				{
					resourceId = (Integer)keys[i];
					break;
				}
			if (resourceId == -1)
				return;
			// Name is prefix + body view id + "img.jpg", so each image row owns one file and
			// retaking a photo replaces it.
			String path = fileTempName + resourceId + "img.jpg";
			try {
				// CreateAbsoluteNameAndPath also deletes any previous file at this path.
				String absolutePath = CreateAbsoluteNameAndPath(path);
				
				if (requestCode == CameraIntent) // Camera Photo
				{
					// The camera writes the shot to the MediaStore entry created in SelectImages.
					// It is decoded from there and then removed from the gallery, so only the
					// resized copy in the temp directory remains.
					if (cameraImageUri == null)
						return;
					
					bitmap = Utils.decodeSampledBitmapFromUri(cameraImageUri, this);
					getContentResolver().delete(cameraImageUri, null, null);
				}
				// The marker is replaced only when a file was actually written. A null bitmap
				// makes the save return "", so the row stays unanswered.
				String savedPath = saveBitmapToSDWithAbsolutePath(bitmap, absolutePath);
				if (savedPath != null && !savedPath.equals(""))
					_filesMap.put(resourceId, savedPath);
				ImageView currentImage = (ImageView) findViewById(resourceId);
				// Preview is shrunk when the photo is wider than the default placeholder: new
				// height = placeholder width × placeholder height / photo width. For example, a
				// 200×150 placeholder and an 800-wide photo give a 200×37 preview.
				Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.report_take_image_default);
				if (bitmap2.getWidth()<bitmap.getWidth())
				{
					int h = bitmap2.getWidth()*bitmap2.getHeight()/bitmap.getWidth();
					bitmap = Bitmap.createScaledBitmap(bitmap, bitmap2.getWidth(), h, false);
				}
				currentImage.setImageBitmap(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			} 
			ValidateInput();
		}
	}
	
	/**
	 * Two-pass decode: the first pass reads only the bounds, then the image is decoded with the
	 * computed sample size to save memory. Returns null if the URI cannot be opened.
	 */
	public Bitmap decodeSampledBitmapFromUri(Uri url, int reqWidth, int reqHeight) {

		 Bitmap bm = null;

		 // First decode with inJustDecodeBounds=true to check dimensions
		 final BitmapFactory.Options options = new BitmapFactory.Options();
		 options.inJustDecodeBounds = true;
		 try {
			BitmapFactory.decodeStream(getContentResolver().openInputStream(url), null, options);
			
			// Calculate inSampleSize
			options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

			// Decode bitmap with inSampleSize set
			options.inJustDecodeBounds = false;
			bm = BitmapFactory.decodeStream(getContentResolver().openInputStream(url), null, options);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} 
		return bm;
	}

	/**
	 * Returns 1 when the image already fits both limits. Otherwise it divides the shorter side by
	 * its limit and rounds. For example, 3000×2000 with limits 800×600 uses the height:
	 * round(2000/600) = round(3.33) = 3.
	 */
	public int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;
	
	    if (height > reqHeight || width > reqWidth) {
	
	        // Use the ratio of the shorter side
	        if (width>height)
	        {
	        	inSampleSize = Math.round((float)height/(float)reqHeight);
	        }
	        else
	        {
	        	inSampleSize = Math.round((float)width/(float)reqWidth);
	        }
	    }

	    return inSampleSize;
	}

	/**
	 * Submit handler taking a View; -1 means every question is sent.
	 */
	public void OnSubmit(View view){
		SendQuestionarie(-1);
	}
	
	/**
	 * Collects answers for the first amount questions, or all when amount is negative (early exit
	 * passes its row). Title rows and unanswered single selections are skipped. Each open question
	 * adds one entry even when empty, and each checked multi-select option adds one entry. Ends
	 * the activity with RESULT_OK.
	 */
	private void SendQuestionarie(int amount){
		
		QuestionnaireAnswers questionnaireAnswers = new  QuestionnaireAnswers();
		questionnaireAnswers.questionnaire_id = questionnaires.id;
		if (amount<0)
			amount = questionnaires.questions.size();
		for (int i =0; i<amount; i++)
		{
			QuestionnairesEntries entrie = questionnaires.questions.get(i);
			if (entrie.answers == null || entrie.answers.size() < 1) // Input type entry
			{
				QuestionnaireAnswerForServer answerForServer = new QuestionnaireAnswerForServer();
				String type = null;
				if (questionnaires.questions.get(i).answer_type!= null)
					type = questionnaires.questions.get(i).answer_type.name;
				// Date answers send the spinner-free tag written by the date picker, seconds since
				// the epoch. Without a tag the value becomes "0".
				if (type!=null && type.equals("Date"))
				{
					TextView textView  = (TextView)findViewById(GetIdOfBoddyLayout(i+1));
					try {
						answerForServer.answer_value = textView.getTag().toString();
					} catch (Exception e) {
						answerForServer.answer_value = "0";
					}
				}
				else if (type!=null && type.equals("Title"))
				{
					continue;
				}
				else if (type!=null && type.equals("Image"))
				{ // Add FileNmae to Text
					// Only the image's file name is sent; the directory travels separately in the
					// PathToFiles extra. With no saved photo, answer_value keeps its default.
					int resId = GetIdOfBoddyLayout(i+1);
					if (_filesMap.containsKey(resId) && !_filesMap.get(resId).toString().equals(""))
					{
						String str = _filesMap.get(resId).toString();
						File f = new File(str);
						if (f != null && f.exists())
							answerForServer.answer_value = f.getName();
					}
					
				}
				else if (type!=null && type.equals("Audio"))
				{
					// Every audio question reports the same single recording file, and only when
					// it exists.
					String path =  GetAbsoluteNameAndPath(Audio1Path); 
					File f = new File(path);
					if (f != null && f.exists())
						answerForServer.answer_value = f.getName();
				}
				else	
				{
					// Any other type, including "Numeric" and unknown types, sends the raw
					// EditText text.
					EditText text = (EditText)findViewById(GetIdOfBoddyLayout(i+1));
					String input = text.getText().toString();
					answerForServer.answer_value = input;
				}
				answerForServer.question_id = entrie.id;
				answerForServer.questionnaire_id = questionnaires.id;
				questionnaireAnswers.questionnaire_answers.add(answerForServer);
				
			}
			else if (entrie.answers.size() > 0 && !entrie.multiple_answers) // Single selection
			{
				// Position 0 is the "Choose" prompt and produces no entry; position p maps to
				// answers.get(p-1).
				Spinner spin = (Spinner)findViewById(GetIdOfBoddyLayout(i+1));
				int pos = spin.getSelectedItemPosition();
				if (pos<=0)
					continue;

				QuestionnaireAnswerForServer answerForServer = new QuestionnaireAnswerForServer();
				answerForServer.answer_id = entrie.answers.get(pos-1).id;
				answerForServer.answer_value = entrie.answers.get(pos-1).text;
				answerForServer.question_id = entrie.id;
				answerForServer.questionnaire_id = questionnaires.id;
				questionnaireAnswers.questionnaire_answers.add(answerForServer);
			}
			else if (entrie.answers.size() > 0 && entrie.multiple_answers) // Multi selection
			{
				// Indices index the answers list directly, because CreateMultiSelection dropped
				// the prompt before filling the spinner.
				MultiSelectionSpinner spin = (MultiSelectionSpinner)findViewById(GetIdOfBoddyLayout(i+1));
			    List<Integer> pos = spin.getSelectedIndicies();
				for (int j=0; j<pos.size(); j++)
				{
					QuestionnaireAnswerForServer answerForServer = new QuestionnaireAnswerForServer();
					answerForServer.answer_id = entrie.answers.get(pos.get(j)).id;
					answerForServer.answer_value = entrie.answers.get(pos.get(j)).text;
					answerForServer.question_id = entrie.id;
					answerForServer.questionnaire_id = questionnaires.id;
					questionnaireAnswers.questionnaire_answers.add(answerForServer);
				}
			}
		}
		Gson gson = new Gson();
		String answers = gson.toJson(questionnaireAnswers) ;
		Intent intent = new Intent();
		intent.putExtra("QuestinnaryActivityResult", answers);
		// An empty name makes GetAbsoluteNameAndPath return the temp directory itself, so the
		// receiver joins it with the file names sent in the answers.
		intent.putExtra("PathToFiles", GetAbsoluteNameAndPath("")); // Should come without path to the file .
		setResult(RESULT_OK , intent);
		finish();
	}
	

	/**
	 * Validates the whole form and refreshes the submit button.
	 */
	protected Boolean ValidateInput(){
		return ValidateInput(questionnaires.questions.size());
	}
	
	/**
	 * Checks the first quesstionsNum questions and stops at the first mandatory one that is
	 * unanswered. Rows hidden (GONE) by a "Next" action are skipped. Non-mandatory questions never
	 * fail the check. As a side effect it always sets the submit button's drawable and enabled
	 * state to the result.
	 */
	private Boolean ValidateInput(int quesstionsNum){
		Boolean isAllready = true;
		
		for (int i=0; i<quesstionsNum && isAllready; i++)
		{
			QuestionnairesEntries entrie = questionnaires.questions.get(i);
			if (entrie.mandatory)
			{
				int id = GetIdOfLayout(i+1);
				View view = findViewById(id);
				// A row hidden by branching is not required, even when it is mandatory.
				if (view !=null && view.getVisibility() == View.GONE)
					continue;
				if (entrie.answers == null || entrie.answers.size() < 1) // Input type entry
				{
					String type = null;
					if (questionnaires.questions.get(i).answer_type!= null)
						type = questionnaires.questions.get(i).answer_type.name;
					// A date counts as answered once the picker has put text into the view; the
					// hint alone leaves the text empty.
					if (type!=null && type.equals("Date"))
					{
						TextView textView  = (TextView)findViewById(GetIdOfBoddyLayout(i+1));
						String intext = textView.getText().toString();
						isAllready = (intext != null && !intext.equals(""));
					}
					else if (type!=null && type.equals("Title"))
					{
						continue;
					}
					else if (type!=null && type.equals("Image"))
					{
						// An image counts only when a saved path replaced the empty waiting
						// marker.
						int resId = GetIdOfBoddyLayout(i+1);
						if (_filesMap.containsKey(resId) && !_filesMap.get(resId).toString().equals(""))
							isAllready = true;
						else
							isAllready = false;
					}
					else if (type!=null && type.equals("Audio"))
					{
						// The recording counts once its file exists; clearing the recording
						// deletes it and turns this back to false.
						String path =  GetAbsoluteNameAndPath(Audio1Path); 
						File f = new File(path);
						if (f != null && f.exists())
						{	
							isAllready = true;
						}
						else
						{
							isAllready = false;
						}
					}
					else if (type!=null && type.equals("Audio"))
					{
						int resId = GetIdOfBoddyLayout(i+1);
						if (_filesMap.containsKey(resId) && !_filesMap.get(resId).toString().equals(""))
							isAllready = true;
						else
							isAllready = false;
					}
					else if (type!=null && type.equals("Audio"))
					{
						int resId = GetIdOfBoddyLayout(i+1);
						if (_filesMap.containsKey(resId) && !_filesMap.get(resId).toString().equals(""))
							isAllready = true;
						else
							isAllready = false;
					}	
					else	
					{
						// Free text must be non-empty; whitespace still counts as an answer.
						EditText text = (EditText)findViewById(GetIdOfBoddyLayout(i+1));
						String input = text.getText().toString();
						isAllready = (input != null && !input.equals(""));
					}
				}
				else if (entrie.answers.size() > 0 && !entrie.multiple_answers) // Single selection
				{
					// Position 0 is the prompt, so a real answer needs a position above 0.
					Spinner spin = (Spinner)findViewById(GetIdOfBoddyLayout(i+1));
					int pos = spin.getSelectedItemPosition();
					isAllready = pos>0;
				}
				else if (entrie.answers.size() > 0 && entrie.multiple_answers) // Multi selection
				{
					// At least one option must be checked.
					MultiSelectionSpinner spin = (MultiSelectionSpinner)findViewById(GetIdOfBoddyLayout(i+1));
				    List<Integer> pos = spin.getSelectedIndicies();
					isAllready = pos.size() > 0;
				}
			}
		}
		
		ImageButton imageButton = (ImageButton)findViewById(R.id.imagequestinaryReportStartShiftOnSubmitImage);
		if (isAllready)
		{
			imageButton.setBackgroundResource(R.drawable.new_attendace_report_shift_send);
			imageButton.setEnabled(isAllready);
		}
		else
		{
			imageButton.setBackgroundResource(R.drawable.new_attendace_report_shift_send_disabled);
			imageButton.setEnabled(isAllready);
		}
		return isAllready;
	}
	
	/**
	 * Builds a row with a title and either a single or multiple choice body, then attaches it to
	 * the form container. The row blocks focus for its children and takes focus itself.
	 */
	protected void AddSelectionQuestion(int topLayout, int buttomLayout,  final int  row, final String question, String[] answers, Boolean multipl)
	{
		
		final RelativeLayout LL = CreateLinearLayout(topLayout, buttomLayout, row);
		LL.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		LL.setFocusable(true);
		LL.setFocusableInTouchMode(true);
		
		TextView titleText = CreateTextView(question, row);
		LL.addView(titleText);
		
		RelativeLayout.LayoutParams  ladderParams = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The body widget is placed under the title, which relies on the title id from
		// GetIdOfTitle.
		ladderParams.addRule(RelativeLayout.BELOW, titleText.getId());
		if (multipl)
			CreateMultiSelection(row, answers, LL, ladderParams);
		else
			CreateSingleSelection(row, answers, LL, ladderParams);
		
		RelativeLayout rl = (RelativeLayout)findViewById(R.id.questinnary_activity_controller);
		rl.addView(LL);
	}

	/**
	 * Adds a spinner over the prompt-prefixed options. Its selection listener also runs the
	 * branching: "Next" answers hide following rows, "Exit" answers offer to submit early, and
	 * choosing an action-less answer shows hidden rows again.
	 */
	private void CreateSingleSelection(final int row, String[] answers, RelativeLayout LL, RelativeLayout.LayoutParams ladderParams) {
		final Spinner spinner = new Spinner(this);
		final ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.attendance_report_spiiner_item, answers);
		dataAdapter.setDropDownViewResource(R.layout.list_text_item);
		spinner.setAdapter(dataAdapter);
		spinner.setLayoutParams(ladderParams);
		spinner.setId(GetIdOfBoddyLayout(row));
		
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		
			@Override
			public void onItemSelected(final AdapterView<?> parentView, View selectedItemView, final  int position, long id)
			{
				// Validate if Exit
	            try {
	            	// i is the index into entrie.answers; the prompt at position 0 gives -1 and no
	            	// answer.
	            	int i = position -1;
	            	final QuestionnairesEntries entrie = questionnaires.questions.get(row-1);
	            	QuestionnaireAnswer answer = null;
	            	if (i>-1) answer = entrie.answers.get(i);
	                // For the prompt or an answer without actions, the first answer of this
	                // question with a "Next" action is found. Rows from this one up to its
	                // referenced question are made visible again, undoing an earlier hide. Answers
	                // without actions throw inside the inner try and are passed over.
	                if (answer == null || answer.answer_action == null ||answer.answer_action.length ==0)
	                {
	                	for (int k=0; k<entrie.answers.size(); k++)
	                	{
	                		try {
		                		AnserAction[] actions = entrie.answers.get(k).answer_action;
		                		if (actions[0].action.equals("Next"))
		                		{
		                			int refQuestion = actions[0].referenced_question;
		                			int j = 0;
		                			for (j=row -1;j<questionnaires.questions.size(); j++)
		                			{
		                				if (questionnaires.questions.get(j).id == refQuestion)
		                				{
		                					break;
		                				}
		                				else
		                				{
		                					int layoutRow = GetIdOfLayout(j+1);
		                					View view = findViewById(layoutRow);
		                					if (view != null) view.setVisibility(View.VISIBLE);
		                				}
		                			}
		                			break;
		                		}
	                		} catch (Exception e) { }
	                	}
	                }
	                // When answer is null or has no actions, these accesses throw, and the outer
	                // catch absorbs it so ValidateInput still runs below.
	                if (answer.answer_action[0].action.equals("Exit"))
	                {
	                	// ValidateInput(row) checks only questions up to and including this one,
	                	// since the early submit sends only those. It also sets the submit button
	                	// state, which the full ValidateInput at the end of the listener then
	                	// overwrites.
	                	if (ValidateInput(row))
	                	{
	                		AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(
									QuestinnaryActivity.this);
								alertDialog2.setTitle("");
								alertDialog2.setMessage(getString(R.string.Exit_Queationnarie));
		
								alertDialog2.setPositiveButton(getString(R.string.yes),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,int which) {
												
												// Sends exactly row questions, so this question's
												// own answer is included.
												SendQuestionarie(row);
											}
										});
		
								alertDialog2.setNegativeButton(getString(R.string.no),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,int which) {
												// Resetting to the prompt fires onItemSelected again
												// with position 0, which re-shows the rows this
												// question's "Next" answer had hidden.
												parentView.setSelection(0);
											}
										});
								alertDialog2.show();
	                	}
	                	else
	                	{
	                		// Mandatory answers before the exit point are missing; the user is
	                		// told and the choice is reset to the prompt.
	                		AlertDialog.Builder alertDialog2 = new AlertDialog.Builder( QuestinnaryActivity.this);
							alertDialog2.setTitle("");
							alertDialog2.setMessage(getString(R.string.Exit_Queationnarie_Validate_Mandatory));
	
							alertDialog2.setPositiveButton(getString(R.string.ok_button),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int which) {
											parentView.setSelection(0);
										}
									});
							alertDialog2.show();
	                	}
	                }
	                // Hides the rows after this one until the referenced question. j starts at
	                // row, the 0-based index of the next question. For example, row 3 pointing at
	                // the question with index 6 hides rows 4, 5 and 6 and leaves row 7 visible. If
	                // the id is never found, all later rows are hidden.
	                if (answer.answer_action[0].action.equals("Next"))
	                {
	                	int refQuestion = answer.answer_action[0].referenced_question;
	            		int j = 0;
	            		for (j=row; j<questionnaires.questions.size(); j++)
	            		{
	            			if (questionnaires.questions.get(j).id == refQuestion)
	            			{
	            				break;
	            			}
	            			else
	            			{
	            				int layoutRow = GetIdOfLayout(j+1);
	            				View view = findViewById(layoutRow);
	            				if (view != null) view.setVisibility(View.GONE);
	            			}
	            		}
	                }
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs after any visibility change so hidden mandatory rows stop blocking submit.
				ValidateInput();
			}
		
			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
				ValidateInput();
			}
		});
		LL.addView(spinner);
	}
	
	/**
	 * Drops the prompt from the options and passes it to the spinner separately, so selected
	 * indices map straight onto entrie.answers. The activity is passed as its OnItemChanged
	 * listener, whose handler revalidates.
	 */
	private void CreateMultiSelection(final int row, String[] answers, RelativeLayout LL, RelativeLayout.LayoutParams ladderParams) {
		MultiSelectionSpinner multiSelectionSpinner = new MultiSelectionSpinner(this, this);
		
		String[] answ = new String[answers.length-1];
		for (int i=0; i<answ.length; i++)
			answ[i] = answers[i+1];
		
		multiSelectionSpinner.setItems(answ ,getString(R.string.Choose));
		multiSelectionSpinner.setLayoutParams(ladderParams);
		multiSelectionSpinner.setId(GetIdOfBoddyLayout(row));
		
		multiSelectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
			{
				ValidateInput();
			}
		
			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
				ValidateInput();
			}
		});
		LL.addView(multiSelectionSpinner);
	}
	
	/**
	 * Open questions pick their body by type name: "Date", "Title", "Image" and "Audio" get
	 * dedicated widgets. Anything else, including null, gets a three-line right-aligned text box,
	 * limited to digits when the type is "Numeric". The finished row is added to the form
	 * container in every branch.
	 */
	protected void AddOpenQuestion(int topLayout, int buttomLayout,  int row, String question, String type)
	{
		RelativeLayout LL = CreateLinearLayout(topLayout, buttomLayout, row);
		
		TextView titleText = CreateTextView(question, row);
		LL.addView(titleText);
		
		
		if (type!=null && type.equals("Date"))
		{
			CreateDateTimeEntry(LL, titleText, question, row);
			RelativeLayout rl = (RelativeLayout)findViewById(R.id.questinnary_activity_controller);
			rl.addView(LL);
		}
		else if (type!=null && type.equals("Title"))
		{
			CreateTitleEntry(LL, titleText, question, row);
			RelativeLayout rl = (RelativeLayout)findViewById(R.id.questinnary_activity_controller);
			rl.addView(LL);
		}
		else if (type!=null && type.equals("Image"))
		{
			CreateImageEntry(LL, titleText, question, row);
			RelativeLayout rl = (RelativeLayout)findViewById(R.id.questinnary_activity_controller);
			rl.addView(LL);
		}
		else if (type!=null && type.equals("Audio"))
		{
			CreateAudioEntry(LL, titleText, question, row);
			RelativeLayout rl = (RelativeLayout)findViewById(R.id.questinnary_activity_controller);
			rl.addView(LL);
		}
		else
		{
			EditText inputText = new EditText(this);
			RelativeLayout.LayoutParams  ladderParams = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			ladderParams.addRule(RelativeLayout.BELOW, titleText.getId());
			inputText.setLayoutParams(ladderParams);
			inputText.setGravity(Gravity.RIGHT);
			inputText.setLines(3);
			inputText.setMinLines(3);
			inputText.setSingleLine(false);
			inputText.setTextColor(getResources().getColor(android.R.color.black));
			inputText.setVerticalScrollBarEnabled(true);
			inputText.setId(GetIdOfBoddyLayout(row));
			
			if (type!=null && type.equals("Numeric"))
			{
				inputText.setInputType(InputType.TYPE_CLASS_NUMBER);
			}
			
			// Revalidates after every edit so the submit button follows the text as it is typed.
			inputText.addTextChangedListener(new TextWatcher() {
				
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
				
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				
				@Override
				public void afterTextChanged(Editable s) {
					ValidateInput();
				}
			});
			LL.addView(inputText);
			RelativeLayout rl = (RelativeLayout)findViewById(R.id.questinnary_activity_controller);
			rl.addView(LL);
		}
	}
	
	/**
	 * The progress bar takes the row's body id so the button strip can sit under it. The recorder
	 * and progress bar fields are replaced by each audio row, so all audio rows share one recorder
	 * and one file.
	 */
	private void CreateAudioEntry(RelativeLayout lL, TextView titleText, String question, final int  row) {
		ProgressBar progressBar = (ProgressBar) getLayoutInflater().inflate(R.layout.audio_progress_bar_quesstionarie,null);
		RelativeLayout.LayoutParams  ladderParams = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		ladderParams.addRule(RelativeLayout.BELOW, titleText.getId());
		ladderParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ladderParams.setMargins(0, 10, 0, 10);
		progressBar.setId(GetIdOfBoddyLayout(row));
		progressBar.setLayoutParams(ladderParams);
		lL.addView(progressBar);
		
		
		LinearLayout layout = (LinearLayout)getLayoutInflater().inflate(R.layout.audio_buttons_layout, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, progressBar.getId());
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.setMargins(0, 10, 0, 0);
		layout.setLayoutParams(params);
		lL.addView(layout);
		
		mProgressBar = progressBar;
		
		Resources res = getResources();
		mProgressBar.setProgressDrawable(res.getDrawable(R.drawable.report_audio_record_view_progress_bar));
		mProgressBar.setProgress(0);
		
		// For example, "audio1.mp3" becomes "<millis>_audio1.mp3"; later path lookups use this
		// prefixed name.
		Audio1Path = fileTempName + Audio1Path;
		// The file path is created fresh here, and any old file with this name is deleted first.
		audioRecorder = new AudioRecorder(this,CreateAbsoluteNameAndPath(Audio1Path) ,MaxDurationOfRecord, mProgressBar);
		
		ImageButton recordBtn = (ImageButton)layout.findViewById(R.id.questionarieStartRecord);

		// Press and hold to record: down starts, up or cancel stops and revalidates. Returning
		// true consumes every event so the button keeps receiving the matching up.
		recordBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					ImageButton btn = (ImageButton)findViewById(R.id.questionarieStartRecord);
					btn.setBackgroundResource(R.drawable.report_mic_disabled_btn);
					StartRecord();
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					ImageButton btn = (ImageButton)findViewById(R.id.questionarieStartRecord);
					btn.setBackgroundResource(R.drawable.report_mic_enabled_btn);
					StopRecord();
					ValidateInput();
				}
				else if (event.getAction() == MotionEvent.ACTION_CANCEL)
				{
					ImageButton btn = (ImageButton)findViewById(R.id.questionarieStartRecord);
					btn.setBackgroundResource(R.drawable.report_mic_enabled_btn);
					StopRecord();
					ValidateInput();
				}
				return true;
			}
		});
	}
	
	/**
	 * The tap handler passes the image view's own id to SelectImages; that id becomes the
	 * _filesMap key.
	 */
	private void CreateImageEntry(RelativeLayout lL, TextView titleText, String question, int row) {
		RelativeLayout.LayoutParams  ladderParams = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		ladderParams.addRule(RelativeLayout.BELOW, titleText.getId());
		ladderParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ImageView imageView =  (ImageView) getLayoutInflater().inflate(R.layout.imageview_photo, null);
		imageView.setLayoutParams(ladderParams);
		imageView.setId(GetIdOfBoddyLayout(row));
		imageView.setClickable(true);
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SelectImages(v.getId());
			}
		});
		lL.addView(imageView);
	}
	/**
	 * Offers camera or gallery, with camera preselected. OK first drops any earlier waiting
	 * marker, then marks this id with "" so onActivityResult knows which view to fill. Cancel
	 * leaves the map untouched.
	 */
	protected void SelectImages(final int id) {
		int pos = 0;
        final String[] options = {getString(R.string.Choose_Camera), getString(R.string.Choose_Galery)};
        AlertDialog ad = new AlertDialog.Builder(this).setCancelable(false)
                                                      .setTitle(R.string.Please_select)
                                                      .setSingleChoiceItems(options, pos, null)
                                                      .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                                          public void onClick(DialogInterface dialog, int which) {

                                                          }
                                                      })
                                                      .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                                                          public void onClick(DialogInterface dialog, int whichButton) {
                                                              int selectedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
                                                              
                                                              // Removing through the values view deletes those
                                                              // entries from the map itself.
                                                              _filesMap.values().removeAll(Collections.singleton(""));
                                                              _filesMap.put(id, "");
                                                              if (selectedPosition == 0) {
                                                                  Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                                                                  // An empty MediaStore row is created up front and
                                                                  // passed as EXTRA_OUTPUT, so the camera stores the
                                                                  // full-size photo there instead of returning a
                                                                  // thumbnail.
                                                                  cameraImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                                                                  cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                                                                  startActivityForResult(cameraIntent, CameraIntent);
                                                              }
                                                              if (selectedPosition == 1) {
                                                                  Intent intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                                                  intent.setType("image/*");
                                                                  startActivityForResult(intent, GalleryIntent);                                                              
                                                                  }
                                                          }
                                                      }).create();
        ad.show();
	}
	/**
	 * Title rows only restyle the heading as a bold heading on green and add a hidden copy of the
	 * text. They have no body id and no answer; ValidateInput and SendQuestionarie skip the
	 * "Title" type.
	 */
	@SuppressLint("ResourceAsColor")
	private void CreateTitleEntry(RelativeLayout lL, TextView titleText, String question, int row) {
		TextView textView = new TextView(this);
		RelativeLayout.LayoutParams  ladderParams = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		ladderParams.addRule(RelativeLayout.BELOW, titleText.getId());
		ladderParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		textView.setLayoutParams(ladderParams);
		textView.setText(question);
		textView.setVisibility(View.GONE);
		
		titleText.setGravity(Gravity.RIGHT);
		titleText.setTypeface(null,Typeface.BOLD);
		titleText.setTextSize(16);
		titleText.setTextColor(getResources().getColor(android.R.color.black));
		titleText.setBackgroundColor(getResources().getColor(R.color.Green));
		
		lL.addView(textView);
	}


	/**
	 * The whole row is the tap target; the text view and calendar icon are not clickable, so taps
	 * fall through to the row. The chosen value is shown as day/month/year with two-digit hours
	 * and minutes, and its epoch seconds are stored in the tag that submit reads.
	 */
	private void CreateDateTimeEntry(RelativeLayout lL, TextView titleText, String hint, int row) {
		TextView textView = new TextView(this);
		RelativeLayout.LayoutParams  ladderParams = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		ladderParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ladderParams.addRule(RelativeLayout.BELOW, titleText.getId());
		textView.setLayoutParams(ladderParams);
		textView.setHint(hint);
		textView.setClickable(false);
		textView.setTextColor(getResources().getColor(android.R.color.black));
		textView.setId(GetIdOfBoddyLayout(row));
		lL.addView(textView);
		
		ImageButton button = new ImageButton(this);
		button.setClickable(false);
		button.setBackgroundResource(R.drawable.calendar_icon);
		RelativeLayout.LayoutParams  ladderParams1 = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		ladderParams1.addRule(RelativeLayout.BELOW, textView.getId());
		ladderParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		button.setLayoutParams(ladderParams1);
		
		lL.addView(button);
		
		lL.setClickable(true);
		lL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final CustomDateTimePicker customDateTimePicker = new CustomDateTimePicker(QuestinnaryActivity.this,
		    			new CustomDateTimePicker.ICustomDateTimeListener(){
						@Override
						public void onSet(Dialog dialog, Calendar calendarSelected,  Date dateSelected, 
						    		int year, String monthFullName, String monthShortName, 
						    		int monthNumber, int date, String weekDayFullName, 
						    		String weekDayShortName, int hour24, int hour12, 
						    		int min, int sec, String AM_PM, TextView dateTextView) 
						    	{
						    	// monthNumber gets 1 added before display, so the picker's month
						    	// is treated as zero-based.
						    	dateTextView.setText(calendarSelected.get(Calendar.DAY_OF_MONTH)
						    				+ "/" + (monthNumber+1) + "/" + year
						    				+", " + String.format("%02d", hour24)+":"
						    				+ String.format("%02d", min) + " "
						    		
						    			);
						    	// Milliseconds divided by 1000 give whole seconds, the value
						    	// submitted for the question.
						    	dateTextView.setTag((calendarSelected.getTimeInMillis()/1000));
						    	ValidateInput();
						    }

						    @Override
						    public void onCancel() {
						    
						    }
						},textView);
				/**
				 * Pass Directly current date information to DateTimePicker
				 */
				customDateTimePicker.set24HourFormat(true);
				customDateTimePicker.setDate(Calendar.getInstance());
				customDateTimePicker.showDialog();
			}
		});
	}
	
	/**
	 * Creates a white, full-width row with id GetIdOfLayout(row), placed under topLayout when that
	 * is non-zero. When buttomLayout is non-zero, that existing view's params are changed to sit
	 * under this row, which is how the last row pushes questinaryLastRow down. The row is not
	 * attached here.
	 */
	protected RelativeLayout CreateLinearLayout(int topLayout, int buttomLayout,  final int  row)
	{
		RelativeLayout LL = new RelativeLayout(this);
		LL.setId(GetIdOfLayout(row));
		LL.setBackgroundColor(Color.WHITE);
		
		RelativeLayout.LayoutParams LLParams = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		if (topLayout != 0)
		{
			 LLParams.addRule(RelativeLayout.BELOW, topLayout);
			
		}
		if (buttomLayout != 0)	
		{
			View v = findViewById(buttomLayout);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
			layoutParams.addRule(RelativeLayout.BELOW, LL.getId());
		}
		LL.setLayoutParams(LLParams);
		return LL;
	}
	/**
	 * Bold, right-aligned question title. Its id from GetIdOfTitle(row) is what body widgets use
	 * for their BELOW rule.
	 */
	protected TextView CreateTextView(final String text, final int row) {
		 
		    TextView titleText = new TextView(this);
		    RelativeLayout.LayoutParams  titleTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			titleTextParams.addRule(RelativeLayout.ALIGN_TOP);
			titleTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			titleText.setLayoutParams(titleTextParams);
			titleText.setGravity(Gravity.RIGHT);
			titleText.setText(text);
			titleText.setTypeface(null,Typeface.BOLD);
			titleText.setTextSize(16);
			titleText.setTextColor(getResources().getColor(android.R.color.black));
			titleText.setId(GetIdOfTitle(row));
			return titleText;
	}

	/**
	 * Maps a 1-based row number to the fixed row container id from the layout resources. Only rows
	 * 1 to 33 are mapped; any other value returns -1.
	 */
	protected int GetIdOfLayout(int row)
	{
		int resId = -1;
		switch (row)
		{
			case 1:
				resId = R.id.questinnaryrow1;
				break;
			case 2:
				resId = R.id.questinnaryrow2;
				break;
			case 3:
				resId = R.id.questinnaryrow3;
				break;
			case 4:
				resId = R.id.questinnaryrow4;
				break;
			case 5:
				resId = R.id.questinnaryrow5;
				break;
			case 6:
				resId = R.id.questinnaryrow6;
				break;
			case 7:
				resId = R.id.questinnaryrow7;
				break;
			case 8:
				resId = R.id.questinnaryrow8;
				break;
			case 9:
				resId = R.id.questinnaryrow9;
				break;
			case 10:
				resId = R.id.questinnaryrow10;
				break;
			case 11:
				resId = R.id.questinnaryrow11;
				break;
			
			case 12:
				resId = R.id.questinnaryrow12;
				break;
			case 13:
				resId = R.id.questinnaryrow13;
				break;
			case 14:
				resId = R.id.questinnaryrow14;
				break;
			case 15:
				resId = R.id.questinnaryrow15;
				break;
			case 16:
				resId = R.id.questinnaryrow16;
				break;
			case 17:
				resId = R.id.questinnaryrow17;
				break;
			
			
			case 18:
				resId = R.id.questinnaryrow18;
				break;
			case 19:
				resId = R.id.questinnaryrow19;
				break;
			case 20:
				resId = R.id.questinnaryrow20;
				break;
			case 21:
				resId = R.id.questinnaryrow21;
				break;
			case 22:
				resId = R.id.questinnaryrow22;
				break;
			case 23:
				resId = R.id.questinnaryrow23;
				break;
			
			
			case 24:
				resId = R.id.questinnaryrow24;
				break;
			case 25:
				resId = R.id.questinnaryrow25;
				break;
			case 26:
				resId = R.id.questinnaryrow26;
				break;
			case 27:
				resId = R.id.questinnaryrow27;
				break;
			case 28:
				resId = R.id.questinnaryrow28;
				break;
			case 29:
				resId = R.id.questinnaryrow29;
				break;
			
			
			case 30:
				resId = R.id.questinnaryrow30;
				break;
			case 31:
				resId = R.id.questinnaryrow31;
				break;
			case 32:
				resId = R.id.questinnaryrow32;
				break;
			case 33:
				resId = R.id.questinnaryrow33;
				break;
		}
		return resId;
	}
	
	/**
	 * Same mapping for a row's body widget. That id is used both to find the answer view and as
	 * the _filesMap key for image rows. Values outside 1 to 33 return -1.
	 */
	protected int GetIdOfBoddyLayout(int row)
	{
		int resId = -1;
		switch (row)
		{
			case 1:
				resId = R.id.questinnaryrowboddy1;
				break;
			case 2:
				resId = R.id.questinnaryrowboddy2;
				break;
			case 3:
				resId = R.id.questinnaryrowboddy3;
				break;
			case 4:
				resId = R.id.questinnaryrowboddy4;
				break;
			case 5:
				resId = R.id.questinnaryrowboddy5;
				break;
			case 6:
				resId = R.id.questinnaryrowboddy6;
				break;
			case 7:
				resId = R.id.questinnaryrowboddy7;
				break;
			case 8:
				resId = R.id.questinnaryrowboddy8;
				break;
			case 9:
				resId = R.id.questinnaryrowboddy9;
				break;
			case 10:
				resId = R.id.questinnaryrowboddy10;
				break;
			case 11:
				resId = R.id.questinnaryrowboddy11;
				break;
			
			case 12:
				resId = R.id.questinnaryrowboddy12;
				break;
			case 13:
				resId = R.id.questinnaryrowboddy13;
				break;
			case 14:
				resId = R.id.questinnaryrowboddy14;
				break;
			case 15:
				resId = R.id.questinnaryrowboddy15;
				break;
			case 16:
				resId = R.id.questinnaryrowboddy16;
				break;
			case 17:
				resId = R.id.questinnaryrowboddy17;
				break;
			
			
			case 18:
				resId = R.id.questinnaryrowboddy18;
				break;
			case 19:
				resId = R.id.questinnaryrowboddy19;
				break;
			case 20:
				resId = R.id.questinnaryrowboddy20;
				break;
			case 21:
				resId = R.id.questinnaryrowboddy21;
				break;
			case 22:
				resId = R.id.questinnaryrowboddy22;
				break;
			case 23:
				resId = R.id.questinnaryrowboddy23;
				break;
			
			
			case 24:
				resId = R.id.questinnaryrowboddy24;
				break;
			case 25:
				resId = R.id.questinnaryrowboddy25;
				break;
			case 26:
				resId = R.id.questinnaryrowboddy26;
				break;
			case 27:
				resId = R.id.questinnaryrowboddy27;
				break;
			case 28:
				resId = R.id.questinnaryrowboddy28;
				break;
			case 29:
				resId = R.id.questinnaryrowboddy29;
				break;
			
			
			case 30:
				resId = R.id.questinnaryrowboddy30;
				break;
			case 31:
				resId = R.id.questinnaryrowboddy31;
				break;
			case 32:
				resId = R.id.questinnaryrowboddy32;
				break;
			case 33:
				resId = R.id.questinnaryrowboddy33;
				break;
		}
		return resId;
	}
	
	/**
	 * Same mapping for a row's title view; values outside 1 to 33 return -1.
	 */
	protected int GetIdOfTitle(int row)
	{
		int resId = -1;
		switch (row)
		{
			case 1:
				resId = R.id.questinnaryrowtitle1;
				break;
			case 2:
				resId = R.id.questinnaryrowtitle2;
				break;
			case 3:
				resId = R.id.questinnaryrowtitle3;
				break;
			case 4:
				resId = R.id.questinnaryrowtitle4;
				break;
			case 5:
				resId = R.id.questinnaryrowtitle5;
				break;
			case 6:
				resId = R.id.questinnaryrowtitle6;
				break;
			case 7:
				resId = R.id.questinnaryrowtitle7;
				break;
			case 8:
				resId = R.id.questinnaryrowtitle8;
				break;
			case 9:
				resId = R.id.questinnaryrowtitle9;
				break;
			case 10:
				resId = R.id.questinnaryrowtitle10;
				break;
			case 11:
				resId = R.id.questinnaryrowtitle11;
				break;
			
			case 12:
				resId = R.id.questinnaryrowtitle12;
				break;
			case 13:
				resId = R.id.questinnaryrowtitle13;
				break;
			case 14:
				resId = R.id.questinnaryrowtitle14;
				break;
			case 15:
				resId = R.id.questinnaryrowtitle15;
				break;
			case 16:
				resId = R.id.questinnaryrowtitle16;
				break;
			case 17:
				resId = R.id.questinnaryrowtitle17;
				break;
			
			
			case 18:
				resId = R.id.questinnaryrowtitle18;
				break;
			case 19:
				resId = R.id.questinnaryrowtitle19;
				break;
			case 20:
				resId = R.id.questinnaryrowtitle20;
				break;
			case 21:
				resId = R.id.questinnaryrowtitle21;
				break;
			case 22:
				resId = R.id.questinnaryrowtitle22;
				break;
			case 23:
				resId = R.id.questinnaryrowtitle23;
				break;
			
			
			case 24:
				resId = R.id.questinnaryrowtitle24;
				break;
			case 25:
				resId = R.id.questinnaryrowtitle25;
				break;
			case 26:
				resId = R.id.questinnaryrowtitle26;
				break;
			case 27:
				resId = R.id.questinnaryrowtitle27;
				break;
			case 28:
				resId = R.id.questinnaryrowtitle28;
				break;
			case 29:
				resId = R.id.questinnaryrowtitle29;
				break;
			
			
			case 30:
				resId = R.id.questinnaryrowtitle30;
				break;
			case 31:
				resId = R.id.questinnaryrowtitle31;
				break;
			case 32:
				resId = R.id.questinnaryrowtitle32;
				break;
			case 33:
				resId = R.id.questinnaryrowtitle33;
				break;
		}
		return resId;
	}

	/**
	 * Callback from the multi-select spinner; rechecks the form so the submit button reflects the
	 * new selection.
	 */
	@Override
	public void OnItemChanged() {
		ValidateInput();
	}
	/**
	 * Deletes every file in the temp directory. A missing directory makes listFiles return null,
	 * and the catch swallows the resulting exception.
	 */
	private void ClearTempDirectory(){
		try {
			String path = GetDirectory() + File.separator +  getString(R.string.app_name) + TempPath;
			File file = new File(path);
			File[] files = file.listFiles();
			for (int i=0; i<files.length; i++)
			{
				try {
					files[i].delete();
				} catch (Exception e) { }
			}
		} catch (Exception e) { }
	}
	/**
	 * Deletes one named file from the temp directory if it exists.
	 */
	private void DeleteFileFromTmpDirectory(String path){
		path = GetDirectory() + File.separator +  getString(R.string.app_name) + TempPath+File.separator+path;
		File file = new File(path);
		if (file.exists())
			file.delete();
	}
	
	/**
	 * Resolves <external storage>/<app_name>questinaryReport/<path>; app_name and TempPath are
	 * joined with no separator. It creates the directory one level deep if needed and deletes any
	 * existing file so the caller writes fresh. With no storage directory it shows a toast and
	 * returns null.
	 */
	private String CreateAbsoluteNameAndPath(String path ) {
		String pathName =  getString(R.string.app_name)+TempPath;
		String absolutePath = null;
		if (GetDirectory() == null) {	
			Toast.makeText(this, "Can't save image to SD card - make sure SD is installed.", Toast.LENGTH_LONG).show();
		} else {
			File dir = new File(GetDirectory() + File.separator +  pathName);
			Boolean isDir = false;
			if (!dir.isDirectory()) { isDir = dir.mkdir();}
			isDir.toString();
			File f = new File(dir.getAbsoluteFile() + File.separator + path);
			absolutePath = f.getAbsolutePath();
			if (f.exists())
				f.delete();
		}
		return absolutePath;
	}
	
	/**
	 * Same path as CreateAbsoluteNameAndPath but never deletes anything. A null or empty name
	 * returns the directory itself.
	 */
	private String GetAbsoluteNameAndPath(String path ) {
		String pathName =  getString(R.string.app_name)+TempPath;
		String absolutePath = null;
		if (GetDirectory() == null) {	
			Toast.makeText(this, "Can't save image to SD card - make sure SD is installed.", Toast.LENGTH_LONG).show();
		} else {
			File dir = new File(GetDirectory() + File.separator +  pathName);
			if (!dir.isDirectory()) { dir.mkdir();}
			File f = dir;
			if (path != null && !path.equals(""))
				f = new File(dir.getAbsoluteFile() + File.separator + path);
			absolutePath = f.getAbsolutePath();
		}
		return absolutePath;
	}
	/**
	 * Scales images taller than 480 px to 480 px height, keeping the aspect ratio: 1280×960
	 * becomes 640×480. JPEG quality then starts at 100 and drops by 7 (93, 86, …, 16, 9) while the
	 * output exceeds 30,000 bytes and quality is above 10. Returns "" for a null bitmap and null
	 * when there is no storage directory.
	 */
	private String saveBitmapToSDWithAbsolutePath(Bitmap bitmap, String absolutePathName) throws IOException {
		if (bitmap==null) return "";
		int height = bitmap.getHeight();
		int width = bitmap.getWidth();
		// Width is scaled first from the original height, so the integer result keeps the ratio:
		// 1280*480/960 = 640.
		if (height > 480){
			width = (width*480)/height;
			bitmap = Bitmap.createScaledBitmap(bitmap, width, 480,false);
		}
		int compressSize = 100;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, compressSize, bytes);
		// Re-encodes into a new buffer each round; the last attempt is kept even if it is still
		// over the size limit.
		while (compressSize>10 && bytes.size()>30*1000)
		{
			compressSize-=7;
			bytes = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, compressSize, bytes);
		}
		
		String absolutePath =  null;
		if (GetDirectory() == null) {	
			Toast.makeText(this, "Can't save image to SD card - make sure SD is installed.", Toast.LENGTH_LONG).show();
		} else {
			File f = new File(absolutePathName);
			if (f.exists())
				f.delete();
			f.createNewFile();
		
			FileOutputStream fo = new FileOutputStream(f);
			try {
				fo.write(bytes.toByteArray());
				fo.flush();
			} finally {
				fo.close();
			}
			absolutePath = f.getAbsolutePath();
		}
		return absolutePath;
	}
	
	/**
	 * Only swaps the play and clear buttons' drawables between enabled and disabled looks; their
	 * enabled state is not changed.
	 */
	private void setAudioButtonsEnabled(Boolean enable) {
		if (enable)
		{
			ImageButton playBtn = (ImageButton)findViewById(R.id.questionariePlayRecord);
			playBtn.setBackgroundResource(R.drawable.report_play_sound_enabled_btn);
			ImageButton clearBtn = (ImageButton)findViewById(R.id.questionarieClearRecord);
			clearBtn.setBackgroundResource(R.drawable.report_delete_red);
		}
		else
		{
			ImageButton playBtn = (ImageButton)findViewById(R.id.questionariePlayRecord);
			playBtn.setBackgroundResource(R.drawable.report_play_sound_disabled_btn);
			ImageButton clearBtn = (ImageButton)findViewById(R.id.questionarieClearRecord);
			clearBtn.setBackgroundResource(R.drawable.report_delete_grey_btn);
		}
	}
	
	private static File GetDirectory() {
		File dir = Environment.getExternalStorageDirectory();
		return dir;
	}
	
	
	/**
	 * Returns the file path of the newest MediaStore image (highest _ID), or "" when there is
	 * none.
	 */
	private String getLastImagePath ()
 	{
 		final String[] imageColumns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
 		final String imageOrderBy = MediaStore.Images.Media._ID+" DESC";
 			
 		Cursor imageCursor = getContentResolver().query ( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageColumns, null, null, imageOrderBy);
 		        
 		if ( imageCursor.moveToFirst () )
 		{
 			String path =   imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DATA));
  			imageCursor.close();
 			return path;
 		}
 		else {
 			imageCursor.close();
 			return "";
 		}
 	}
	
	/**
	 * Deletes both the file and the MediaStore row of the newest image (highest _ID). Errors are
	 * printed, and the cursor is always closed.
	 */
	private void DeleteLastImageFromGallery () {
	    Cursor imageCursor = null;
	    try
	    {
	        String[] imageColumns = {
	                MediaStore.Images.Media.SIZE, 
	                MediaStore.Images.Media.DISPLAY_NAME, 
	                MediaStore.Images.Media.DATA, 
	                MediaStore.Images.Media._ID 
	        };
	        imageCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageColumns, null, null, MediaStore.Images.Media._ID + " DESC");
	        int id;
	        String fullPath;

	        if (imageCursor.moveToFirst())
	        {
	            id = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.Media._ID));
	            fullPath = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DATA));
	            Log.d(TAG, "getLastImageId::id " +  id);
	            Log.d(TAG, "getLastImageId::path " +  fullPath);
				File fileToDelete = new File(fullPath);
				fileToDelete.delete();
	            ContentResolver cr = getContentResolver();
	            String imgId = imageCursor.getString(3); // col = 3 is the ID column
	            cr.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + "=" + imgId, null);
	        }
	    } 
	    catch (Exception e) 
	    {
	        e.printStackTrace();
	    }
	    finally
	    {
	        if (imageCursor != null)
	        {
	            imageCursor.close();
	        }
	    }
	}
	
	/**
	 * Deletes every .mp3 in the temp directory, which removes the recording, so mandatory audio
	 * questions fail validation until a new recording is made.
	 */
	private void ClearAudioFile(){
		try {
			String path = GetDirectory() + File.separator +  getString(R.string.app_name) + TempPath;
			File file = new File(path);
			File[] files = file.listFiles();
			for (int i=0; i<files.length; i++)
			{
				try {
					if(files[i].getName().endsWith(".mp3"))
					{
						files[i].delete();
					}
				} catch (Exception e) { }
			}
		} catch (Exception e) { }
	}
	
	/**
	 * Takes a View so it can serve as a click handler. Plays the shared recording file, and shows
	 * a toast if playback throws.
	 */
	public void reportPlayRecordOnClick(View v)
	{
		try {
			audioRecorder.playRecording(GetAbsoluteNameAndPath(Audio1Path));
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "Record play failed !!!", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Resets the audio UI and progress, stops playback, deletes the recording, then revalidates so
	 * the submit button reflects the missing audio.
	 */
	public void reportClearRecordOnClick(View v)
	{
		try {
			setAudioButtonsEnabled(false);
			mProgressBar.setProgress(0);
			audioRecorder.stopPlayRecording();
			ClearAudioFile();
			ValidateInput();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Playback is stopped first so playing and recording never run together.
	 */
	private void StartRecord(){
		try {
			audioRecorder.stopPlayRecording();
			audioRecorder.start();
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * The audio buttons get their enabled look even when stop throws, since that call sits after
	 * the catch.
	 */
	private void StopRecord()
	{
		try{
			audioRecorder.stop();
		}catch (Exception e){
			e.printStackTrace();
		}
		setAudioButtonsEnabled(true);
	}
}
