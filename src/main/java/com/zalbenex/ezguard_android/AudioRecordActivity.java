/*
 * Screen for press-and-hold voice recording into an mp3 file on external storage, with playback
 * and a way to return the file path. onCreate reads the target subdirectory, file-name prefix and
 * two labels from the intent, sizes the done and play buttons, and builds an AudioRecorder tied to
 * the progress bar and timer text. Touching the record button starts recording and releasing it
 * stops. onPlay plays the file back, and onDone returns the path under the AudioResultPath extra.
 * onPause stops both recording and playback.
 */
package com.zalbenex.ezguard_android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class AudioRecordActivity extends Activity{

	public static final String AudioResultPath = "AudioResultPath";
	private String dirpath="";
	private String templatename="";
	private String audio_record_fname="_audio_recorder.mp3";
	/**
	 * Recording limit in milliseconds (20 s). AudioRecorder uses it as the progress bar maximum
	 * and compares elapsed wall-clock milliseconds against it.
	 */
	private int MaxDurationOfRecord=20000;
	private AudioRecorder audioRecorder=null;
	private ProgressBar mProgressBar=null;
	
	private String Audio1Path;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audio_record);

		dirpath					=getIntent().getStringExtra("TempDirectoryPath");
		templatename			=getIntent().getStringExtra("TempFileName");

		TextView tvTitle=(TextView)findViewById(R.id.audio_record_func_text);
		tvTitle.setText(getIntent().getStringExtra("InputInsertTextFuncName"));
		
		TextView tvFuncText=(TextView)findViewById(R.id.audio_record_row_header_text);
		tvFuncText.setText(getIntent().getStringExtra("InputInsertTextTitle"));
		
		SetButtonPositions();
		CreateAudioRecorder();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops an active recording and any playback when the screen loses focus; failures are
		// ignored so that pausing cannot crash the activity.
		if (audioRecorder!=null){
			try{
				audioRecorder.stop();
				audioRecorder.stopPlayRecording();
			}catch(Exception ex){};
		}
	}
		
	private void SetButtonPositions() {
		View v=findViewById(R.id.audio_record_done);
		SetViewSizeToHalfOfScreen(v);

		v=findViewById(R.id.audio_record_play);		
		SetViewSizeToHalfOfScreen(v);
	}
	
	private void SetViewSizeToHalfOfScreen(View v){
		RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)v.getLayoutParams();
		WindowManager wm=(WindowManager)getSystemService(WINDOW_SERVICE);
		Display disp=wm.getDefaultDisplay();
		
		Point size=getDisplaySize(disp);
		// Subtracts 40 px for margins before halving; for example, a 720 px wide display gives
		// each button (720-40)/2 = 340 px.
		int w=(size.x-40);
		params.width=w/2;
		v.setLayoutParams(params);
	}
	
	@SuppressLint("NewApi")
	private static Point getDisplaySize(final Display display) {
	     final Point point = new Point();
	     try {
	            display.getSize(point);
	        } catch (NoSuchMethodError e) {
	        	point.x = display.getWidth();
	        	point.y = display.getHeight();
	        }
	     return point;
	}
	
	private void CreateAudioRecorder() {

		mProgressBar=(ProgressBar) findViewById(R.id.audio_record_progressbar);
		mProgressBar.setProgress(0);
		
		Audio1Path=audio_record_fname;
		// The recorder writes to the same path that onDone and onPlay later build from dirpath and
		// audio_record_fname, so all three refer to one file.
		audioRecorder=new AudioRecorder(this,GetAbsoluteNameAndPath(dirpath, Audio1Path),MaxDurationOfRecord,mProgressBar);
		
		TextView ttw=(TextView)AudioRecordActivity.this.findViewById(R.id.audio_record_timer_text);
		// Setting the text view also loads the duration of any existing file into the timer and
		// progress bar.
		audioRecorder.SetDurationTextView(ttw);
		
		Button bb=(Button)this.findViewById(R.id.audio_record_record_button);
		bb.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
					
				// Gives push-to-talk behaviour: press starts and release or cancel stops.
				// Returning true consumes ACTION_DOWN, which Android requires before it delivers
				// the matching ACTION_UP.
				if (event.getAction()==MotionEvent.ACTION_DOWN){
	    			StartRecord();
	    		}else	if (event.getAction()==MotionEvent.ACTION_UP){
	    			StopRecord();
	    		} else if (event.getAction()==MotionEvent.ACTION_CANCEL){
	    			StopRecord();
	    		}
					
				return true;
			}						
		});	
	}


	private void StartRecord(){
		try {
			// Playback is stopped first so the recorder and the player never use the file at the
			// same time.
			audioRecorder.stopPlayRecording();
			audioRecorder.start();
			
		} catch (Exception e) {e.printStackTrace();}
	}
	
	private void StopRecord(){
		
		try{
			audioRecorder.stop();
		}catch(Exception ec){ec.printStackTrace();}
					
	}
	
	public void onDone(View v){
		Intent returnIntent = new Intent();
		// Returns the computed path whether or not a recording was made; the caller receives it
		// with RESULT_OK.
		returnIntent.putExtra(AudioResultPath, GetAbsoluteNameAndPath(dirpath,audio_record_fname));
		setResult(RESULT_OK,returnIntent);
		finish();
	}
	
    public void onPlay(View v){
    	try{
    		
    		// playRecording does nothing if the file does not exist; only an IOException while
    		// preparing reaches the toast below.
    		audioRecorder.playRecording(GetAbsoluteNameAndPath(dirpath,audio_record_fname));
    		
		}catch (Exception e){
			Toast.makeText(getApplicationContext(), "Record play failed !!!", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}
    
	private String CreateAbsoluteNameAndPath(String subpath_,String fname)
	{
		String subpath=getString(R.string.app_name)+subpath_;
		String absName = null;
		
		if (GetDirectory() == null) {
            Toast.makeText(this,"Can't save image to SD card - make sure SD is installed.",Toast.LENGTH_LONG).show();
        } else {
            File mediaDirectory = new File(GetDirectory() + File.separator + subpath);
            Boolean isDirectoryCreated=false;

            if (!mediaDirectory.isDirectory()){
            	isDirectoryCreated = mediaDirectory.mkdir();
            }
            
        	isDirectoryCreated.toString();
            File mediaFile=new File(mediaDirectory.getAbsoluteFile()+File.separator+templatename+fname);
            absName = mediaFile.getAbsolutePath();
            
            if (mediaFile.exists()){
            	mediaFile.delete();
            }
        }
		
		return absName;
	}
	
	private static File GetDirectory() {
		return Environment.getExternalStorageDirectory();
	}
	
	/**
	 * Builds <external storage>/<app_name><subpath_>/<templatename><fname> and creates only the
	 * last directory level if it is missing. For example, dirpath "/tmp" and templatename "A" give
	 * .../<app_name>/tmp/A_audio_recorder.mp3. If subpath_ is empty, the directory path itself is
	 * returned. If no external storage is available, a toast is shown and null is returned.
	 */
	private String GetAbsoluteNameAndPath(String subpath_,String fname)
	{
		String subpath=getString(R.string.app_name)+subpath_;
		String absName = null;
		
		if (GetDirectory() == null) {
            Toast.makeText(this,"Can't save image to SD card - make sure SD is installed.",Toast.LENGTH_LONG).show();
        } else {
            File mediaDirectory = new File(GetDirectory() + File.separator + subpath);
            if (!mediaDirectory.isDirectory()){
            	mediaDirectory.mkdir();
            }

            File mediaFile=(subpath_!=null && !subpath_.equals(""))? new File(mediaDirectory.getAbsoluteFile()+File.separator+templatename+fname) : mediaDirectory;
            
            absName = mediaFile.getAbsolutePath();
        }
		
		return absName;
	}
	
}
