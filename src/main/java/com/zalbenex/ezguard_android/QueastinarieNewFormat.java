/*
 * Runs one questionnaire form, chosen from phone information stored as JSON in the default shared
 * preferences, and returns the collected answers as JSON to the calling activity. The fields
 * currentQuestion, formPosition, checkPointId, fileTempName, answersData and nav hold the session
 * state. ShowQuestion checkpoints that state to preferences every time it draws a question, and
 * onCreate reads it back while the in-progress flag is set, so an interrupted form resumes where
 * it stopped. Each answer dialog writes through SetAnswerToCurrentQuestion,
 * SetMultiAnswerToCurrentQuestion or SetNoteToCurrentQuestion and then calls ShowQuestion and
 * ValidateInput, which redraw the row colours and enable or disable Next. The index one past the
 * last question is a summary screen where the note, pictures, audio, video, signature and e-mails
 * are collected through child activities and onActivityResult, and onSend then returns everything
 * to the caller.
 */
package com.zalbenex.ezguard_android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalbenex.ezguard_android.data_structions.EmailStructure;
import com.zalbenex.ezguard_android.data_structions.FormsQuestionEntry;
import com.zalbenex.ezguard_android.data_structions.FormsQuestionsAnswer;
import com.zalbenex.ezguard_android.data_structions.FormsQuestionsContainerEntry;
import com.zalbenex.ezguard_android.data_structions.FormsRequestData;
import com.zalbenex.ezguard_android.data_structions.FormsRequestsEntry;
import com.zalbenex.ezguard_android.data_structions.NewAnswer;
import com.zalbenex.ezguard_android.data_structions.NewQuessionarieAnswer;
import com.zalbenex.ezguard_android.data_structions.NewQuessionarieAnswerContainer;
import com.zalbenex.ezguard_android.data_structions.PhoneEntry;
import com.zalbenex.ezguard_android.data_structions.PhoneInformationData;
import com.zalbenex.ezguard_android.data_structions.QuestionAction;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Activity that drives a single form session; the OnItemChanged callback it implements has an
 * empty body here.
 */
public class QueastinarieNewFormat extends Activity implements OnItemChanged
{
	private static final String TAG                         = "QueastinarieNewFormat";

	/**
	 * Type tags compared against FormsQuestionEntry.type and used to pick the input dialog;
	 * onTakeAnswer maps a question type of "number" to NumTypeAnswer, and any type it doesn't
	 * recognise falls back to StringTypeAnswer.
	 */
	final String                NumTypeAnswer               = "num";
	final String                StringTypeAnswer            = "str";
	final String                SingleChoiceTypeAnswer      = "single_choice";
	final String                MultiChoiceTypeAnswer       = "multi_choice";
	final String                FileTypeAnswer              = "file";
	final String                DateTimeTypeAnswer          = "datetime";
	final String                DateTypeAnswer              = "date";
	final String                TimeTypeAnswer              = "time";
	final String                ImageTypeAnswer             = "image";
	final String                ScaleTypeAnswer             = "scale";

	/**
	 * Tells TextInputDialog whether to edit the question's answer value (AnswerType) or its note
	 * (NoteType).
	 */
	protected final int         NoteType                    = 1;
	protected final int         AnswerType                  = 2;

	/**
	 * Request codes for startActivityForResult, dispatched in onActivityResult; they share a
	 * number space with CameraIntent (1) and GalleryIntent (2), so every code in the class is
	 * distinct.
	 */
	protected static final int  GetNotes                    = 3;
	protected static final int  GetSignature                = 4;
	protected static final int  GetEmails                   = 5;
	private static final int    GetSummeryPictures          = 6;
	private static final int    GetAudio                    = 7;
	private static final int    GetImagePictures            = 8;
	private static final int    GetVideo                    = 9;

	final int                   ImageSize_1                 = 320;
	final int                   ImageSize_2                 = 240;

	/**
	 * Fixed size (80 by 60) used by CreatePreviewBitmap for the icon thumbnail in the
	 * camera/gallery chooser.
	 */
	final int                   PreviewImageSize_1          = 80;
	final int                   PreviewImageSize_2          = 60;

	/**
	 * Question index to saved image path; SelectImages stores an empty string for the index that
	 * is waiting on a camera or gallery result, and onActivityResult finds that empty slot to
	 * learn which question the picture belongs to.
	 */
	Map<Integer, String>        _filesMap                   = new HashMap<Integer, String>();

	/**
	 * Appended to the app_name string to form the temp folder under the external storage root;
	 * child activities receive the bare value as a relative directory.
	 */
	private static final String TempPath                    = "QueastinarieNewFormatTempPath";

	protected static final int  CameraIntent                = 1;
	protected static final int  GalleryIntent               = 2;

	/**
	 * File name prefix for this session, made from the current time in milliseconds plus "_" on a
	 * fresh start and saved with the other state, so files written before an interruption keep
	 * matching names after recovery.
	 */
	private String              fileTempName                = "";

	/**
	 * Intent extra keys under which the child capture activities receive their target directory
	 * and file name prefix.
	 */
	public static final String  TempDirectoryPath           = "TempDirectoryPath";
	public static final String  TempFileName                = "TempFileName";

	/**
	 * Preference keys for the in-progress flag and the saved session state read by GetFormsData
	 * and written by SetFormsData.
	 */
	public static final String  FormsInProgress             = "FormsInProgress";
	public static final String  TempAnswersData             = "TempAnswersData";
	public static final String  TempCheckPointInProgress    = "TempCheckPointInProgress";
	public static final String  TempCurrentQuestion         = "TempCurrentQuestion";
	public static final String  TempFileNameInProgress      = "TempFileNameInProgress";
	public static final String  TempFormPosisitionInProgress = "TempFormPosisitionInProgress";

	private PhoneEntry          phoneEntry;
	private AlertDialog         alertDialog;
	private AlertDialog         singleChoiseAlertDialog;

	/**
	 * Index into the form's questions; a value equal to questions.size() means the summary screen
	 * is shown.
	 */
	private int                 currentQuestion             = 0;
	/**
	 * Index into phoneEntry.forms, taken from the "FormPos" extra on a fresh start.
	 */
	private int                 formPosition                = 0;
	private int                 checkPointId                = 0;
	/**
	 * Maps a question index to the index it was reached from, so onPrev can walk back along
	 * answer-driven jumps; it is not part of the state SetFormsData saves, so it starts empty
	 * after recovery.
	 */
	private Map<Integer, Integer> nav = new HashMap<Integer, Integer>();
		
	/**
	 * All collected answers plus the summary data; this is the object serialised both for the
	 * checkpoint and for the activity result.
	 */
	private NewQuessionarieAnswerContainer answersData;

