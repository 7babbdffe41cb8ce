/*
 * Screen built around a single recorded clip. It builds a file path under external storage from
 * intent extras, launches VideoRecorderActivity to record into that path, plays the file in a
 * VideoView when the file exists, and hands the path back on Done. onCreate starts a recording at
 * once if no file exists yet. onResume and the recorder's result both call onPlay, so the newest
 * file is loaded after each return. The settings JSON extra is passed on to the recorder
 * unchanged.
 */
package com.zalbenex.ezguard_android;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.zalbenex.ezguard_android.data_structions.VideoSettings;

import java.io.File;

@TargetApi(8) 
public class VideoRecordActivity extends Activity {

	/**
	 * Request code that onActivityResult checks to recognise the recorder's return.
	 */
	private static final int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 2;
	private String dirpath="";
	private String templatename="";
	/**
	 * Suffix of the clip's file name; templatename is placed in front of it.
	 */
	private String video_record_fname="_video_recorder.mp4";
	private String Audio1Path;
	private VideoSettings videoSettings=new VideoSettings();
	private String videoSettingString="";
	/**
	 * Makes sure a MediaController is attached only on the first successful onPlay.
	 */
	private boolean firstTime=true;
	/**
	 * Extra keys shared with callers and with VideoRecorderActivity, which reads
	 * VideoSettingsData.
	 */
	public static final String VideoResultPath="VideoResultPath";
	public static final String VideoSettingsData="VideoSettingsData";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_record);
		// dirpath and templatename both feed GetAbsoluteNameAndPath, so they are read before any
		// path is built.
		dirpath = getIntent().getStringExtra("TempDirectoryPath");
		templatename = getIntent().getStringExtra("TempFileName");
		TextView textView =(TextView) findViewById(R.id.video_record_row_header_text);
		textView.setText(getIntent().getStringExtra("InputInsertTextTitle"));
		String viString=getIntent().getStringExtra(VideoSettingsData);
		videoSettingString=viString;
		firstTime=true;
		SetButtonPositions();
		// The same path is later returned by onDone and recorded into by onStartRecord.
		File file=new File(GetAbsoluteNameAndPath(dirpath, video_record_fname));
		if (!file.exists())// nothing recorded yet - start recording right away
			{
			onStartRecord(null);
			}
		
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		onPlay(null);
	}
    /**
     * Returns RESULT_OK with the clip path whether or not a file was actually recorded.
     */
    public void onDone(View v)
    {
    		Intent intent=new Intent();
			String AbsolutePath=GetAbsoluteNameAndPath(dirpath, video_record_fname);
			intent.putExtra(VideoResultPath, AbsolutePath);
        	setResult(RESULT_OK,intent);
		finish();
    }
	 /**
	  * Loads the clip only when the VideoView is visible and the file exists, then seeks to 20 ms.
	  */
	 public void onPlay(View v)
	 {
			View view=findViewById(R.id.video_record_play_control);
			if (view.getVisibility()==View.VISIBLE)
			{
    		String path=GetAbsoluteNameAndPath(dirpath, video_record_fname);
    		File file=new File(path);
    		if (file.exists())
    		{
    			VideoView videoview=(VideoView)findViewById(R.id.video_record_play_control);
		   	    videoview.setVideoPath(path);
		   	    videoview.seekTo(20);
		   	    if (firstTime)
		   	    {
		   	    firstTime=false;
    			MediaController mediaController = new MediaController(this);
    			videoview.setMediaController(mediaController);
		   	    }
    		}

	    	}
	 }
    @Override
	 protected void onActivityResult(int requestCode, int resultCode,
				Intent data) 
	    {
    	// Any result code, including a cancel, reloads the player, because the recorder may have
    	// written part of a file.
    	if (requestCode==CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE)
    		{
    		onPlay(null);
    		}
	    }
	 private void SetButtonPositions()
		{
			View view=findViewById(R.id.video_record_done);
			SetViewSizeToHalfOfScreen(view);
			view=findViewById(R.id.video_record_play);
			SetViewSizeToHalfOfScreen(view);
		
		}
		    /**
		     * Sets the view to half of the screen width minus 40 px. Example: a 1080 px screen
		     * gives (1080-40)/2 = 520.
		     */
		    private void SetViewSizeToHalfOfScreen(View view)
			{
				RelativeLayout.LayoutParams layout =   (RelativeLayout.LayoutParams)view.getLayoutParams();
				WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				Display display = wm.getDefaultDisplay();
				Point size = getDisplaySize(display);
				int width = size.x-40;
				layout.width=width/2;
				view.setLayoutParams(layout);
			}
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
		/**
		 * Builds the same path as GetAbsoluteNameAndPath but always appends the file name and
		 * deletes any existing file there. It returns null with a toast when there is no external
		 * storage directory.
		 */
		private  String CreateAbsoluteNameAndPath(String dirpath1,String FIlename)
		{
			String directory=getString(R.string.app_name) +dirpath1;
			String filename=null;
			if  (GetDirectory()==null)
			{
				Toast.makeText(this, "Can't save image to SD card - make sure SD is installed.", Toast.LENGTH_LONG).show();
				return(filename);
			}
			File dir = new File(GetDirectory()+ File.separator + directory);
			Boolean fstatus = false;
			if (!dir.isDirectory()) 
			{
				fstatus = dir.mkdir();
	             fstatus.toString();
				} 

			File file= null;
			file = new File(dir.getAbsoluteFile()+File.separator+templatename+FIlename);
			  filename=file.getAbsolutePath();
			  if (file.exists())
			  {
				  file.delete();
				  }
		return(filename);
		}
		private static File GetDirectory()
			{
			
			return (Environment.getExternalStorageDirectory());
			}
			/**
			 * Joins the app name and dirpath1 without a separator and places the result under the
			 * external storage root, creating that one directory level if needed. The returned
			 * path is that directory plus templatename+FIlename. Example: dirpath1 "/x" and
			 * templatename "t" give <root>/<app_name>/x/t_video_recorder.mp4. An empty or null
			 * dirpath1 returns the directory itself.
			 */
			private String GetAbsoluteNameAndPath(String dirpath1,String FIlename)
			{
				String directory=getString(R.string.app_name) +dirpath1;
				String filename=null;
				if  (GetDirectory()==null)
				{
					Toast.makeText(this, "Can't save image to SD card - make sure SD is installed.", Toast.LENGTH_LONG).show();
					return(filename);
				}
				File dir = new File(GetDirectory()+ File.separator + directory);
				
				if (!dir.isDirectory()) 
				{
					dir.mkdir();
					} 

				File file= null;
				if (dirpath1==null||dirpath1.equals("")){
					file=dir;
				}
				else 
					file = new File(dir.getAbsoluteFile()+File.separator+templatename+FIlename);
				  filename=file.getAbsolutePath();
			return(filename);
			}
		@SuppressLint("InlinedApi")
		public void onStartRecord(View v)
		{
			Intent intent;
			intent = new Intent(this, VideoRecorderActivity.class);
		
			// The recorder writes straight to this path, and onPlay and onDone later read the same
			// path.
			String path=GetAbsoluteNameAndPath(dirpath, video_record_fname);
			intent.putExtra(VideoRecorderActivity.Path, path);
			intent.putExtra(VideoSettingsData,videoSettingString );
			startActivityForResult(intent,CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);
		}
}
