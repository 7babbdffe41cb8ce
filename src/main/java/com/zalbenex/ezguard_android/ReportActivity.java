/*
 * Runs a screen where the user builds an incident report from up to four photos, one audio clip
 * recorded while a button is held, free text and, when company data arrives as a JSON intent
 * extra, an incident type and priority chosen from two spinners. Photos from the camera or gallery
 * are scaled down, compressed to JPEG and written, with the audio, into a temp folder on external
 * storage. Each file name there is prefixed by a millisecond timestamp taken in onCreate.
 * onActivityResult relies on currentImage and lastImageIdBeforeCapture, which TakePicute sets just
 * before it launches the picker. On submit the files and text are checked, then the folder path,
 * the text and the chosen ids go back to the caller in the result intent.
 */
package com.zalbenex.ezguard_android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalbenex.ezguard_android.data_structions.CompanyDataEntry;
import com.zalbenex.ezguard_android.data_structions.CompanysData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ReportActivity extends Activity {

	/**
	 * Appended to the app_name string to form the temp folder name under the external storage
	 * root, so every file helper resolves the same folder.
	 */
	private final String TempPath = "current_report";
	private String templateFileName = "";
	/**
	 * Base names only; onCreate prefixes each one with the timestamp, giving names like
	 * "<millis>img1.jpg", so files from different report sessions never share a name.
	 */
	private String Image1Path = "img1.jpg";
	private String Image2Path = "img2.jpg";
	private String Image3Path = "img3.jpg";
	private String Image4Path = "img4.jpg";
	private final String TAG = "ReportActivity";
	/**
	 * Slot (1 to 4) that the next camera or gallery result is written to; set by TakePicute and
	 * read in onActivityResult.
	 */
	private int currentImage = 1;
	private String Audio1Path = "audio1.mp3"; 
	/**
	 * True only between onCreate and the first onResume, so the one-time setup in onResume does
	 * not run again when the user returns from the camera or gallery.
	 */
	private Boolean fromCreate = false;
	private final int CameraIntent = 2;
	private final int GalleryIntent = 3;
	/**
	 * Highest media store image id seen just before the camera opens; -1 means no capture has
	 * started, and that blocks the gallery lookup in onActivityResult.
	 */
	private long lastImageIdBeforeCapture = -1;
	private AudioRecorder audioRecorder = null;
	/**
	 * Passed to AudioRecorder as its maximum recording duration.
	 */
	int MaxDurationOfRecord = 20000;
	ProgressBar mProgressBar = null;
	/**
	 * First company entry parsed from the intent; stays null when no company data was passed, and
	 * the type and priority checks and extras depend on that.
	 */
	private CompanyDataEntry companyDataEntry = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate, so the language is applied before any view is inflated.
		Utils.ValidateLanguage(this);
		super.onCreate(savedInstanceState);
		fromCreate = true;
		// Timestamp used as a per-session file name prefix.
		templateFileName = Long.toString(System.currentTimeMillis());
		Image1Path = templateFileName + Image1Path;
		Image2Path = templateFileName + Image2Path;
		Image3Path = templateFileName + Image3Path;
		Image4Path = templateFileName + Image4Path;
		Audio1Path = templateFileName + Audio1Path;
		// The no-title window feature must be requested before setContentView, or the framework
		// rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
		        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_report);
		mProgressBar = (ProgressBar) findViewById(R.id.report_audio_progress_bar);
		// CreateAbsoluteNameAndPath also deletes any existing file with this name, so the recorder
		// always starts with no audio file in place.
		audioRecorder = new AudioRecorder(this,CreateAbsoluteNameAndPath(Audio1Path),MaxDurationOfRecord, mProgressBar);
		ImageButton startRecordBtn = (ImageButton) findViewById(R.id.reportStartRecord);
		Resources res = getResources();
		mProgressBar.setProgressDrawable(res.getDrawable(R.drawable.report_audio_record_view_progress_bar));
		mProgressBar.setProgress(0);
		// Press-and-hold recording: ACTION_DOWN starts, and ACTION_UP or ACTION_CANCEL stops, so a
		// finger that slides off the button still ends the recording.
		startRecordBtn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					((ImageButton) findViewById(R.id.reportStartRecord)).setBackgroundResource(R.drawable.report_mic_disabled_btn);
					StartRecord();
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					((ImageButton) findViewById(R.id.reportStartRecord)).setBackgroundResource(R.drawable.report_mic_enabled_btn);
		    		StopRecord();
				}
				else if (event.getAction() == MotionEvent.ACTION_CANCEL)
				{
					((ImageButton) findViewById(R.id.reportStartRecord)).setBackgroundResource(R.drawable.report_mic_enabled_btn);
					StopRecord();
				}
				
				// Returning true consumes the whole gesture; without it the button would not
				// receive the later ACTION_UP and the recording would never stop.
				return true;
			}
			
		});
		
		ScrollView sv = (ScrollView) findViewById(R.id.reportActivityScrollView);
		Gson gson = new Gson();
		
		try {
			// The extra name is spelled as it stands and must match the key the caller uses.
			String compannyData = getIntent().getStringExtra("compannyData");
        	if(compannyData !=null && !compannyData.equals("")) {
        		CompanysData companysData = gson.fromJson(compannyData, CompanysData.class);
        		// Only the first result is used; an empty results list throws here and is caught
        		// below.
        		companyDataEntry  = companysData.results.get(0); 
    			// This row holds the type and priority spinners and is shown only when company
    			// data is present.
    			findViewById(R.id.report_row0).setVisibility(View.VISIBLE);
        		Spinner spinner = (Spinner) findViewById(R.id.report_select_priority_spinner);
        		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					
					@Override
					public void onNothingSelected(AdapterView<?> parentView) {
					}

					@Override
					public void onItemSelected(AdapterView<?> parentView,View selectedItemView, int position, long id) {
					}
				});
        		 
        		List<String> list = new ArrayList<String>();
        		// Index 0 is a placeholder, so list index i+1 maps to incident_priorities index i;
        		// the submit code subtracts 1 to undo this.
        		list.add(getString(R.string.Choose));
        		for (int i = 0; i < companyDataEntry.incident_priorities.size(); i++) {
					list.add(companyDataEntry.incident_priorities.get(i).name);
				}
        		
        		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,R.layout.attendance_report_spiiner_item, list);
        		dataAdapter.setDropDownViewResource(R.layout.list_text_item);
        		spinner.setAdapter(dataAdapter);
        		
        		spinner = (Spinner) findViewById(R.id.report_select_type_spinner);
        		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					
					@Override
					public void onNothingSelected(AdapterView<?> parentView) {
					}

					@Override
					public void onItemSelected(AdapterView<?> parentView,View selectedItemView, int position, long id) {
					}
				});
        		 
        		list = new ArrayList<String>();
        		// The same placeholder offset as the priority list: spinner position p maps to
        		// incident_types index p-1.
        		list.add(getString(R.string.Choose));
        		for (int i = 0; i < companyDataEntry.incident_types.size(); i++) {
					list.add(companyDataEntry.incident_types.get(i).name);
				}
        		
        		dataAdapter = new ArrayAdapter<String>(this,R.layout.attendance_report_spiiner_item, list);
        		dataAdapter.setDropDownViewResource(R.layout.list_text_item);
        		spinner.setAdapter(dataAdapter);
        		
        	}
       }catch (Exception e) { 
    	   
    }}
	
	/**
	 * Sets the view's width to half the display width, for example 540 on a 1080 pixel wide
	 * screen. The cast means the view's parent must be a LinearLayout.
	 */
	private void SetViewSizeToHalfOfScreen(View view)
	{
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)view.getLayoutParams();
		WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = getDisplaySize(display);
		int width = size.x;
		params.width = width / 2;
		view.setLayoutParams(params);
	}
	
	/**
	 * Display.getSize is missing on early platform versions; calling it there throws
	 * NoSuchMethodError, and the older getWidth and getHeight are used instead.
	 */
	@SuppressLint("NewApi")
	private static Point getDisplaySize(final Display display) {
	    final Point point = new Point();
	    try {
	        display.getSize(point);
	    } catch (java.lang.NoSuchMethodError ignore) { // Older device
	        point.x = display.getWidth();
	        point.y = display.getHeight();
	    }
	    return point;
	}
	
	@Override
	protected void onResume() { 
		super.onResume();
		// Clearing the temp folder only on the first resume matters. onActivityResult runs before
		// onResume, so clearing on every resume would delete a photo that was just saved.
		if(fromCreate)
		{
			ClearTempDirectory();
			setAudioButtonsEnabled(false);
			// Moving focus to the first image keeps it off the text field; together with hiding
			// the keyboard and scrolling to the top, the screen opens at its start with no
			// keyboard showing.
			findViewById(R.id.firstImage).requestFocus();  
			// Registers all four image views, so a long press on any of them opens the menu built
			// in onCreateContextMenu.
			registerForContextMenu(findViewById(R.id.firstImage));
			registerForContextMenu(findViewById(R.id.secondImage));
			registerForContextMenu(findViewById(R.id.thirdImage));
			registerForContextMenu(findViewById(R.id.fourthImage));
			InputMethodManager imm = (InputMethodManager) this.getSystemService( INPUT_METHOD_SERVICE ) ;
			EditText editText = (EditText)findViewById(R.id.reportInputText);
			imm.hideSoftInputFromWindow( editText.getWindowToken() , 0 ) ;
			ScrollView mainScrollView = (ScrollView)findViewById(R.id.reportActivityScrollView);
			mainScrollView.smoothScrollTo(0,0);
		}
		
		fromCreate = false;
		findViewById(R.id.report_text_click_totake_picture).setBackgroundColor(0xFF0099CC);
		// Runs on every resume, so the two columns of the type and priority row are sized to the
		// current display width.
		SetViewSizeToHalfOfScreen(findViewById(R.id.report_row0left));
		SetViewSizeToHalfOfScreen(findViewById(R.id.report_row0right));
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

	    // Back asks for confirmation instead of leaving at once; returning true stops the default
	    // handling from closing the activity.
	    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
	        AlertDialog.Builder alertBox = new AlertDialog.Builder(this);
	        alertBox.setMessage(getString(R.string.attendance_leave_msg));
	        alertBox.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	// Lets the caller tell a cancelled report apart from one submitted with
	            	// RESULT_OK.
	            	setResult(RESULT_CANCELED);
	            	finish();
	            }
	        });

	        alertBox.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            }
	        });
	        alertBox.show();
	        return true;       
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
		// The group id carries the image slot (0 to 3) and the item id the action. Item 1 clears
		// only that slot, item 2 clears every slot, and onMenuItemSelected reads both ids back.
		if(v.getId() == R.id.firstImage) {
			menu.setHeaderTitle(getString(R.string.report_activity_image_context_menu_title));
			menu.add(0, 1, 0,getString(R.string.report_activity_image_context_menu_item1));
			menu.add(0, 2, 1,getString(R.string.report_activity_image_context_menu_item2));
		}
		if(v.getId() == R.id.secondImage) {
			menu.setHeaderTitle(getString(R.string.report_activity_image_context_menu_title));
			menu.add(1, 1, 0,getString(R.string.report_activity_image_context_menu_item1));
			menu.add(1, 2, 1,getString(R.string.report_activity_image_context_menu_item2));
		}
		if(v.getId() == R.id.thirdImage) {
			menu.setHeaderTitle(getString(R.string.report_activity_image_context_menu_title));
			menu.add(2, 1, 0,getString(R.string.report_activity_image_context_menu_item1));
			menu.add(2, 2, 1,getString(R.string.report_activity_image_context_menu_item2));
		}
		if(v.getId() == R.id.fourthImage) {
			menu.setHeaderTitle(getString(R.string.report_activity_image_context_menu_title));
			menu.add(3, 1, 0,getString(R.string.report_activity_image_context_menu_item1));
			menu.add(3, 2, 1,getString(R.string.report_activity_image_context_menu_item2));
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	@Override  
	public boolean onMenuItemSelected(int featureId, MenuItem item)  
	{   
	    switch(item.getItemId())  
	    {  
		case 1:  
			// The group id set in onCreateContextMenu, for example 2 for the third image, picks
			// which single file and view to reset.
			int id = item.getGroupId(); 
			switch(id)
			{
				
			    case 0:
			    	ImageView firstImageView = (ImageView)findViewById(R.id.firstImage);
			    	DeleteFileFromTmpDirectory(Image1Path);
			        firstImageView.setImageResource(R.drawable.report_take_image_default);
			        break;
			    case 1:
			    	ImageView secondImageView = (ImageView)findViewById(R.id.secondImage);
			    	DeleteFileFromTmpDirectory(Image2Path);
			        secondImageView.setImageResource(R.drawable.report_take_image_default);
			        break;
			    case 2:
			    	ImageView thirdImageView = (ImageView)findViewById(R.id.thirdImage);
			    	DeleteFileFromTmpDirectory(Image3Path);
			        thirdImageView.setImageResource(R.drawable.report_take_image_default);
			        break;
			    case 3:
			    	ImageView fourthImageView = (ImageView)findViewById(R.id.fourthImage);
			        fourthImageView.setImageResource(R.drawable.report_take_image_default);
			        DeleteFileFromTmpDirectory(Image4Path);
			        break;
			}
			break;
		// Removes all four image files and resets every view, whatever slot opened the menu.
		case 2:
	    	DeleteFileFromTmpDirectory(Image1Path);
	    	DeleteFileFromTmpDirectory(Image2Path);
	    	DeleteFileFromTmpDirectory(Image3Path);
	    	DeleteFileFromTmpDirectory(Image4Path);
	    	ImageView firstImageView = (ImageView)findViewById(R.id.firstImage);
	        firstImageView.setImageResource(R.drawable.report_take_image_default);
	        ImageView secondImageView = (ImageView)findViewById(R.id.secondImage);
	        secondImageView.setImageResource(R.drawable.report_take_image_default);
	        ImageView thirdImageView = (ImageView)findViewById(R.id.thirdImage);
	        thirdImageView.setImageResource(R.drawable.report_take_image_default);
	        ImageView fourthImageView = (ImageView)findViewById(R.id.fourthImage);
	        fourthImageView.setImageResource(R.drawable.report_take_image_default);
	        break;
	    }  
	    return true;  
	}  
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return true;
	}
	
	@Override 
	protected void onStop() {
		super.onStop();
		// Stops recording and playback whenever the activity is no longer visible, for example
		// while the camera app is open, so no recording or playback keeps running in the
		// background.
		try {
			if(audioRecorder!=null) {
				audioRecorder.stop();
				audioRecorder.stopPlayRecording();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	  // Cancelled or failed picks skip all processing and leave the slot as it was.
	  if ((requestCode == CameraIntent || requestCode == GalleryIntent) && resultCode == Activity.RESULT_OK) {
		  Bitmap photoBmp = null;
		  if(requestCode == CameraIntent)
		  {
			  // The camera's "data" extra holds only a small thumbnail; the full-size file is
			  // looked up in the gallery further down.
			  photoBmp = (Bitmap) data.getExtras().get("data");  
		  }
		  else
		  {
			  final Uri imageUri;
			  imageUri = data.getData();
				try {
					// Uses the size of the placeholder drawable as the target size, so the gallery
					// image is decoded at about slot size instead of full resolution.
					Bitmap bmp= BitmapFactory.decodeResource(getResources(),R.drawable.report_take_image_default);
					photoBmp = decodeSampledBitmapFromUri(imageUri, bmp.getWidth(), bmp.getHeight());
				} catch (Exception e) {
					
					e.printStackTrace();
				}
		  }
		  
		  if(photoBmp != null)
		  {
			  // Slot 1 is the default; any currentImage value other than 2, 3 or 4 writes to the
			  // first image.
			  int imageId = R.id.firstImage;
			  String imagePath = Image1Path;
			  if(currentImage == 2)
			  {
				  imageId =  R.id.secondImage;
				  imagePath = Image2Path;
			  }
			  if(currentImage == 3)
			  {
				  imageId =  R.id.thirdImage;
				  imagePath = Image3Path;
			  }
			  if(currentImage == 4)
			  {
				  imageId =  R.id.fourthImage;
				  imagePath = Image4Path;
			  }
			  ImageView imageView = (ImageView)findViewById(imageId);
			  
			  Bitmap bmp= BitmapFactory.decodeResource(getResources(),R.drawable.report_take_image_default);
			  
			  // Shrinks only when the photo is wider than the placeholder, keeping the aspect
			  // ratio. For example, with a placeholder 200 wide, an 800x600 photo becomes 200x150.
			  if (bmp.getWidth() < photoBmp.getWidth())
			  {
				  int height = bmp.getWidth()*photoBmp.getHeight() /photoBmp.getWidth();
				  photoBmp = Bitmap.createScaledBitmap(photoBmp, bmp.getWidth(), height, false);
			  }
			  
	    	  imageView.setImageBitmap(photoBmp);
	    	  try {
	    		  String absolutePath = CreateAbsoluteNameAndPath(imagePath);
	    		  
	    		  saveBitmapToSDWithAbsolutePath(photoBmp, absolutePath);
	    		  // replace the thumbnail with the full-size camera image and remove it from the gallery
	    		  if( requestCode == CameraIntent && lastImageIdBeforeCapture >= 0 && getLastImageId() > lastImageIdBeforeCapture)
	    		  {
	    			  String lastImagePath = getLastImagePath();
	    			  // If no row is found the path is empty, and the thumbnail already in
	    			  // photoBmp is saved again.
	    			  if(!lastImagePath.equals(""))
		    		  {
	    				  photoBmp = BitmapFactory.decodeFile(lastImagePath);
		    		  }
	    			  // The full-size image goes through the same 480 pixel height cap and
	    			  // size-driven compression as the thumbnail, and it overwrites the same file.
	    			  saveBitmapToSDWithAbsolutePath(photoBmp, absolutePath);
	    			  DeleteLastImageFromGallery();
	    		  }
			  
			} catch (Exception e) {
				Toast.makeText( this,"Can't save image to SD card.", Toast.LENGTH_LONG ).show();
				e.printStackTrace();
			}
	    	
		  }
		  
	  }

	}

	/**
	 * Decodes in two passes. The first reads only the dimensions without allocating pixels, and
	 * the stream is opened again because the first pass used it up. Returns null if either open or
	 * close throws IOException.
	 */
	public Bitmap decodeSampledBitmapFromUri(Uri imageUri, int reqWidth, int reqHeight) {
		
		Bitmap bitmap = null;
		  // First decode with inJustDecodeBounds=true to check dimensions
		  final BitmapFactory.Options options = new BitmapFactory.Options();
		  options.inJustDecodeBounds = true;
		  try {
			InputStream in = getContentResolver().openInputStream(imageUri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();

			// Calculate inSampleSize
			options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

			// Decode bitmap with inSampleSize set
			options.inJustDecodeBounds = false;
			in = getContentResolver().openInputStream(imageUri);
			bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
		  }
		  catch (IOException e) 
		  {
			e.printStackTrace();
		  }
		  return bitmap;
		}

	/**
	 * Returns 1 when the image already fits, otherwise a ratio taken from the shorter side. For a
	 * 4000x3000 image and a 200x150 target, width is greater than height, so round(3000/150) gives
	 * 20.
	 */
	public int calculateInSampleSize(
	        BitmapFactory.Options options, int reqWidth, int reqHeight) {
		    // Raw height and width of image
		    final int height = options.outHeight;
		    final int width = options.outWidth;
		    int inSampleSize = 1;

		    if (height > reqHeight || width > reqWidth) {
		        if (width > height)
		        	inSampleSize = Math.round((float)height / (float)reqHeight);
		        else 
		        	inSampleSize = Math.round((float)width / (float)reqWidth);
		    }
		    return inSampleSize;
		}
	
	
	
	
	
	
	
	
	
	
	public void reportPlayRecordOnClick(View view)
	{
		try {
			// Plays whatever file now sits at the audio path; if playback throws, a toast is shown
			// instead.
			audioRecorder.playRecording(GetAbsoluteNameAndPath(Audio1Path));
		}
		catch (Exception ee) {
			 Toast.makeText(getApplicationContext(), "Record play failed !!!", Toast.LENGTH_LONG).show();
			 ee.printStackTrace();
		}
	}
	
	public void reportClearRecordOnClick(View view)
	{
			try {
				// Resets the play and clear buttons to their disabled look and the progress bar to
				// zero before the audio file is deleted.
				setAudioButtonsEnabled(false);
				mProgressBar.setProgress(0);
				audioRecorder.stopPlayRecording();
				ClearAudioFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	
	private void StartRecord(){
        try {
			// Stops any playback first, so recording and playback are never active at the same
			// time.
			audioRecorder.stopPlayRecording();
			audioRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	private void StopRecord(){
			try {
				audioRecorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		// Runs even if stopping threw, so the play and clear buttons always show as enabled after
		// a press ends.
		setAudioButtonsEnabled(true);
	}
	
	
	
	
	
	
	

	private String getLastImagePath()
	{
		String[] proj = {
			        MediaStore.Images.Media._ID,
			        MediaStore.Images.Media.DATA
			};
   		// Sorting by _ID descending puts the most recently added image first; an empty result
   		// gives "".
   		Cursor cur = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, null, null, MediaStore.Images.Media._ID + " DESC");
   		if (cur.moveToFirst()) {
   		    String path;
   		    int colidx;
   		    colidx = cur.getColumnIndex(MediaStore.Images.Media.DATA);
   		    path = cur.getString(colidx);
   		    cur.close();
   		    return path;
   		}
   		cur.close();
   		return "";
	}

	private long getLastImageId()
	{
		// Returns 0 when there are no rows or the cursor is null; that still counts as a valid
		// value of at least 0 in the capture check.
		Cursor cur = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{ MediaStore.Images.Media._ID }, null, null, MediaStore.Images.Media._ID + " DESC");
		long id = 0;
		if (cur != null) {
			if (cur.moveToFirst()) id = cur.getLong(0);
			cur.close();
		}
		return id;
	}
	
	
	/**
	 * Removes the newest media store image twice: first the file on disk, then its media store
	 * row, matched by the _ID read from column 3 of the projection.
	 */
	private void DeleteLastImageFromGallery(){
		Cursor cursor = null;
		try {
		    String[] proj = { MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID  };
		    cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, null, null, MediaStore.Images.Media._ID + " DESC");
		    if(cursor.moveToFirst()) {
			    int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
			    String imageLocation = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
			    Log.d(TAG, "getLastImageId::id " + imageId);
			    Log.d(TAG, "getLastImageId::path " + imageLocation);
			    File imageFile = new File(imageLocation);
			    imageFile.delete();
			    ContentResolver cr = getContentResolver();
			    String[] args = new String[]{ cursor.getString(3) };
			    cr.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + "=" + args[0], null);
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}
		finally
		{
		    if (cursor != null) {
		        cursor.close();
		    }
		}
	}
	
	
	
	
	
	
	
	
		
	/**
	 * Each handler passes its 1-based slot number, which TakePicute stores in currentImage.
	 */
	public void firstImageOnClick(View view) { TakePicute(1,(ImageView)view); }
	public void secondImageOnClick(View view) { TakePicute(2,(ImageView)view); }
	public void thirdImageOnClick(View view) { TakePicute(3,(ImageView)view); }
	public void fourthImageOnClick(View view) { TakePicute(4,(ImageView)view); }
	
	/**
	 * Resets the whole form: deletes every temp file, resets the images, text, progress bar and
	 * audio buttons, and sets both spinners back to the placeholder.
	 */
	public void reportOnButtonClearClick(View view) {
		ClearTempDirectory();
		setAudioButtonsEnabled(false);
		ImageView firstImageView = (ImageView)findViewById(R.id.firstImage);
        firstImageView.setImageResource(R.drawable.report_take_image_default);
        ImageView secondImageView = (ImageView)findViewById(R.id.secondImage);
        secondImageView.setImageResource(R.drawable.report_take_image_default);
        ImageView thirdImageView = (ImageView)findViewById(R.id.thirdImage);
        thirdImageView.setImageResource(R.drawable.report_take_image_default);
        ImageView fourthImageView = (ImageView)findViewById(R.id.fourthImage);
        fourthImageView.setImageResource(R.drawable.report_take_image_default);
        EditText editText = (EditText)findViewById(R.id.reportInputText);
        editText.setText("");
        ProgressBar pb = (ProgressBar) findViewById(R.id.report_audio_progress_bar);
		pb.setProgress(0);
		try {
			// The spinners are filled only when company data is present; any exception from
			// resetting them is caught and ignored.
			Spinner spinner = (Spinner) findViewById(R.id.report_select_priority_spinner);
			spinner.setSelection(0);
			spinner = (Spinner) findViewById(R.id.report_select_type_spinner);
			spinner.setSelection(0);
		}catch(Exception e) {
			
		}
	}
	
	public void reportOnButtonReportClick(View view) {
		String errormsg = getString(R.string.report_not_empty);
		if(IsNecesseryDataEntered()) {
			Intent resIntent = new Intent();
			// An empty file name makes GetAbsoluteNameAndPath return the temp folder itself, so
			// the caller receives the folder that holds every report file.
			resIntent.putExtra("PathToFiles", GetAbsoluteNameAndPath(""));
			EditText editText = (EditText)findViewById(R.id.reportInputText);
			resIntent.putExtra("EnteredText", editText.getText().toString());
			int typeId, priorityId;
			String smsNumber;
			if(companyDataEntry!=null) {
				// Subtracting 1 undoes the "Choose" placeholder. The position is first used as a
				// list index to read the sms number, and only then replaced by that entry's id, so
				// these steps must stay in this order.
				typeId = ((Spinner)findViewById(R.id.report_select_type_spinner)).getSelectedItemPosition()-1;
				smsNumber = companyDataEntry.incident_types.get(typeId).sms;
				typeId = companyDataEntry.incident_types.get(typeId).id;
				priorityId = ((Spinner)findViewById(R.id.report_select_priority_spinner)).getSelectedItemPosition()-1;
				priorityId = companyDataEntry.incident_priorities.get(priorityId).id;
				resIntent.putExtra("typeId", typeId);
				resIntent.putExtra("priorityId", priorityId);
				resIntent.putExtra("smsNumber", smsNumber);
			}
			else
			{
				// Without company data, -1 and an empty sms number are sent, so the caller always
				// finds these three extras.
				resIntent.putExtra("typeId", -1);
				resIntent.putExtra("priorityId", -1);
				resIntent.putExtra("smsNumber", "");
				
			}
			setResult(RESULT_OK, resIntent);
			finish();
			return;
		}
		else {
			// Switches to the type and priority message only when company data exists and one of
			// the spinners is still on the placeholder; otherwise the generic message stays.
			if(companyDataEntry!=null)
				if(((Spinner)findViewById(R.id.report_select_type_spinner)).getSelectedItemPosition()<1 ||
						((Spinner)findViewById(R.id.report_select_priority_spinner)).getSelectedItemPosition()<1 )
					errormsg =	getString(R.string.report_enter_priority_and_type);
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("")
		.setMessage(errormsg)
		.setCancelable(false)
		.setPositiveButton("OK",
		new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			
			}
			});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
		return;
	}
	
	
	private  void TakePicute(int image, ImageView imageView)
	{
		// Stored before the dialog opens, because the picked image arrives later in
		// onActivityResult, which has no other way to know the slot.
		currentImage = image;
		String[] options = {getString(R.string.Choose_Camera),getString(R.string.Choose_Galery)};
		int pos = 0; // default is option Camera;
		AlertDialog ad = new AlertDialog.Builder(ReportActivity.this).setCancelable(false)
				.setTitle(R.string.Please_select).setSingleChoiceItems(options, pos,null)
				.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) { }
				}).setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Reads the radio choice from the dialog's list: 0 is camera, 1 is
						// gallery, and the default is 0.
						int selectedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
						if(selectedPosition == 0)
						{
							// Taken just before launch, so onActivityResult can tell whether the
							// camera added a new gallery entry.
							lastImageIdBeforeCapture = getLastImageId();
							Intent intent = new Intent(  MediaStore.ACTION_IMAGE_CAPTURE );
							startActivityForResult ( intent, CameraIntent ) ;

						}
						if(selectedPosition == 1)
						{
							Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);  
	                        intent.setType("image/*");  
	                        startActivityForResult(intent, GalleryIntent); 
						}
					}
				}).create(); ad.show();
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.report, menu);
		return true;
	}
	
	
	
	
	
	/**
	 * Deletes only .mp3 files from the temp folder and leaves the images. A missing folder makes
	 * listFiles return null; the resulting exception is caught.
	 */
	private void ClearAudioFile() {
		try {
			String directory =   getString( R.string.app_name ) + TempPath;
			File f = new File (GetDirectory() + File.separator + directory);
			File[] files = f.listFiles ();
			for (int i = 0; i < files.length; i++){
			    try {
			    	if(files[i].getName().endsWith(".mp3"))
				    	files[i].delete ();
			    } catch (Exception e) 
			    { }
			}
		}catch (Exception e) {
			
		}
	}
	
	/**
	 * Deletes every file in the temp folder, whatever its session prefix; each delete is guarded
	 * on its own, so one failure does not stop the loop.
	 */
	private void ClearTempDirectory()
	{
		try {
			
			String directory =   getString( R.string.app_name ) + TempPath;
			File f = new File (GetDirectory() + File.separator + directory);
			File[] files = f.listFiles ();
			for (int i = 0; i < files.length; i++){
			    try {
			    	files[i].delete ();
			    } catch (Exception e) 
			    { }
			}
		}catch (Exception e) {
			
		}
		
	}
	
	private void DeleteFileFromTmpDirectory(String file)
	{
		String directory =   getString( R.string.app_name )+ TempPath;
		File saveFileToDirectory = new File(GetDirectory() + File.separator + directory + File.separator + file );
		if ( saveFileToDirectory.exists() ) { saveFileToDirectory.delete(); }
	}
	

	/**
	 * Builds the full path for a file in the temp folder, creating the folder if needed. It
	 * deletes any existing file at that path, so callers always get a fresh target. Returns null
	 * when the storage root is null.
	 */
	private String CreateAbsoluteNameAndPath(String filename)
	{
		String directory =   getString( R.string.app_name )+ TempPath;
		File saveFileToDirectory =null;
		if(GetDirectory()==null)
        {
            Toast.makeText( this,"Can't save image to SD card - make sure SD is installed.", Toast.LENGTH_LONG ).show();
            return null;
        }
        File parentFile = new File( GetDirectory() + File.separator + directory );
        Boolean parentExistOrCreated = false;
        if(!parentFile.isDirectory()) {
        	parentExistOrCreated = parentFile.mkdir();
        }
        parentExistOrCreated.toString();
        saveFileToDirectory = new File(parentFile.getAbsoluteFile() + File.separator + filename );
        String absolutePath = saveFileToDirectory.getAbsolutePath();
        if ( saveFileToDirectory.exists() ) { saveFileToDirectory.delete(); }
        return absolutePath;
	}
	

	/**
	 * Unlike CreateAbsoluteNameAndPath, this never deletes the file, so it is used to find
	 * existing files. A null or empty name returns the folder path itself.
	 */
	private String GetAbsoluteNameAndPath(String filename)
	{
		String directory =   getString( R.string.app_name )+ TempPath;
		File saveFileToDirectory =null;
		if(GetDirectory()==null)
        {
            Toast.makeText( this,"Can't save image to SD card - make sure SD is installed.", Toast.LENGTH_LONG ).show();
            return null;
        }
        File parentFile = new File( GetDirectory() + File.separator + directory );
        if(!parentFile.isDirectory()) { parentFile.mkdir(); }
        saveFileToDirectory = parentFile;
        if(filename != null && !filename.equals(""))
        	saveFileToDirectory = new File(parentFile.getAbsoluteFile() + File.separator + filename );
        String absolutePath = saveFileToDirectory.getAbsolutePath();	
        return absolutePath;
	}
	

	/**
	 * Caps the height at 480 while keeping the aspect ratio: 960x1280 becomes 360x480. Then it
	 * lowers JPEG quality in steps of 7 from 100 until the output is at most 30000 bytes, stopping
	 * at quality 9 after 13 steps if the size is never reached.
	 */
	private String saveBitmapToSDWithAbsolutePath(Bitmap bmp, String absolutePath ) throws IOException
	{
		// A null bitmap writes nothing and returns an empty path.
		if(bmp == null) return "";
		int height = bmp.getHeight();
		int width = bmp.getWidth();
		if(height>480) {
			width = width*480/height;
			bmp = Bitmap.createScaledBitmap(bmp, width, 480, false);
		}
		
		int quality = 100;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
		while (quality>10 && out.size()>30000) { 
		   quality -= 7;
		   out = new ByteArrayOutputStream();
		   bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		
		File saveFileToDirectory =null;
		if(GetDirectory()==null)
        {
            Toast.makeText( this,"Can't save image to SD card - make sure SD is installed.", Toast.LENGTH_LONG ).show();
            return null;
        }
        saveFileToDirectory = new File(absolutePath );
        // The old file is deleted before the new one is created, so a smaller new image never
        // leaves stale bytes at the end of the file.
        if ( saveFileToDirectory.exists() ) { saveFileToDirectory.delete(); }
        saveFileToDirectory.createNewFile();
        FileOutputStream fos = null;
        fos = new FileOutputStream(saveFileToDirectory);
        fos.write(out.toByteArray()); 
        fos.flush(); fos.close(); 
        absolutePath = saveFileToDirectory.getAbsolutePath();
        return absolutePath;
	}

	
	private static File GetDirectory(){
		return  Environment.getExternalStorageDirectory();
	}
	
	/**
	 * Only swaps the button backgrounds, showing whether a recording exists; the buttons stay
	 * clickable in both states.
	 */
	private void setAudioButtonsEnabled(Boolean enabled)
	{
		if(enabled)
		{
		    ((ImageButton) findViewById(R.id.reportPlayRecord)).setBackgroundResource(R.drawable.report_play_sound_enabled_btn);
			((ImageButton) findViewById(R.id.reportClearRecord)).setBackgroundResource(R.drawable.report_delete_red);
		}
		else
		{
			((ImageButton) findViewById(R.id.reportPlayRecord)).setBackgroundResource(R.drawable.report_play_sound_disabled_btn);
			((ImageButton) findViewById(R.id.reportClearRecord)).setBackgroundResource(R.drawable.report_delete_grey_btn);
		}
		
	}

	/**
	 * True if any image file, the audio file or the text is present. When company data exists,
	 * both spinners must also be off the placeholder: text with type still at 0 gives false.
	 */
	private Boolean IsNecesseryDataEntered()
	{
		Boolean isOk= false;
		isOk |= !IsFileNullOrEmpty(GetAbsoluteNameAndPath(Image1Path));
		isOk |= !IsFileNullOrEmpty(GetAbsoluteNameAndPath(Image2Path));
		isOk |= !IsFileNullOrEmpty(GetAbsoluteNameAndPath(Image3Path));
		isOk |= !IsFileNullOrEmpty(GetAbsoluteNameAndPath(Image4Path));
		isOk |= !IsFileNullOrEmpty(GetAbsoluteNameAndPath(Audio1Path));
		EditText editText = (EditText)findViewById(R.id.reportInputText);
		isOk |= (editText.getText().length()>0);
		if(companyDataEntry!=null) {
			isOk &= (((Spinner)findViewById(R.id.report_select_type_spinner)).getSelectedItemPosition()>0);
			isOk &= (((Spinner)findViewById(R.id.report_select_priority_spinner)).getSelectedItemPosition()>0);
			}
		return isOk;
	}

	/**
	 * Counts a missing file and a zero-length file the same way, so an empty audio file does not
	 * count as entered data.
	 */
	private boolean IsFileNullOrEmpty(String path){
		File file = new File(path);
		  if(!file.exists() || file.length() < 1) return true;
		return false;
	}

	
}