	/**
	 * The flag is set at the end of onCreate and cleared when the form is sent, when the user
	 * leaves it, or when the error dialog is acknowledged; while it stays set, the next launch
	 * restores the saved session instead of starting a new one.
	 */
	private boolean GetFormsInProgress()
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		return pref.getBoolean(FormsInProgress, false);
	}

	private void SetFormsInProgress(boolean inprogress)
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		pref.edit().putBoolean(FormsInProgress, inprogress).commit();
	}
	
	/**
	 * Restores the session fields written by SetFormsData; the answers come back as a new object
	 * deserialised by Gson, not the instance used before.
	 */
	private void GetFormsData()
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		currentQuestion = pref.getInt(TempCurrentQuestion, 0);
		fileTempName = pref.getString(TempFileNameInProgress, "");
		formPosition = pref.getInt(TempFormPosisitionInProgress, 0);
		checkPointId = pref.getInt(TempCheckPointInProgress, 0);

		Gson gson = new Gson();
		String tmpAnswer = pref.getString(TempAnswersData, "");
		answersData = gson.fromJson(tmpAnswer, NewQuessionarieAnswerContainer.class);
	}
	
	/**
	 * commit() writes synchronously, so the checkpoint is on disk before the next screen is drawn;
	 * ShowQuestion calls this each time it runs.
	 */
	private void SetFormsData()
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(TempCurrentQuestion, currentQuestion);
		editor.putString(TempFileNameInProgress, fileTempName);
		editor.putInt(TempFormPosisitionInProgress, formPosition);
		editor.putInt(TempCheckPointInProgress, checkPointId);
		Gson gson = new Gson();
		String tmpAnswer = gson.toJson(answersData);
		editor.putString(TempAnswersData, tmpAnswer);
		editor.commit();
	}
	
	/**
	 * The language is applied before super.onCreate so that the inflated layout and strings use
	 * it. The recovery flag has to be read before ClearTempDirectory runs, because a resumed
	 * session still points at files in that folder. Any exception while loading the form data is
	 * caught and shown as a No_Form_Data dialog whose OK clears the flag and closes the activity.
	 */
	protected void onCreate(Bundle savedInstanceState)
	{
		Utils.ValidateLanguage(this);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_queastinarie_new_format);

		// Setting Questions And Answers
		try
		{
			boolean inrecovery = GetFormsInProgress();

			SetButtonPositions();

			// A fresh start wipes leftover files and creates a new file prefix; on recovery both
			// are kept because the restored answers reference those files.
			if (!inrecovery)
			{
				ClearTempDirectory();
				fileTempName = System.currentTimeMillis() + "_";
			}
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

			Gson gson = new Gson();
			String phoneInfo = pref.getString("PhoneInformationData", "");
			PhoneInformationData informationData = gson.fromJson(phoneInfo, PhoneInformationData.class);
			// The form list always comes from the first entry of the stored phone information.
			phoneEntry = informationData.results.get(0);

			if (inrecovery)
			{
				GetFormsData();
			}
			else
			{
				// The caller must supply "FormPos", which is the index into phoneEntry.forms.
				formPosition = getIntent().getIntExtra("FormPos", -1);
				if (formPosition < 0)
				{
					setResult(RESULT_CANCELED);
					finish();
				}				
				currentQuestion = 0;
				// The checkpoint id is passed through unchanged and copied into answersData only
				// when the form is sent.
				checkPointId = getIntent().getIntExtra("CheckPointId", 0);

				answersData = new NewQuessionarieAnswerContainer();
				// form_id ties the returned answers to the chosen form.
				answersData.form_id = phoneEntry.forms.get(formPosition).id;
			}
			
			TextView textView = (TextView) findViewById(R.id.questianarie_new_row_header_text);
			textView.setText(phoneEntry.forms.get(formPosition).title);
			
			// Draws the first question and also writes the initial checkpoint, which lets a fresh
			// session be resumed right away.
			ShowQuestion(currentQuestion);
			SetEmailsText();

	      // A long press on the answer row offers to clear the current answer through
	      // onDeleteAnswer.
	      findViewById(R.id.questianarie_new_row_4).setOnLongClickListener(
	            new View.OnLongClickListener()
	            {
		            
		            @Override
		            public boolean onLongClick(View v)
		            {
		               onDeleteAnswer();
		               return true;
		            }
	            });
			
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(getString(R.string.No_Form_Data));
			alertDialog.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener()
			{

				public void onClick(DialogInterface dialog, int which)
				{
					SetFormsInProgress(false);
					finish();
				}
			});
			alertDialog.show();
		}
		// This runs after the try/catch in both cases, so the flag is set even when the error
		// dialog was shown; that dialog's OK button clears it again.
		SetFormsInProgress(true);

		// On API levels below 14 the video row and its separator are hidden from the summary
		// screen.
		if(Build.VERSION.SDK_INT<14)
		{
			View v = findViewById(R.id.questianarie_new_row_5_6_last_screen);
			v.setVisibility(View.GONE);
	
			v = findViewById(R.id.questianarie_new_row_5_6_last_screen_separator);
			v.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Asks for confirmation before DeleteCurrentAnswer; Cancel only hides the keyboard and
	 * dismisses the text dialog, if one is open.
	 */
	protected void onDeleteAnswer()
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(getString(R.string.Are_you_sure_want_to_delete_answer));

		alert.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				DeleteCurrentAnswer();
			}
		});

		alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				HideKeyBoard();
			}
		});

		alert.show();
		
	}
	
	/**
	 * Opens the camera/gallery chooser for the question now on screen; its index becomes the key
	 * for the pending picture in _filesMap.
	 */
	public void onTakeImage(View view)
	{
		SelectImages(currentQuestion);		
	}

	/**
	 * Opens the plain text dialog in note mode, whatever the question's type.
	 */
	public void onTakeNote(View view)
	{
		ShowInputDialog(NoteType, this.StringTypeAnswer);
	}

	/**
	 * Steps back one question, or to the source of a jump when nav has one. Example: question 5
	 * was reached by a jump from 2, so nav is {5:2}; currentQuestion goes to 4, nav.get(5) gives
	 * 2, currentQuestion becomes 2 and the entries for keys 3 up to the question count are
	 * removed. When nav has no entry, unboxing the null throws, the catch swallows it and the
	 * plain decrement stands.
	 */
	public void onPrev(View view)
	{
		currentQuestion--;
		try
		{
			int previous = nav.get(currentQuestion+1);
			if(previous >= 0)
				currentQuestion = previous;
			
    		// Dropping every forward entry above the new position forgets the path taken, so going
    		// forward again records it afresh.
    		for (int i = phoneEntry.forms.get(formPosition).questions.size(); i > currentQuestion; i --)
    		{
    			if (nav.containsKey(i))
    				nav.remove(i);
    		}
		}
		catch (Exception e)
		{
		}
		
		ShowQuestion(currentQuestion);
	}

	/**
	 * Advances one question or follows a "next" action. When the current single-choice question
	 * has exactly one selected answer whose predefined action type is "next", the question whose
	 * id equals referenced_question is found by index k, nav records where it came from, and
	 * currentQuestion is set to k-1 so the increment below lands on k. Past the summary screen,
	 * Next acts as Send.
	 */
	public void onNext(View view)
	{	
		Boolean found = false;
		try
		{
			FormsQuestionEntry questionEntry = phoneEntry.forms.get(formPosition).questions
			.get(currentQuestion);
	
			if (questionEntry.type.equals(SingleChoiceTypeAnswer))
			{
				for (int i = 0; i < answersData.answers.size() && !found; i++)
				{
					// Only the record for this question with exactly one chosen answer can trigger
					// a jump; the choice is matched to its predefined answer by title, not by id.
					if(answersData.answers.get(i).question_id != questionEntry.id ||
						 answersData.answers.get(i).answers == null || 
						 answersData.answers.get(i).answers.size() != 1 )
					{
						continue;
					}
					
		    		for (int j = 0; j < questionEntry.answers.size() && !found; j++)
		    		{
		    			if (questionEntry.answers.get(j).title.equals(answersData.answers.get(i).answers.get(0).value) &&
		    				questionEntry.answers.get(j).action != null && 
		    				questionEntry.answers.get(j).action.type != null &&	
		    				questionEntry.answers.get(j).action.type.equals("next")
		    				)
		    			{
		    				for (int k = 0; k < phoneEntry.forms.get(formPosition).questions.size(); k ++)
		    				{
		    					if (questionEntry.answers.get(j).action.referenced_question ==
		    							phoneEntry.forms.get(formPosition).questions.get(k).id)
		    					{
		    						found = true;
		    						nav.put(k, currentQuestion);
		    						// Setting k-1 balances the shared increment at the end of the
		    						// method; the break only leaves the search over questions, and
		    						// the found flag stops the outer loops.
		    						currentQuestion = k -1;
		    						break;
		    					}		    						
		    				}
		    			}
		    		}
				}
			}
		}
		catch (Exception e)
		{
		}
		
		// A normal step records the previous index, so onPrev can return to it.
		if (!found)
			nav.put(currentQuestion+1, currentQuestion);
			
		currentQuestion++;
		// Example with 6 questions: index 5 plus one gives 6, which still shows (the summary
		// screen); from the summary, 7 is past the end, so the index is restored to 6 and the send
		// confirmation opens.
		if (currentQuestion <= phoneEntry.forms.get(formPosition).questions.size())
		{
			ShowQuestion(currentQuestion);
		}
		else
		{
			currentQuestion--;

			onSend(view);
		}
	}

	/**
	 * Sends only after confirmation. The result carries the answers as JSON under
	 * "QuestinnaryActivityResult" and the temp folder, relative to external storage, under
	 * "PathToFiles". Cancel leaves the form open.
	 */
	public void onSend(View view)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("")
		.setMessage(getString(R.string.Are_you_sure_you_want_to_send_this_form))
		.setCancelable(false)
		.setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener()
		{

			public void onClick(DialogInterface arg0, int arg1)
			{
				Intent data = new Intent();
				Gson gson = new Gson();
				// checkPointId is copied in only here, just before serialising, so the returned
				// JSON always carries the id the session was started with or restored with.
				answersData.checkPointId = checkPointId;
				
				String res = gson.toJson(answersData);

				data.putExtra("QuestinnaryActivityResult", res);

				String path = getString(R.string.app_name) + QueastinarieNewFormat.TempPath;
				data.putExtra("PathToFiles", path);

				setResult(RESULT_OK, data);

				// Clearing the flag means the next launch starts a new form instead of restoring
				// this one.
				SetFormsInProgress(false);

				finish();

			}
		}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
		{

			public void onClick(DialogInterface dialog, int which)
			{					
				
			}
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	public void onTakeAudio(View view)
	{
	}

	/**
	 * Edits the summary note in InsertTextActivity, prefilled with the current note; the result
	 * arrives in onActivityResult under GetNotes.
	 */
	public void onTakeLastScreenNote(View view)
	{
		Intent intent = new Intent(this, InsertTextActivity.class);
		intent.putExtra("InputInsertTextTitle", phoneEntry.forms.get(formPosition).title);
		intent.putExtra("InputInsertTextFuncName", getString(R.string.Notes));
		intent.putExtra("InputDefaultText", answersData.summery.note);

		startActivityForResult(intent, GetNotes);
	}

	/**
	 * The child activity writes its pictures into the session temp folder using the session
	 * prefix; onActivityResult stores the paths it returns as summary pictures.
	 */
	public void onTakeSummaryPicture(View view)
	{
		Intent intent = new Intent(this, TakeFourPicturesActivity.class);
		intent.putExtra("InputInsertTextTitle", phoneEntry.forms.get(formPosition).title);
		intent.putExtra("InputInsertTextFuncName", getString(R.string.Pictures));
		intent.putExtra(TempDirectoryPath, TempPath);
		intent.putExtra(TempFileName, fileTempName);

		startActivityForResult(intent, GetSummeryPictures);
	}

	public void onTakeSummaryAudio(View view)
	{
		Intent intent = new Intent(this, AudioRecordActivity.class);
		intent.putExtra("InputInsertTextTitle", phoneEntry.forms.get(formPosition).title);
		intent.putExtra("InputInsertTextFuncName", getString(R.string.Audio));
		intent.putExtra(TempDirectoryPath, TempPath);
		intent.putExtra(TempFileName, fileTempName);

		startActivityForResult(intent, GetAudio);
	}

	/**
	 * Also passes the form's video settings, serialised to JSON, to the recorder.
	 */
	public void onTakeSummaryVideo(View view)
	{
		Intent intent = new Intent(this, VideoRecordActivity.class);
		intent.putExtra("InputInsertTextTitle", phoneEntry.forms.get(formPosition).title);
		intent.putExtra("InputInsertTextFuncName", getString(R.string.Video));
		intent.putExtra(TempDirectoryPath, TempPath);
		intent.putExtra(TempFileName, fileTempName);

		Gson gson = new Gson();
		intent.putExtra("VideoSettingsData", gson.toJson(phoneEntry.video_settings));

		startActivityForResult(intent, GetVideo);
	}

	public void onTakeSummarySignature(View view)
	{
		Intent intent = new Intent(this, SignatureActivity.class);
		intent.putExtra("InputInsertTextTitle", phoneEntry.forms.get(formPosition).title);
		intent.putExtra("InputInsertTextFuncName", getString(R.string.Signature));
		intent.putExtra(TempDirectoryPath, TempPath);
		intent.putExtra(TempFileName, fileTempName);

		startActivityForResult(intent, GetSignature);
	}

	/**
	 * E-mails go to EmailsActivity as one JSON list, with the form's e-mail addresses first and
	 * then the user's additional addresses.
	 */
	public void onTakeSummaryEmail(View view)
	{
		Intent intent = new Intent(this, EmailsActivity.class);
		intent.putExtra("InputInsertTextTitle", phoneEntry.forms.get(formPosition).title);
		intent.putExtra("InputInsertTextFuncName", getString(R.string.Emails));

		ArrayList<EmailStructure> emailStructures = new ArrayList<EmailStructure>();

		// Form e-mails are fixed, additional e-mails can be edited
		if (phoneEntry.form_emails != null)
		{
			for (int i = 0; i < phoneEntry.form_emails.size(); i++)
			{
				EmailStructure emailStructure = new EmailStructure();
				emailStructure.editable = false;
				emailStructure.email = phoneEntry.form_emails.get(i);
				emailStructures.add(emailStructure);
			}
		}

		// Only these editable addresses come back in onActivityResult, so the list rebuilt there
		// never grows a duplicate of the form addresses.
		if (answersData.summery.additionalEmails != null)
		{
			for (int i = 0; i < answersData.summery.additionalEmails.size(); i++)
			{
				EmailStructure emailStructure = new EmailStructure();
				emailStructure.editable = true;
				emailStructure.email = answersData.summery.additionalEmails.get(i);
				emailStructures.add(emailStructure);
			}
		}

		Gson gson = new Gson();
		String data = gson.toJson(emailStructures);
		intent.putExtra("InputEmails", data);

		startActivityForResult(intent, GetEmails);
	}

	/**
	 * Intercepts Back so the form cannot be left by accident; the event is consumed whether or not
	 * the user confirms, and Yes cancels the result and clears the in-progress flag.
	 */
	@Override	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.forms_leave_msg));
			builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					setResult(RESULT_CANCELED);
					SetFormsInProgress(false);
					finish();
				}
			});
			builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
			
				}
			});
			builder.show();
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Maps the question's type to an input kind for ShowInputDialog; types such as "file" or
	 * "free_text" fall through to the default text dialog.
	 */
	public void onTakeAnswer(View view)
	{
		String inputType = StringTypeAnswer;
		if (phoneEntry.forms.get(formPosition).questions.get(currentQuestion).type
			.equals(SingleChoiceTypeAnswer))
		{
			inputType = SingleChoiceTypeAnswer;
		}
		else if (phoneEntry.forms.get(formPosition).questions.get(currentQuestion).type
			.equals(DateTypeAnswer))
		{
			inputType = DateTypeAnswer;
		}
		else if (phoneEntry.forms.get(formPosition).questions.get(currentQuestion).type
			.equals(TimeTypeAnswer))
		{
			inputType = TimeTypeAnswer;
		}
		else if (phoneEntry.forms.get(formPosition).questions.get(currentQuestion).type
			.equals(DateTimeTypeAnswer))
		{
			inputType = DateTimeTypeAnswer;
		}
		else if (phoneEntry.forms.get(formPosition).questions.get(currentQuestion).type
			.equals("number"))
		{
			inputType = NumTypeAnswer;
		}
		else if (phoneEntry.forms.get(formPosition).questions.get(currentQuestion).type
			.equals(MultiChoiceTypeAnswer))
		{
			inputType = MultiChoiceTypeAnswer;
		}
		else if (phoneEntry.forms.get(formPosition).questions.get(currentQuestion).type
			.equals(ImageTypeAnswer))
		{
			inputType = ImageTypeAnswer;
		}
		else if (phoneEntry.forms.get(formPosition).questions.get(currentQuestion).type
			.equals(ScaleTypeAnswer))
		{
			inputType = ScaleTypeAnswer;
		}
		ShowInputDialog(AnswerType, inputType);
	}

	/**
	 * Text and number answers share TextInputDialog; each other kind has its own dialog, and an
	 * input kind not listed here opens nothing.
	 */
	private void ShowInputDialog(int type, String inputType)
	{
		if (inputType.equals(StringTypeAnswer) || inputType.equals(NumTypeAnswer))
		{
			TextInputDialog(type, inputType);
		}
		else
		{
			if (inputType.equals(ScaleTypeAnswer))
			{
				ScaleInputDialog(type, inputType);
			}
			else if (inputType.equals(DateTimeTypeAnswer))
			{
				DateTimeInputDialog(type, inputType);
			}
			else if (inputType.equals(TimeTypeAnswer))
			{
				TimeInputDialog(type, inputType);
			}
			else if (inputType.equals(DateTypeAnswer))
			{
				DateInputDialog(type, inputType);
			}
			else if (inputType.equals(MultiChoiceTypeAnswer))
			{
				MultiChoiceInputDialog(type, inputType);
			}
			else if (inputType.equals(SingleChoiceTypeAnswer))
			{
				SingleChoiceInputDialog(type, inputType);
			}
			else if (inputType.equals(ImageTypeAnswer))
			{
				TakePicutesInputDialog(type, inputType);
			}
		}
	}

	/**
	 * Preloads the question's saved value as the starting number; if there is no record, the list
	 * is empty, or the value doesn't parse as an integer, the catch leaves 0, and the finally
	 * block applies that value in every case.
	 */
	private void ScaleInputDialog(int type, String inputType)
	{
		NumberSelectionDialog dialog = new NumberSelectionDialog(this);

		dialog.title = phoneEntry.forms.get(formPosition).questions.get(currentQuestion).title;
		dialog.maxvalue = phoneEntry.forms.get(formPosition).questions.get(currentQuestion).max_value;
		dialog.minvalue = phoneEntry.forms.get(formPosition).questions.get(currentQuestion).min_value;

		int id = phoneEntry.forms.get(formPosition).questions.get(currentQuestion).id;
		int result = 0;

		try
		{
			for (int i = 0; i < answersData.answers.size(); i++)
			{
				if (answersData.answers.get(i).question_id == id)
				{
					result = Integer.parseInt(answersData.answers.get(i).answers.get(0).value);
					break;
				}
			}
		}
		catch (Exception e)
		{

	    }
		finally
		{
			dialog.result = result;
		}

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{

			// The value is stored only when the dialog was not cancelled, but the question is
			// redrawn either way.
			public void onDismiss(DialogInterface dialog)
			{
				NumberSelectionDialog dialog2 = (NumberSelectionDialog) dialog;
				if (!dialog2.canceled)
				{
					SetAnswerToCurrentQuestion(String.valueOf(dialog2.result), -1);
				}
				ShowQuestion(currentQuestion);
			}
		});
		dialog.show();

	}

	/**
	 * Each image question gets its own subfolder named after its index and a file prefix of "q"
	 * plus the session prefix plus that index; for prefix "123_" and question 3 that gives
	 * "q123_3". onActivityResult later lists that same subfolder to build the answer.
	 */
	private void TakePicutesInputDialog(int type, String inputType)
	{
		Intent intent = new Intent(this, TakeFourPicturesActivity.class);
		intent.putExtra("InputInsertTextTitle", phoneEntry.forms.get(formPosition).questions
			.get(currentQuestion).title);
		intent.putExtra("InputInsertTextFuncName", getString(R.string.Pictures));
		String path = TempPath + File.separator + currentQuestion;
		intent.putExtra(TempDirectoryPath, path);
		intent.putExtra(TempFileName, "q" + fileTempName + currentQuestion);

		startActivityForResult(intent, GetImagePictures);
	}

	/**
	 * Shows the predefined answers as a picker list. The chosen title is saved at once. A "quit"
	 * action also asks whether to leave the form, and answering No removes the choice again
	 * through DeleteCurrentAnswer. A "next" action is followed later by onNext, not here.
	 */
	private void SingleChoiceInputDialog(int type, String inputType)
	{
		// setup the alert builder
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(this.getString(R.string.Select_Answer));

		String[] answers = new String[phoneEntry.forms.get(formPosition).questions.get(currentQuestion).answers
			.size()];
				
		for (int i = 0; i < answers.length; i++)
		{
			answers[i] = phoneEntry.forms.get(formPosition).questions.get(currentQuestion).answers.get(i).title;
		}

      
      ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.new_questionarie_drop_item, answers);
      dataAdapter.setDropDownViewResource(R.layout.list_text_item);
      
		alert.setAdapter(dataAdapter, new DialogInterface.OnClickListener()
		{

			public void onClick(DialogInterface dialog, int which)
			{
				// Guards against negative positions before indexing into the answer list.
				if (which >= 0)
				{
					try
					{
						String text = phoneEntry.forms.get(formPosition).questions.get(currentQuestion).answers.get(which).title;
						
						QuestionAction action = phoneEntry.forms.get(formPosition).questions.get(currentQuestion).answers.get(which).action;
						if (action != null)
						{
							if(action.type != null && action.type.equals("quit"))
							{
					    		AlertDialog.Builder builder = new AlertDialog.Builder(QueastinarieNewFormat.this);
					    		builder.setMessage(getString(R.string.Exit_Form));
					    		builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
									{
										
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											setResult(RESULT_CANCELED);
											SetFormsInProgress(false);
											finish();
										}
									});
					    		builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
									{	
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											DeleteCurrentAnswer();
										}
									});
					    		builder.show();
							}
							if(action.type != null && action.type.equals("next"))
							{
					    		for (int i = 0; i < phoneEntry.forms.get(formPosition).questions.size(); i ++)
					    		{
					    				
					    		}
							}
						}
						
						// The title is stored; SetAnswerToCurrentQuestion maps it back to the
						// predefined answer id.
						SetAnswerToCurrentQuestion(text, currentQuestion);
						
						ShowQuestion(currentQuestion);
					}
					catch (Exception exception)
					{
						exception.printStackTrace();
						ValidateInput();
						return;
					}
					try
					{
						// The dialog reference is kept in a field so it can be closed after a
						// pick; failures while closing are ignored.
						singleChoiseAlertDialog.dismiss();
					}
					catch (Exception e)
					{
						
					}
				}
				ValidateInput();
			}
		});

		singleChoiseAlertDialog = alert.show();
	}

	/**
	 * Multi-choice items are pre-checked by matching predefined answer ids against the ids saved
	 * for this question. Each tap is saved at once through SetMultiAnswerToCurrentQuestion, so
	 * there is no separate confirm step.
	 */
	private void MultiChoiceInputDialog(int type, final String inputType)
	{
		// setup the alert builder
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(this.getString(R.string.Select_Answer));

		String[] answers = new String[phoneEntry.forms.get(formPosition).questions.get(currentQuestion).answers
			.size()];
		boolean[] selection = new boolean[answers.length];

		for (int i = 0; i < answers.length; i++)
		{
			answers[i] = phoneEntry.forms.get(formPosition).questions.get(currentQuestion).answers.get(i).title;
			int answerid = phoneEntry.forms.get(formPosition).questions.get(currentQuestion).answers.get(i).id;

			for (int k = 0; k < answersData.answers.size(); k++)
			{
				for (int j = 0; j < answersData.answers.get(k).answers.size(); j++)
				{
					if (answersData.answers.get(k).answers.get(j).id == answerid &&
						answersData.answers.get(k).question_id == phoneEntry.forms.get(formPosition).questions.get(currentQuestion).id)
					{
						selection[i] = true;
						break;
					}
				}
			}
		}

		alert.setMultiChoiceItems(answers, selection, new DialogInterface.OnMultiChoiceClickListener()
		{

			public void onClick(DialogInterface dialog, int which, boolean isChecked)
			{
				SetMultiAnswerToCurrentQuestion(phoneEntry.forms.get(formPosition).questions
					.get(currentQuestion).answers.get(which).title, isChecked);
				ShowQuestion(currentQuestion);
			}
		});

		alert.show();

	}

	public void OnItemChanged()
	{
	}

	/**
	 * The picker starts on today's date. The Calendar keeps the time of day from when the dialog
	 * opened, so the stored value is that moment on the chosen day, in seconds since the epoch;
	 * ShowQuestion later displays it as d/m/y.
	 */
	private void DateInputDialog(int type, String inputType)
	{
		// Process to get Current Date
		final Calendar c = Calendar.getInstance();
		final int year = c.get(Calendar.YEAR);
		final int month = c.get(Calendar.MONTH);
		final int day = c.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
		{
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
			{
				String text = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
				c.set(year, monthOfYear, dayOfMonth);
				TextView textView = (TextView) findViewById(R.id.questianarie_new_row_4_answer_text);
				textView.setText(text);
				textView.setTag(c.getTimeInMillis() / 1000);
				SetAnswerToCurrentQuestion(c.getTimeInMillis() / 1000 + "", -1);
				ShowQuestion(currentQuestion);
			}
		}, year, month, day);
		// Passing the dialog itself as the button listener relabels the buttons while keeping
		// DatePickerDialog's own handling of them.
		dpd.setButton(DialogInterface.BUTTON_POSITIVE, this.getString(R.string.set), dpd);
		dpd.setButton(DialogInterface.BUTTON_NEGATIVE, this.getString(R.string.cancel), dpd);
		dpd.show();
	}

	/**
	 * Stores the time of day in seconds after midnight with the zone's raw offset subtracted.
	 * Example: 09:30 with a raw offset of +2h gives 34200 - 7200 = 27000, and ShowQuestion adds
	 * the offset back to get 570 minutes, which is 09:30. Times before the offset come out
	 * negative but round-trip the same way.
	 */
	private void TimeInputDialog(int type, String inputType)
	{
		final Calendar c = Calendar.getInstance();

		TimePickerDialog tpd = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener()
		{

			public void onTimeSet(TimePicker view, int hourOfDay, int minute)
			{
				String text = String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute) + " ";
				// getRawOffset excludes daylight saving, so the same offset is applied in summer
				// and winter.
				int secondsOffset = (TimeZone.getDefault().getRawOffset() / 1000);
				long seconds = (hourOfDay * 60 + minute) * 60 - secondsOffset;

				TextView textView = (TextView) findViewById(R.id.questianarie_new_row_4_answer_text);
				textView.setText(text);
				textView.setTag(seconds);

				SetAnswerToCurrentQuestion(seconds + "", -1);
			}
		}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false);
		tpd.setButton(DialogInterface.BUTTON_POSITIVE, this.getString(R.string.set), tpd);
		tpd.setButton(DialogInterface.BUTTON_NEGATIVE, this.getString(R.string.cancel), tpd);
		tpd.show();
	}

	/**
	 * Stores the chosen date and time as seconds since the epoch. The answer row is updated only
	 * when the dialog was opened for an answer, not a note; the picker's own text view, when
	 * given, is always updated.
	 */
	private void DateTimeInputDialog(int type, String inputType)
	{
		CustomDateTimePicker custom = new CustomDateTimePicker(this,
			new CustomDateTimePicker.ICustomDateTimeListener()
			{

				public void onCancel()
				{
				}

				public void onSet(Dialog dialog, Calendar calendarSelected, Date dateSelected, int year,
					String monthFullName, String monthShortName, int monthNumber, int date, String weekDayFullName,
					String weekDayShortName, int hour24, int hour12, int min, int sec, String AM_PM, TextView textView)
				{
					String text = calendarSelected.get(Calendar.DAY_OF_MONTH) + "/" + (monthNumber + 1) + "/" + year +
						", " + String.format("%02d", hour24) + ":" + String.format("%02d", min) + " ";

					if (type != NoteType)
					{
						TextView textView2 = (TextView) findViewById(R.id.questianarie_new_row_4_answer_text);
						textView2.setText(text);
						textView2.setTag(calendarSelected.getTimeInMillis() / 1000);
						SetAnswerToCurrentQuestion(calendarSelected.getTimeInMillis() / 1000 + "", -1);
						ShowQuestion(currentQuestion);
					}
					if (textView != null)
					{
						textView.setText(text);
						textView.setTag(calendarSelected.getTimeInMillis() / 1000);
					}
					
					ValidateInput();
				}
			}, null);
		custom.set24HourFormat(true);
		custom.setDate(Calendar.getInstance());
		custom.showDialog();
	}

	/**
	 * Text or number entry for either the answer value or the note, chosen by type. The prefill
	 * takes the first value, or the note, of the question's record; the loop doesn't stop early,
	 * so the last record with a matching question id wins. The catch leaves the prefill empty when
	 * a record has no values.
	 */
	private void TextInputDialog(final int type, final String inputType)
	{
		// setup the alert builder
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(this.getString(R.string.TypeText));

		String inputText = "";
		int id = phoneEntry.forms.get(formPosition).questions.get(currentQuestion).id;
		try
		{
			for (int i = 0; i < answersData.answers.size(); i++)
			{
				if (answersData.answers.get(i).question_id == id)
				{
					if (type == AnswerType)
					{
						inputText = answersData.answers.get(i).answers.get(0).value;
					}
					else
					{
						inputText = answersData.answers.get(i).note;
					}
				}
			}
		}
		catch (Exception e)
		{

		}
		// Set an EditText view to get user input
		final EditText input = new EditText(this);
		// Number questions get a numeric keyboard and their own title; the value is still stored
		// as a string.
		if (inputType.equals(NumTypeAnswer))
		{
			input.setInputType(InputType.TYPE_CLASS_NUMBER);

			alert.setTitle(this.getString(R.string.TypeNumber));
		}
		input.setText(inputText);
		alert.setView(input);

		// The edited text replaces the answer or the note. The redraw and validation that follow
		// update the row colours and the Next button.
		alert.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				String value = input.getText().toString();
				if (type == AnswerType)
				{
					TextView textView = (TextView) findViewById(R.id.questianarie_new_row_4_answer_text);
					textView.setText(value);
					SetAnswerToCurrentQuestion(value, -1);
					ShowQuestion(currentQuestion);
				}
				else
				{
					SetNoteToCurrentQuestion(value);
					ShowQuestion(currentQuestion);
				}
				HideKeyBoard();
				ValidateInput();
			}
		});

		alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				HideKeyBoard();
			}
		});

		// The dialog is kept in a field for HideKeyBoard. Clearing the focus flags and requesting
		// a visible input state makes the soft keyboard open at once for the EditText inside the
		// dialog.
		alertDialog = alert.create();
		alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
			| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		alertDialog.show();
	}

	/**
	 * Toggles one choice of a multi-choice question, creating the question's record the first
	 * time. The choice id is found by title, and the last title that matches wins. Unchecking
	 * removes the saved entry, and checking adds it only when it is missing, so repeated taps
	 * leave no duplicates. The returned text joins the values in order, such as "Yes, May be", or
	 * is empty when nothing is left.
	 */
	protected String SetMultiAnswerToCurrentQuestion(String title, boolean isChecked)
	{
		String answerText = "";
		FormsQuestionsContainerEntry containerEntry = phoneEntry.forms.get(formPosition);
		FormsQuestionEntry questionEntry = containerEntry.questions.get(currentQuestion);
		NewQuessionarieAnswer answer = null;

		int i;
		for (i = 0; i < answersData.answers.size(); i++)
		{
			if (answersData.answers.get(i).question_id == questionEntry.id)
			{
				answer = answersData.answers.get(i);
				break;
			}
		}

		if (answer == null)
		{
			answer = new NewQuessionarieAnswer();
			answer.question_id = questionEntry.id;
			answersData.answers.add(answer);
		}

		int answerId = -1;

		for (i = 0; i < questionEntry.answers.size(); i++)
		{
			if (questionEntry.answers.get(i).title.equals(title))
			{
				answerId = questionEntry.answers.get(i).id;
			}
		}

		Boolean found = false;
		
		i = 0;
		while(i < answer.answers.size())
		{
			if(answer.answers.get(i).id != answerId)
			{
				i++;
				continue;
			}
			
			found = true;
			if(!isChecked)
			{
				answer.answers.remove(i);
			}
			break;
		}
		
		if(!found && isChecked)
		{
			NewAnswer newAnswer = new NewAnswer();
			newAnswer.id = answerId;
			newAnswer.value = title;
			answer.answers.add(newAnswer);
		}
		// With an empty list the last-element read throws, and the catch leaves answerText as "".
		try
		{
			for (int k = 0; k < answer.answers.size() -1; k ++)
				answerText += answer.answers.get(k).value + ", ";

			answerText += answer.answers.get(answer.answers.size() -1).value;
		}
		catch (Exception e){}
		
		ValidateInput();
		
		return answerText;
	}

	/**
	 * Saves a single answer for the current question and creates its record if needed. For
	 * questions with predefined answers, the first predefined answer that already has a saved
	 * entry is rewritten in place with the id and title matching value, an empty value removes
	 * that entry, and when none is saved a new entry is added only if value equals one of the
	 * titles. For free-value questions the list becomes one id-less entry holding value, or an
	 * empty list for "".
	 */
	protected void SetAnswerToCurrentQuestion(String value, int nextQuestion2)
	{
		FormsQuestionsContainerEntry containerEntry = phoneEntry.forms.get(formPosition);
		FormsQuestionEntry questionEntry = containerEntry.questions.get(currentQuestion);
		NewQuessionarieAnswer answer = null;
		NewAnswer tmpAnswer = null;

		int i;
		for (i = 0; i < answersData.answers.size(); i++)
		{
			if (answersData.answers.get(i).question_id == questionEntry.id)
			{
				answer = answersData.answers.get(i);
				break;
			}
		}

		if (answer == null)
		{
			answer = new NewQuessionarieAnswer();
			answer.question_id = questionEntry.id;
			answersData.answers.add(answer);
		}

		// Example: single choice with Yes (id 4) and No (id 2) and Yes saved; picking "No" finds
		// the saved entry through id 4 and rewrites it to id 2 and "No", so the list still holds
		// one entry.
		if (questionEntry.answers != null && questionEntry.answers.size() >= 1)
		{
			int k;
			for (k = 0; k < questionEntry.answers.size(); k++)
			{
				for (int z = 0; z < answer.answers.size(); z++)
				{
					if (questionEntry.answers.get(k).id == answer.answers.get(z).id)
					{
						tmpAnswer = answer.answers.get(z);

						for (int mm = 0; mm < questionEntry.answers.size(); mm++)
						{
							if (questionEntry.answers.get(mm).title.equals(value))
							{
								tmpAnswer.value = value;
								tmpAnswer.id = questionEntry.answers.get(mm).id;

								answer.answers.get(z).value = value;
								answer.answers.get(z).id = tmpAnswer.id;
								break;
							}
						}
						if (value.equals("") || value == null)
						{
							answer.answers.remove(z);
							break;
						}
						break;
					}
				}
				if (tmpAnswer != null)
					break;
			}

			// A value that matches no predefined title leaves the record unchanged in this branch.
			if (tmpAnswer == null && !value.equals("") && value != null)
			{
				for (k = 0; k < questionEntry.answers.size(); k++)
				{
					if (questionEntry.answers.get(k).title.equals(value))
					{
						tmpAnswer = new NewAnswer();

						tmpAnswer.id = questionEntry.answers.get(k).id;
						tmpAnswer.value = value;

						answer.answers.add(tmpAnswer);
						break;
					}
				}
			}
		}
		else
		{
			if (!value.equals("") && value != null)
			{
				// Free values replace the whole list, so a text or date question never holds more
				// than one value.
				answer.answers = new ArrayList<NewAnswer>();

				NewAnswer newAnswer = new NewAnswer();
				newAnswer.value = value;
				answer.answers.add(newAnswer);
			}
			else
			{
				answer.answers = new ArrayList<NewAnswer>();
			}
		}
		ValidateInput();
	}

	/**
	 * Sets the note on the question's record, creating the record with an empty answer list state
	 * of its own when none exists yet.
	 */
	private void SetNoteToCurrentQuestion(String value)
	{
		FormsQuestionsContainerEntry containerEntry = phoneEntry.forms.get(formPosition);
		FormsQuestionEntry questionEntry = containerEntry.questions.get(currentQuestion);
		NewQuessionarieAnswer answer = null;

		for (int i = 0; i < answersData.answers.size(); i++)
		{
			if (answersData.answers.get(i).question_id == questionEntry.id)
			{
				answer = answersData.answers.get(i);
				break;
			}
		}

		if (answer == null)
		{
			NewQuessionarieAnswer answer_1 = new NewQuessionarieAnswer();
			answer_1.question_id = questionEntry.id;
			answer_1.note = value;
			answersData.answers.add(answer_1);
		}
		else
		{
			answer.note = value;
		}
	}

	/**
	 * Closes the text dialog kept in alertDialog after hiding the keyboard from its focused view;
	 * if no dialog has been created or nothing holds focus, the exception is printed and nothing
	 * else happens.
	 */
	private void HideKeyBoard()
	{
		try
		{
			InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(alertDialog.getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
			alertDialog.dismiss();
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
	}

	/**
	 * At the summary index the Next button reads Send and the question panel swaps for the summary
	 * panel; Prev is disabled only on the first question. ValidateInput at the end returns early
	 * on the summary screen, so the Send button's enabled state is left as it was.
	 */
	private void SetPrevNextEnabled(int questionNum)
	{
		View v = findViewById(R.id.questianarie_new_row_footer_next);
		if (questionNum >= phoneEntry.forms.get(formPosition).questions.size())
		{
			((Button) v).setText(R.string.Send);

			v = findViewById(R.id.questianarie_new_scroll_surface);
			v.setVisibility(View.GONE);

			v = findViewById(R.id.questianarie_new_scroll_surface_last_screen);
			v.setVisibility(View.VISIBLE);
		}
		else
		{
			((Button) v).setText(R.string.Next);

			v = findViewById(R.id.questianarie_new_scroll_surface);
			v.setVisibility(View.VISIBLE);

			v = findViewById(R.id.questianarie_new_scroll_surface_last_screen);
			v.setVisibility(View.GONE);

		}

		v = findViewById(R.id.questianarie_new_row_footer_prev);

		if (questionNum <= 0)
		{
			v.setEnabled(false);
		}
		else
		{
			v.setEnabled(true);
		}

		ValidateInput();
	}

	/**
	 * Checkpoints the session first, then updates the navigation and, for a real question, redraws
	 * its texts, progress and answer. Image questions show up to four thumbnails decoded from the
	 * saved paths, and any beyond the fourth are not shown. Time, date and date-time values are
	 * turned back from stored seconds into readable text; other types join all values with commas.
	 * If anything throws, the text view held at that moment is blanked: this is the remark view
	 * from SetQuetionTexts until the non-image branch switches it to the answer view.
	 */
	private void ShowQuestion(int questionNum)
	{
		TextView textView;
		SetFormsData();
		
		SetPrevNextEnabled(questionNum);

		if (questionNum < phoneEntry.forms.get(formPosition).questions.size())
		{
			// Clears the thumbnails so pictures from the previous question don't stay on screen.
			ClearImages();
			
			SetProgressBar(questionNum);

			SetMandatoryVisabilty(questionNum);

			textView = SetQuetionTexts(questionNum);

			int colorEmpty = getResources().getColor(android.R.color.black);
			int colorFull = getResources().getColor(R.color.text_green);
			int colorRequired = getResources().getColor(R.color.Red);
			
			boolean hasAnswwer = false;
			try
			{
				FormsQuestionEntry questionEntry = phoneEntry.forms.get(formPosition).questions.get(questionNum);
				// Image answers live in the thumbnail strip, so the text row and the separate
				// picture row are hidden for this type.
				if (questionEntry.type.equals("image"))
		      {
		         findViewById(R.id.questianarie_new_row_4_answer_text).setVisibility(View.GONE);
		         findViewById(R.id.questianarie_new_row_4_answer_images).setVisibility(View.VISIBLE);

		         findViewById(R.id.questianarie_new_row_5_2_separator).setVisibility(View.GONE);
		         findViewById(R.id.questianarie_new_row_5_2).setVisibility(View.GONE);

		         for (int i = 0; i < answersData.answers.size(); i++)
		         {
		            if (answersData.answers.get(i).question_id == questionEntry.id)
		            {
		               NewQuessionarieAnswer answer = answersData.answers.get(i);
			            hasAnswwer = true;

		               for(int k = 0; k < answer.answers.size(); k++)
		               {
		                  ImageView imageView = null;
		                  switch(k)
		                  {
		                     case 0:
		                        imageView = (ImageView) findViewById(R.id.questianarie_new_row_4_answer_images_1);
		                        break;

		                     case 1:
		                        imageView = (ImageView) findViewById(R.id.questianarie_new_row_4_answer_images_2);
		                        break;

		                     case 2:
		                        imageView = (ImageView) findViewById(R.id.questianarie_new_row_4_answer_images_3);
		                        break;

		                     case 3:
		                        imageView = (ImageView) findViewById(R.id.questianarie_new_row_4_answer_images_4);
		                        break;

		                     default:
		                        break;				                     
		                  }
		                  
		                  if(imageView != null)
		                  {
		                     // Each value is an absolute file path written by onActivityResult
		                     // from the per-question folder.
		                     Bitmap bitmap = BitmapFactory.decodeFile(answer.answers.get(k).value);
		                     imageView.setImageBitmap(bitmap);
		                  }
		               }
		               
		               SetColorsOfNotesAndImages(questionNum, colorEmpty, colorFull, colorRequired, i);
		               
		            }
		         }		         
		      }
				else
				{
					textView = (TextView) findViewById(R.id.questianarie_new_row_4_answer_text);
					textView.setVisibility(View.VISIBLE);
					findViewById(R.id.questianarie_new_row_4_answer_images).setVisibility(View.GONE);

					findViewById(R.id.questianarie_new_row_5_2).setVisibility(View.VISIBLE);
					findViewById(R.id.questianarie_new_row_5_2_separator).setVisibility(View.VISIBLE);

					String answers = "";
					for (int i = 0; i < answersData.answers.size(); i++)
					{
						if (answersData.answers.get(i).question_id == questionEntry.id)
						{
							hasAnswwer = true;
							SetColorsOfNotesAndImages(questionNum, colorEmpty, colorFull, colorRequired, i);

							if (questionEntry.type.equals(TimeTypeAnswer))
							{
								// Reverses TimeInputDialog: with a stored 27000 and offset 7200,
								// (27000 + 7200) / 60 = 570 minutes, which is 09 hours and 30
								// minutes.
								int secondsOffset = (TimeZone.getDefault().getRawOffset() / 1000);

								long seconds = (Long.parseLong(answersData.answers.get(i).answers.get(0).value) + secondsOffset) / 60;

								int hourOfDay = (int) (seconds / 60);
								int minute = (int) (seconds % 60);

								answers = String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute) + " ";
							}
							else if (questionEntry.type.equals(DateTypeAnswer))
							{
								Calendar c = Calendar.getInstance();
								// Stored values are seconds, so they are multiplied by 1000 for
								// Calendar's milliseconds.
								c.setTimeInMillis(Long.parseLong(answersData.answers.get(i).answers.get(0).value) * 1000);

								answers = c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" +
									c.get(Calendar.YEAR);
							}
							else if (questionEntry.type.equals(DateTimeTypeAnswer))
							{
								Calendar calendar = Calendar.getInstance();
								calendar.setTimeInMillis(Long.parseLong(answersData.answers.get(i).answers.get(0).value) * 1000);

								answers = calendar.get(Calendar.DAY_OF_MONTH) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" +
									calendar.get(Calendar.YEAR) + ", " +
									String.format("%02d", calendar.get(Calendar.HOUR_OF_DAY)) + ":" +
									String.format("%02d", calendar.get(Calendar.MINUTE)) + " ";
							}
							else
							{

								// With an empty value list the last-element read throws, and the
								// catch then blanks the view.
								for(int k = 0; k < answersData.answers.get(i).answers.size() -1; k ++)
									answers += answersData.answers.get(i).answers.get(k).value + ", ";

								answers += answersData.answers.get(i).answers.get(answersData.answers.get(i).answers.size() -1).value;

								break;
							}
						}
					}
					textView.setText(answers);
				}
				
				// With no record for the question, the note and picture titles are coloured only
				// from the question-level flags: red when required, black otherwise.
				if(!hasAnswwer)
				{
					TextView textView1 = (TextView) findViewById(R.id.questianarie_new_row_5_1_note_title);

					if(phoneEntry.forms.get(formPosition).questions.get(questionNum).note_required)
					{
						textView1.setTextColor(colorRequired);
					}
					else
					{
						textView1.setTextColor(colorEmpty);
					}

					textView1 = (TextView) findViewById(R.id.questianarie_new_row_5_2_picture_title);
					
					if(phoneEntry.forms.get(formPosition).questions.get(questionNum).image_required)
					{
						textView1.setTextColor(colorRequired);
					}
					else
					{
						textView1.setTextColor(colorEmpty);
					}
				}
			}
			catch (Exception e)
			{
				textView.setText("");
	      }
		}
	}
	
	private void ClearImages()
	{
		ImageView imageView = (ImageView)findViewById(R.id.questianarie_new_row_4_answer_images_1);
		imageView.setImageDrawable(null);

		imageView = (ImageView)findViewById(R.id.questianarie_new_row_4_answer_images_2);
		imageView.setImageDrawable(null);

		imageView = (ImageView)findViewById(R.id.questianarie_new_row_4_answer_images_3);
		imageView.setImageDrawable(null);

		imageView = (ImageView)findViewById(R.id.questianarie_new_row_4_answer_images_4);
		imageView.setImageDrawable(null);
	}
	
	/**
	 * Colours the note and picture titles for the record at index i of answersData.answers: green
	 * when present, red when the question or the chosen single-choice answer requires it, black
	 * otherwise.
	 */
	private void SetColorsOfNotesAndImages(int questionNum, int colorEmpty, int colorFull, int colorRequired, int i)
	{
		boolean answerRequiresNote = AnserRequiredNote(questionNum, i);
		boolean answerRequiresImage = AnswerRequiredImage(questionNum, i);

		TextView textView1 = (TextView) findViewById(R.id.questianarie_new_row_5_1_note_title);
		if(answersData.answers.get(i).note != null && !answersData.answers.get(i).note.equals(""))
		{
			textView1.setTextColor(colorFull);
		}
		else
		{
			if(phoneEntry.forms.get(formPosition).questions.get(questionNum).note_required
					|| answerRequiresNote)
			{
				textView1.setTextColor(colorRequired);
			}
			else
			{
				textView1.setTextColor(colorEmpty);
			}
		}

		textView1 = (TextView) findViewById(R.id.questianarie_new_row_5_2_picture_title);
		// A picture counts as present only if its path is set and the file still exists on disk.
		if(
			answersData.answers.get(i).imageFullPaath != null && 
				!answersData.answers.get(i).imageFullPaath.equals("") && 
				(new File (answersData.answers.get(i).imageFullPaath)).exists()
		)
		{
			textView1.setTextColor(colorFull);
		}
		else
		{
			if(
					phoneEntry.forms.get(formPosition).questions.get(questionNum).image_required
							|| answerRequiresImage
							)
			{
				textView1.setTextColor(colorRequired);
			}
			else
			{
				textView1.setTextColor(colorEmpty);
			}
			}
		
	}


	/**
	 * True only for single-choice questions with exactly one chosen answer whose predefined entry,
	 * looked up by id, sets image_required.
	 */
	private boolean AnswerRequiredImage(int questionNum, int answerNum)
	{
		boolean answerRequiresImage = false;
		if(phoneEntry.forms.get(formPosition).questions.get(questionNum).type.equals("single_choice"))
		{
			if(answersData.answers.get(answerNum).answers != null &&
			answersData.answers.get(answerNum).answers.size() == 1)
			{
				int id = answersData.answers.get(answerNum).answers.get(0).id;
				for(int k = 0; k < phoneEntry.forms.get(formPosition).questions.get(questionNum).answers.size(); k ++)
				{
					if(id == phoneEntry.forms.get(formPosition).questions.get(questionNum).answers.get(k).id)
					{
						if(phoneEntry.forms.get(formPosition).questions.get(questionNum).answers.get(k).image_required)
						{
							answerRequiresImage = true;
						}
					}
				}
			}
		}
		
		return answerRequiresImage;
	}
	
	/**
	 * Same lookup as AnswerRequiredImage, but reads note_required of the chosen predefined answer.
	 */
	private boolean AnserRequiredNote(int questionNum, int answerNum)
	{
		boolean answerRequiresNote = false;
		if(phoneEntry.forms.get(formPosition).questions.get(questionNum).type.equals("single_choice"))
		{
			if(answersData.answers.get(answerNum).answers != null &&
					answersData.answers.get(answerNum).answers.size() == 1)
			{
				int id = answersData.answers.get(answerNum).answers.get(0).id;
				for(int k = 0; k < phoneEntry.forms.get(formPosition).questions.get(questionNum).answers.size(); k ++)
				{
					if(id == phoneEntry.forms.get(formPosition).questions.get(questionNum).answers.get(k).id)
					{
						if(phoneEntry.forms.get(formPosition).questions.get(questionNum).answers.get(k).note_required)
						{
							answerRequiresNote = true;
						}
					}
				}
			}
		}
		
		return answerRequiresNote;
	}
	
	/**
	 * Returns the remark view, which ShowQuestion uses as its text view until it switches to the
	 * answer view.
	 */
	private TextView SetQuetionTexts(int questionNum)
	{
		TextView textView;
		textView = (TextView) findViewById(R.id.questianarie_new_question);
		textView.setText(phoneEntry.forms.get(formPosition).questions.get(questionNum).title);

		textView = (TextView) findViewById(R.id.questianarie_new_row_3_remark);
		if (phoneEntry.forms.get(formPosition).questions.get(questionNum).remarks == null)
		{
			textView.setText(getString(R.string.Remark));
		}
		else
		{
			textView.setText(getString(R.string.Remark)
				+ " "
				+ phoneEntry.forms.get(formPosition).questions.get(questionNum).remarks);
		}
		return textView;
	}

	/**
	 * INVISIBLE rather than GONE keeps the layout from shifting between mandatory and optional
	 * questions.
	 */
	private void SetMandatoryVisabilty(int questionNum)
	{
		TextView textView;
		textView = (TextView) findViewById(R.id.questianarie_new_row_3_manadatory);
		if (phoneEntry.forms.get(formPosition).questions.get(questionNum).required)
		{
			textView.setText(R.string.Mandatory);
			textView.setVisibility(View.VISIBLE);
		}
		else
		{
			textView.setText(R.string.NotMandatory);
			textView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Progress is one-based: index 2 of 6 questions shows 3 on a bar of 6 and the text "3/6".
	 */
	private void SetProgressBar(int questionNum)
	{
		ProgressBar bar = (ProgressBar) findViewById(R.id.questianarie_new_questions_progressbar);
		bar.setMax(phoneEntry.forms.get(formPosition).questions.size());
		bar.setProgress(questionNum + 1);
		TextView textView = (TextView) findViewById(R.id.questianarie_new_questions_count);
		textView.setText((questionNum + 1) + "/" + phoneEntry.forms.get(formPosition).questions.size());
	}


	/**
	 * Enables Next when the current question has no requirement at all. Otherwise it checks the
	 * first record for the question: a required question needs a non-empty first value, a needed
	 * picture needs imageFullPaath (except on image questions, whose pictures are the answer
	 * itself), and a needed note needs a non-empty note. With no record, Next stays disabled. On
	 * the summary screen it returns without changes.
	 */
	private void ValidateInput()
	{
		boolean enabled;
		if (currentQuestion < 0 || currentQuestion >= phoneEntry.forms.get(formPosition).questions.size())
		{
			return;
		}
		
		// Validate Inputs
		int qid = phoneEntry.forms.get(formPosition).questions.get(currentQuestion).id;

		boolean answerRequiresNote = false;
		boolean answerRequiresImage = false;

		int i;
		// The loop doesn't stop at a match, so the per-answer requirements come from the last
		// record with this question id.
		for (i = 0; i < answersData.answers.size(); i++)
		{
			if (answersData.answers.get(i).question_id == qid)
			{
				answerRequiresNote = AnserRequiredNote(currentQuestion, i);
				answerRequiresImage = AnswerRequiredImage(currentQuestion, i);
			}
		}


		View v = findViewById(R.id.questianarie_new_row_footer_next);

		if(
				!phoneEntry.forms.get(formPosition).questions.get(currentQuestion).required &&
				!phoneEntry.forms.get(formPosition).questions.get(currentQuestion).image_required &&
				!answerRequiresImage &&
				!phoneEntry.forms.get(formPosition).questions.get(currentQuestion).note_required &&
				!answerRequiresNote
				)
		{
			v.setEnabled(true);
		}
		else
		{
			for (i = 0; i < answersData.answers.size(); i++)
			{
				enabled = true;
				if (answersData.answers.get(i).question_id != qid)
				{
					continue;
				}

				if (phoneEntry.forms.get(formPosition).questions.get(currentQuestion).required &&
					(answersData.answers.get(i).answers == null || answersData.answers.get(i).answers.size() < 1 ||
					answersData.answers.get(i).answers.get(0).value == null ||
					 answersData.answers.get(i).answers.get(0).value.equals("")))
				{
					enabled = false;
				}

				if ((phoneEntry.forms.get(formPosition).questions.get(currentQuestion).image_required || answerRequiresImage) && 
				!phoneEntry.forms.get(formPosition).questions.get(currentQuestion).type.equals("image") && 
						(answersData.answers.get(i).imageFullPaath == null ||
							answersData.answers.get(i).imageFullPaath.equals("")))
				{
					enabled = false;
				}

				if ((phoneEntry.forms.get(formPosition).questions.get(currentQuestion).note_required || answerRequiresNote)&& 
						(answersData.answers.get(i).note == null ||
							answersData.answers.get(i).note.equals("")))
				{
					enabled = false;
				}
				v.setEnabled(enabled);
				return;
			}

			v.setEnabled(false);
		}
	}

	/**
	 * Colours the summary rows green when filled and black when empty. Audio and video count only
	 * if their files exist; signature counts on a non-empty path alone. The e-mail row turns green
	 * only for additional addresses, not for the form's own ones.
	 */
	private void SetTextsColors()
	{
		try
		{
			int colorEmpty = getResources().getColor(android.R.color.black);
			int colorFull = getResources().getColor(R.color.text_green);
	
			// Note
			TextView textView = (TextView) findViewById(R.id.questianarie_new_row_5_1_last_screen_note_title);
			if(answersData.summery != null && answersData.summery.note != null && !answersData.summery.note.equals(""))
			{
				textView.setTextColor(colorFull);
			}
			else
			{
				textView.setTextColor(colorEmpty);
			}
	
			// Pictures
			TextView textView1 = (TextView) findViewById(R.id.questianarie_new_row_5_2_last_screen_audio_title);
			if(answersData.summery != null && answersData.summery.pictures != null && answersData.summery.pictures.size() >= 1)
			{
				textView1.setTextColor(colorFull);
			}
			else
			{
				textView1.setTextColor(colorEmpty);
			}
	
			// Audio
			textView1 = (TextView) findViewById(R.id.questianarie_new_row_5_3_last_screen_picture_title);
			if(answersData.summery != null && answersData.summery.audioPath != null && !answersData.summery.audioPath.equals("") && 
					(new File (answersData.summery.audioPath)).exists()
						)
			{
				textView1.setTextColor(colorFull);
			}
			else
			{
				textView1.setTextColor(colorEmpty);
			}
	
			// Video
			textView1 = (TextView) findViewById(R.id.questianarie_new_row_5_6_last_screen_video_title);
			if(answersData.summery != null && answersData.summery.videoPath != null && !answersData.summery.videoPath.equals("") 
					&& (new File (answersData.summery.videoPath)).exists()
						)
			{
				textView1.setTextColor(colorFull);
			}
			else
			{
				textView1.setTextColor(colorEmpty);
			}
	
			// Signature
			textView1 = (TextView) findViewById(R.id.questianarie_new_row_5_4_last_screen_picture_title);
			if(answersData.summery != null && answersData.summery.signaturePath != null && !answersData.summery.signaturePath.equals(""))
			{
				textView1.setTextColor(colorFull);
			}
			else
			{
				textView1.setTextColor(colorEmpty);
			}

			// Emails
			textView1 = (TextView) findViewById(R.id.questianarie_new_row_5_5_last_screen_picture_title);
			if(answersData.summery != null && answersData.summery.additionalEmails != null && 
					answersData.summery.additionalEmails.size() >= 1)
			{
				textView1.setTextColor(colorFull);
			}
			else
			{
				textView1.setTextColor(colorEmpty);
			}
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}

	}
	
	/**
	 * Dispatches on the request code. Each capture result updates answersData, and a non-OK result
	 * only refreshes the summary colours. The outer finally refreshes the colours once more
	 * whatever happens. Camera and gallery results save a downscaled copy as the picture attached
	 * to the pending question.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		try
		{
		// AUDIO
		if (requestCode == GetAudio)
		{
			if (resultCode != RESULT_OK)
			{
				SetTextsColors();
				return;
			}
			try
			{
				String text = data.getStringExtra("AudioResultPath");
				answersData.summery.audioPath = text;
				SetTextsColors();
			}
			finally
			{
				SetTextsColors();
			}
		}
		
		if (requestCode == GetVideo)
		{
			if (resultCode != RESULT_OK)
			{
				SetTextsColors();
				return;
			}
			try
			{
				String text = data.getStringExtra("VideoResultPath");
				answersData.summery.videoPath = text;
				SetTextsColors();
			}
			finally
			{
				SetTextsColors();
			}
		}
		
		if (requestCode == GetImagePictures)
		{
			if (resultCode != RESULT_OK)
			{
				SetTextsColors();
				return;
			}
			try
			{
				// The image answer is rebuilt from scratch: an existing record's values are
				// replaced, and otherwise a new record is added.
				NewQuessionarieAnswer answer = new NewQuessionarieAnswer();
				answer.question_id = phoneEntry.forms.get(formPosition).questions.get(currentQuestion).id;
				boolean answerExists = false;

				for (int i = 0; i < answersData.answers.size(); i++)
				{
					if (answersData.answers.get(i).question_id == 
						phoneEntry.forms.get(formPosition).questions.get(currentQuestion).id)
					{
						answersData.answers.get(i).answers = new ArrayList<NewAnswer>();
						answer = answersData.answers.get(i);
						answerExists = true;
						break;
					}
				}
				
				if (!answerExists)
				{
					answersData.answers.add(answer);
					answer.answers = new ArrayList<NewAnswer>();
				}
				
				// Lists the question's subfolder under external storage; every regular file
				// becomes an id-less value holding its absolute path, in the order listFiles
				// returns them.
				String directory = getString(R.string.app_name) + QueastinarieNewFormat.TempPath + File.separator + currentQuestion;
				File file = new File(GetDirectory() + File.separator + directory);
				
				File [] files = file.listFiles();
				for (int i = 0; i < files.length; i ++)
				{
					if(!files[i].isFile())
						continue;
					
					NewAnswer answer_2 = new NewAnswer();
					answer_2.value = files[i].getAbsolutePath();
					answer.answers.add(answer_2);
				}
				ShowQuestion(currentQuestion);
			}
			finally
			{
				SetTextsColors();
			}
		}
		
		// Images
		if (requestCode == GetSummeryPictures)
		{
			if (resultCode != RESULT_OK)
			{
				SetTextsColors();
				return;
			}
			try
			{
				String[] text = data.getStringArrayExtra("ImageResultPath");
				// The returned picture paths replace any earlier summary pictures.
				answersData.summery.pictures = new ArrayList<String>();
				for (int i = 0; i < text.length; i++)
				{
					answersData.summery.pictures.add(text[i]);
				}
			}
			finally
			{
				SetTextsColors();
			}
		}

		// SIGNATURE
		if (requestCode == GetSignature)
		{
			if (resultCode != RESULT_OK)
			{
				SetTextsColors();
				return;
			}
			try
			{
				String text = data.getStringExtra("SignatureResultPath");
				answersData.summery.signaturePath = text;
			}
			finally
			{
				SetTextsColors();
			}
		}
		
		// NOTES
		if (requestCode == GetNotes)
		{
			if (resultCode != RESULT_OK)
			{
				SetTextsColors();
				return;
			}
			try
			{
				String text = data.getStringExtra("InputInsertResultText");
				answersData.summery.note = text;
			}
			finally
			{
				SetTextsColors();
			}
		}
		
		// EMAILS
		if (requestCode == GetEmails)
		{
			if (resultCode != RESULT_OK)
			{
				SetTextsColors();
				return;
			}
			try
			{
				String text = data.getStringExtra("InputEmails");

				Gson gson = new Gson();
				EmailStructure [] allEmails = gson.fromJson(text, EmailStructure[].class);
				answersData.summery.additionalEmails = new ArrayList<String>();
				
				for(int i = 0; i < allEmails.length; i ++)
				{
					// Only editable entries are kept. The fixed form e-mails are rebuilt from
					// phoneEntry.form_emails each time.
					if(allEmails[i].editable)
						answersData.summery.additionalEmails.add(allEmails[i].email);
				}
				// Updates the "[count]" shown on the e-mail row after the list changed.
				SetEmailsText();
			}
			finally
			{
				SetTextsColors();
			}
		}
		SetTextsColors();

		if (requestCode == CameraIntent || requestCode == GalleryIntent)
		{
			if (resultCode == RESULT_OK)
			{
				Bitmap bitmap = null;
				if(requestCode != CameraIntent)
				{
					Uri selectedImage = data.getData();
					try
					{
						bitmap = Utils.decodeSampledBitmapFromUri(selectedImage, this);
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
				// The key whose value is still empty is the question that asked for the picture;
				// without one, the result is dropped.
				Object[] keys = _filesMap.keySet().toArray();

				int resourceId = -1;
				for (int i = 0; i < keys.length; i++)
				{
					if (_filesMap.get(keys[i]).equals(""))
					{
						resourceId = (Integer) keys[i];
						break;
					}
				}

				if (resourceId != -1)
				{
					// The name is the session prefix plus the question index plus "img.jpg"; for
					// prefix "123_" and question 2 that is "123_2img.jpg", the same name
					// SelectImages looks for to show its preview icon.
					String path = fileTempName + resourceId + "img.jpg";
					try
					{
						String absolutePath = CreateAbsoluteNameAndPath(path);
						_filesMap.put(resourceId, absolutePath);
						
						if(requestCode == CameraIntent)
						{
							// TakePhotoActivity returns the path of a full-size image; it is
							// decoded downsampled and then deleted, so only the recompressed copy
							// stays.
							String largeImgPath = data.getStringExtra("FilePath"); 
							if(!largeImgPath.equals(""))
							{
								bitmap = Utils.decodeSampledBitmapFromUri(Uri.fromFile(new File(largeImgPath)), this);
								// Delete Large Image
								(new File(largeImgPath)).delete();
							}
						}

						saveBitmapToSDWithAbsolutePath(bitmap, absolutePath);
						// The saved copy becomes the question's imageFullPaath, which the picture
						// row colour and ValidateInput check.
						SetimageToCurrentQuestion(absolutePath);

						ShowQuestion(currentQuestion);

					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
			}
		}
		}
		finally
		{
			SetTextsColors();
		}
	}

	/**
	 * Shows the total of form and additional addresses, for example 2 fixed plus 1 added gives the
	 * Emails label followed by " [3]".
	 */
	private void SetEmailsText()
	{
		TextView textView = (TextView) findViewById(R.id.questianarie_new_row_5_5_last_screen_picture_title);
		String text = this.getString(R.string.Emails);
		
		int counter = 0;
		if(phoneEntry.form_emails != null)
		{
			counter += phoneEntry.form_emails.size();
		}
		
		if(answersData.summery.additionalEmails != null)
		{
			counter += answersData.summery.additionalEmails.size();
		}
		
		
		text = text + " [" + counter + "]";
		textView.setText(text);
	}

	/**
	 * Keeps one picture path per question on its record; a new picture overwrites the previous
	 * path without deleting the old file.
	 */
	private void SetimageToCurrentQuestion(String value)
	{
		FormsQuestionsContainerEntry containerEntry = phoneEntry.forms.get(formPosition);
		FormsQuestionEntry questionEntry = containerEntry.questions.get(currentQuestion);
		NewQuessionarieAnswer answer = null;

		for (int i = 0; i < answersData.answers.size(); i++)
		{
			if (answersData.answers.get(i).question_id == questionEntry.id)
			{
				answer = answersData.answers.get(i);
				break;
			}
		}

		if (answer == null)
		{
			NewQuessionarieAnswer answer_1 = new NewQuessionarieAnswer();
			answer_1.question_id = questionEntry.id;
			answer_1.imageFullPaath = value;
			answersData.answers.add(answer_1);
		}
		else
		{
			answer.imageFullPaath = value;
		}
	}

	/**
	 * id is the question index that will own the picture. The chooser defaults to the camera; OK
	 * marks id as the only pending slot in _filesMap and launches the camera activity or the
	 * gallery picker, while cancel changes nothing. When this question already has a saved
	 * picture, its thumbnail is shown as the dialog icon.
	 */
	protected void SelectImages(final int id)
	{
		final Context mContext = this;

		int pos = 0;
		String[] options = new String[2];
		options[0] = getString(R.string.Choose_Camera);
		options[1] = getString(R.string.Choose_Galery);

		AlertDialog ad = new AlertDialog.Builder(mContext).setCancelable(false).setTitle(R.string.Please_select)
			.setSingleChoiceItems(options, pos, null).setNeutralButton(R.string.cancel,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
					}
				}).setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener()
			{

				public void onClick(DialogInterface dialog, int whichButton)
				{
					int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();

					// Removes every pending entry, so at most one question waits for a camera or
					// gallery result at a time.
					_filesMap.values().removeAll(Collections.singleton(""));
					_filesMap.put(id, "");

					if (selectedPosition == 0)
					{
						Intent intent = new Intent(QueastinarieNewFormat.this, TakePhotoActivity.class);
						startActivityForResult(intent, CameraIntent);
					}

					if (selectedPosition == 1)
					{
						Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						intent.setType("image/*");
						startActivityForResult(intent, GalleryIntent);
					}
				}
			}).create();

		String path = fileTempName + currentQuestion + "img.jpg";
		// GetAbsoluteNameAndPath also creates the temp folder when it is missing.
		String abspath = GetAbsoluteNameAndPath(path);

		File f = new File(abspath);
		if (f.exists())
		{
			Bitmap bitmap = BitmapFactory.decodeFile(abspath);
			BitmapDrawable ob = new BitmapDrawable(getResources(), CreatePreviewBitmap(bitmap));
			ad.setIcon(ob);
		}

		ad.show();
	}

	/**
	 * Shrinks the bitmap to 80 by 60, ignoring its aspect ratio, when it is wider or taller than
	 * half the screen. Example: on a 1080 by 1920 screen an 800 by 600 bitmap exceeds the 540
	 * half-width, so it is scaled; a 400 by 300 bitmap is returned unchanged.
	 */
	private Bitmap CreatePreviewBitmap(Bitmap bitmap)
	{
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = getDisplaySize(display);

		if (size.x / 2 < width || size.y / 2 < height)
		{
			bitmap = Bitmap.createScaledBitmap(bitmap, PreviewImageSize_1, PreviewImageSize_2, false);
		}

		return bitmap;
	}

	/**
	 * Takes the newest MediaStore image, ordered by _ID descending, and deletes both its file and
	 * its MediaStore row; column 3 is _ID because of the order of imageColumns.
	 */
	private void DeleteLastImageFromGallery()
	{
		Cursor imageCursor = null;
		try
		{

			final String[] imageColumns =
				{MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA,
					MediaStore.Images.Media._ID};
			final String imageOrderBy = MediaStore.Images.Media._ID + " DESC";
			imageCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageColumns, null,
				null, imageOrderBy);

			if (imageCursor.moveToFirst())
			{

				int id = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.Media._ID));
				String fullPath = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DATA));
				Log.d(TAG, "getLastImageId::id " + id);
				Log.d(TAG, "getLastImageId::path " + fullPath);

				File file = new File(fullPath);
				file.delete();

				ContentResolver cr = getContentResolver();
				String str = imageCursor.getString(3);
				cr.delete(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID +
					"=" + str, null);
			}
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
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
	 * Deletes every file under the session temp folder but keeps the folders themselves; errors,
	 * including a folder that doesn't exist, are ignored.
	 */
	private void ClearTempDirectory()
	{
		try
		{
			String directory = getString(R.string.app_name) + QueastinarieNewFormat.TempPath;
			File file = new File(GetDirectory() + File.separator + directory);
			EmptyDirectory(file);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Recurses into subfolders and deletes only files. listFiles gives null for a path that isn't
	 * a directory, and the exception that follows reaches the caller.
	 */
	private void EmptyDirectory(File f)
	{
		File[] files = f.listFiles();
		for (int i = 0; i < files.length; i++)
		{
			try
			{
				if (files[i].isFile())
					files[i].delete();
				if (files[i].isDirectory())
					EmptyDirectory(files[i]);
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Returns the file path of the newest MediaStore image, or "" when there are none.
	 */
	private String getLastImagePath()
	{
		final String[] imageColumns =
			{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
		final String imageOrderBy = MediaStore.Images.Media._ID + " DESC";
		Cursor imageCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageColumns,
			null, null, imageOrderBy);

		if (imageCursor.moveToFirst())
		{
			String fullPath = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DATA));
			imageCursor.close();
			return fullPath;
		}
		else
		{
			return "";
		}
	}

	/**
	 * Reads the image size from the URI's path as a file, and swaps the requested width and height
	 * for portrait images so the limit follows the orientation. It then reads the bounds again
	 * from the content stream, computes the sample size and decodes for real. Returns null when
	 * the stream can't be opened or read.
	 */
	public Bitmap decodeSampledBitmapFromUri(Uri uri, int reqWidth, int reqHeight)
	{
		Bitmap bitmap = null;

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.Options options1 = new BitmapFactory.Options();
		options1.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(uri.getPath(), options1);
		int imageHeight = options1.outHeight;
		int imageWidth = options1.outWidth;

		if (imageHeight > imageWidth)
		{
			int tmp = reqWidth;
			reqWidth = reqHeight;
			reqHeight = tmp;
		}

		try
		{
			InputStream is = this.getContentResolver().openInputStream(uri);
			try
			{
				BitmapFactory.decodeStream(is, null, options);
			}
			finally
			{
				is.close();
			}

			// Calculate inSampleSize
			options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

			// Decode bitmap with inSampleSize set
			options.inJustDecodeBounds = false;

			InputStream is2 = this.getContentResolver().openInputStream(uri);
			try
			{
				bitmap = BitmapFactory.decodeStream(is2, null, options);
			}
			finally
			{
				is2.close();
			}
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * The ratio is taken on the shorter side, so both sides stay at or above the requested size
	 * after rounding. Example: a 3000 by 2000 image with a request of 320 by 240 is wider than
	 * tall, so round(2000 / 240) = 8; an image within both limits keeps 1.
	 */
	protected int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
	{
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth)
		{
			if (width > height)
			{
				inSampleSize = Math.round((float) height / (float) reqHeight);
			}
			else
			{
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}
		return inSampleSize;
	}

	/**
	 * Builds the absolute path of a file in the temp folder and deletes any file already there so
	 * the next save replaces it; it doesn't create the folder. Returns null with a toast when
	 * there is no external storage directory.
	 */
	private String CreateAbsoluteNameAndPath(String path)
	{
		String directory = getString(R.string.app_name) + QueastinarieNewFormat.TempPath;
		String absoluteName;

		if (GetDirectory() == null)
		{
			Toast.makeText(this, "Can't save image to SD card - make sure SD is installed.", Toast.LENGTH_LONG).show();
			absoluteName = null;
		}
		else
		{
			File dir = new File(GetDirectory() + File.separator + directory);
			File f = new File(dir.getAbsoluteFile() + File.separator + path);
			absoluteName = f.getAbsolutePath();
			if (f.exists())
			{
				f.delete();
			}
		}
		return absoluteName;
	}

	/**
	 * Like CreateAbsoluteNameAndPath but never deletes; it creates the temp folder when it is
	 * missing and returns the folder itself for a null or empty name.
	 */
	private String GetAbsoluteNameAndPath(String path)
	{
		String directory = getString(R.string.app_name) + QueastinarieNewFormat.TempPath;
		String absoluteName;

		if (GetDirectory() == null)
		{
			Toast.makeText(this, "Can't save image to SD card - make sure SD is installed.", Toast.LENGTH_LONG).show();
			absoluteName = null;
		}
		else
		{
			File dir = new File(GetDirectory() + File.separator + directory);
			if (!dir.isDirectory())
			{
				dir.mkdir();
			}
			File f;
			if (path == null || path.equals(""))
			{
				f = dir;
			}
			else
			{
				f = new File(dir.getAbsoluteFile() + File.separator + path);
			}

			absoluteName = f.getAbsolutePath();
		}
		return absoluteName;
	}

	/**
	 * Scales images taller than 480 pixels to that height, keeping the aspect ratio: 1920 by 1080
	 * becomes 853 by 480 after integer division. JPEG quality then drops from 100 in steps of 7
	 * until the data is at most 30000 bytes or quality reaches 9, the first value not above 10, so
	 * the result can still exceed the limit. Returns "" for a null bitmap, null without external
	 * storage, and otherwise the written path.
	 */
	private String saveBitmapToSDWithAbsolutePath(Bitmap bitmap, String absolutePath) throws IOException
	{

		if (bitmap == null)
		{
			return "";
		}

		int height = bitmap.getHeight();
		int width = bitmap.getWidth();
		if(height > 480)
		{
			int newH = 480;
			int newW = width*480/height;
			bitmap = Bitmap.createScaledBitmap(bitmap, newW, newH, false);
		}

		// Lower the JPEG quality until the image fits the size limit
		int compressSize = 100;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, compressSize, bytes);

		while(compressSize > 10 && bytes.size() > 30000)
		{
			compressSize -= 7;
			bytes = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, compressSize, bytes);
		}

		if (GetDirectory() == null)
		{
			Toast
				.makeText(this, "Can't save image to SD card - make sure SD is installed.",
					Toast.LENGTH_LONG).show();
			return null;
		}

		File f = new File(absolutePath);

		if (f.exists())
		{
			f.delete();
		}

		f.createNewFile();
		FileOutputStream fo = new FileOutputStream(f);
		try
		{
			fo.write(bytes.toByteArray());
			fo.flush();
		}
		finally
		{
			fo.close();
		}

		return f.getAbsolutePath();
	}

	private static File GetDirectory()
	{
		return Environment.getExternalStorageDirectory();
	}

	/**
	 * Sizes both footer buttons to half the screen width minus a 40-pixel margin: on a 1080-pixel
	 * screen each becomes 520.
	 */
	private void SetButtonPositions()
	{
		View view = findViewById(R.id.questianarie_new_row_footer_prev);
		SetViewSizeToHalfOfScreen(view);
		view = findViewById(R.id.questianarie_new_row_footer_next);
		SetViewSizeToHalfOfScreen(view);
	}

	private void SetViewSizeToHalfOfScreen(View view)
	{
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();

		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		Point size = getDisplaySize(display);
		
		int width = size.x - 40;
		params.width = width / 2;
		view.setLayoutParams(params);
	}

	/**
	 * Display.getSize is missing on old API levels; the NoSuchMethodError is caught there and the
	 * older width and height getters are used instead.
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
	
	/**
	 * Builds an in-memory scale question that runs from 1 to 10 and is required.
	 */
	private FormsQuestionEntry CreateStubScaleQuestionEntry()
	{
		FormsQuestionEntry entrie = new FormsQuestionEntry();

		entrie.id = 1435435;
		entrie.title = "How do you fill today 1 bad, 10 great?";
		entrie.type = ScaleTypeAnswer;
		entrie.required = true;
		entrie.max_value = 10;
		entrie.min_value = 1;
		return entrie;
	}
	
	/**
	 * Builds an in-memory form of six questions covering number, free text, date, single-choice
	 * and multi-choice types, shaped like the stored phone information.
	 */
	private FormsRequestsEntry CreateMockQuestionarie()
	{
		FormsRequestData formsRequestData = new FormsRequestData();
		FormsRequestsEntry formsRequestsEntry = new FormsRequestsEntry();
		formsRequestData.results.add(formsRequestsEntry);
		formsRequestsEntry.form_emails.add("contact1@mail.example");
		formsRequestsEntry.form_emails.add("contact2@mail.example");
		formsRequestsEntry.form_emails.add("contact3@mail.example");
		formsRequestsEntry.form_emails.add("contact4@mail.example");
		formsRequestsEntry.id = 1;
		formsRequestsEntry.number = "0500000000";
		formsRequestsEntry.site = 8;
		formsRequestsEntry.user = "demo_user";

		FormsQuestionsContainerEntry containerEntry = new FormsQuestionsContainerEntry();
		formsRequestsEntry.forms.add(containerEntry);
		containerEntry.id = 1;
		containerEntry.title = "Test Form";

		FormsQuestionEntry questionEntry;
		questionEntry = new FormsQuestionEntry();
		containerEntry.questions.add(questionEntry);
		questionEntry.id = 1;
		questionEntry.title = "How old are you?";
		questionEntry.type = "number";
		questionEntry.required = true;

		questionEntry = new FormsQuestionEntry();
		containerEntry.questions.add(questionEntry);
		questionEntry.id = 2;
		questionEntry.title = "What is your name?";
		questionEntry.required = true;
		questionEntry.type = "free_text";

		questionEntry = new FormsQuestionEntry();
		containerEntry.questions.add(questionEntry);
		questionEntry.id = 7;
		questionEntry.title = "What is not mandatory?";
		questionEntry.required = false;
		questionEntry.type = "free_text";

		questionEntry = new FormsQuestionEntry();
		containerEntry.questions.add(questionEntry);
		questionEntry.id = 3;
		questionEntry.title = "What hour in date fdsf?";
		questionEntry.required = true;
		questionEntry.type = DateTypeAnswer;

		questionEntry = new FormsQuestionEntry();
		containerEntry.questions.add(questionEntry);
		questionEntry.id = 5;
		questionEntry.title = "Did you eat breakfast today?";
		questionEntry.required = true;
		questionEntry.type = SingleChoiceTypeAnswer;

		FormsQuestionsAnswer answer = new FormsQuestionsAnswer();
		questionEntry.answers.add(answer);
		answer.id = 4;
		answer.type = "bool";
		answer.title = "Yes";

		answer = new FormsQuestionsAnswer();
		questionEntry.answers.add(answer);
		answer.id = 2;
		answer.type = "bool";
		answer.title = "No";

		questionEntry = new FormsQuestionEntry();
		containerEntry.questions.add(questionEntry);
		questionEntry.id = 6;
		questionEntry.title = "Multi Choise Multi Answer?";
		questionEntry.required = true;
		questionEntry.type = MultiChoiceTypeAnswer;

		answer = new FormsQuestionsAnswer();
		questionEntry.answers.add(answer);
		answer.id = 1;
		answer.type = "bool";
		answer.title = "Yes";

		answer = new FormsQuestionsAnswer();
		questionEntry.answers.add(answer);
		answer.id = 2;
		answer.type = "bool";
		answer.title = "No";

		answer = new FormsQuestionsAnswer();
		questionEntry.answers.add(answer);
		answer.id = 3;
		answer.type = "bool";
		answer.title = "May be";

		answer = new FormsQuestionsAnswer();
		questionEntry.answers.add(answer);
		answer.id = 4;
		answer.type = "bool";
		answer.title = "yestarday";

		return formsRequestData.results.get(0);
	}
	
	/**
	 * Clears the values of the current question's first record and deletes the picture files first
	 * when it is an image question; the note and imageFullPaath stay. With no record for the
	 * question, nothing happens and nothing is redrawn.
	 */
	private void DeleteCurrentAnswer()
	{
		FormsQuestionEntry questionEntry = phoneEntry.forms.get(formPosition).questions
			.get(currentQuestion);
		
		int i = 0;
		while (i < answersData.answers.size())
		{
			if(answersData.answers.get(i).question_id != questionEntry.id)
			{
				i++;
				continue;
			}

			if (questionEntry.type.equals(ImageTypeAnswer)
					&& answersData.answers.get(i).answers != null)
			{
				for (int k = 0; k < answersData.answers.get(i).answers.size(); k++)
				{
					try
					{
						File f = new File(answersData.answers.get(i).answers.get(k).value);
						if (f.exists() && f.isFile())
							f.delete();
					}
					catch (Exception e)
					{
				
					}
				}
			}
			answersData.answers.get(i).answers = new ArrayList<NewAnswer>();
			ShowQuestion(currentQuestion);
			break;
		}
	}
}
