/*
 * Full-screen recorder with a SurfaceView preview, one toggle button that starts and stops a
 * MediaRecorder fed by the legacy Camera, and a once-a-second "elapsed/allowed" seconds counter.
 * Settings arrive as JSON in an intent extra and are adopted only when they pass a sanity check.
 * surfaceChanged opens the camera and preview. A record press reconfigures the preview for the
 * chosen CamcorderProfile, then prepares and starts the recorder. Stopping by button, by hitting
 * the duration or size limit, or by the surface going away releases the recorder and the camera;
 * onStopRecord then reopens the camera for another take. The flags usecamera, previewRunning and
 * recording track which of these steps have run.
 */
package com.zalbenex.ezguard_android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalbenex.ezguard_android.data_structions.VideoSettings;

import java.io.IOException;

@SuppressLint("NewApi")
public class VideoRecorderActivity extends Activity implements
		SurfaceHolder.Callback {
	/**
	 * Degrees used both for the preview display orientation and as the orientation hint written
	 * into the output file.
	 */
	private int orientation = 90;

	public static final String Path = "FilePath";
	SurfaceView surfaceView;
	boolean recording = false;
	boolean usecamera = false;
	boolean previewRunning = false;
	private MediaRecorder recorder;
	private SurfaceHolder surfaceHolder;
	private CamcorderProfile camcorderProfile;
	private Camera camera;
	private String fileName = "";
	/**
	 * Defaults used unless the intent's JSON passes the check in onCreate.
	 */
	private VideoSettings settings = new VideoSettings();
	// fallback order when the requested quality is not available
	private static final int[] VideoQualities = {
	0,
	 CamcorderProfile.QUALITY_QCIF, CamcorderProfile.QUALITY_QVGA, CamcorderProfile.QUALITY_CIF,
	 CamcorderProfile.QUALITY_480P, CamcorderProfile.QUALITY_720P, CamcorderProfile.QUALITY_1080P,
	 CamcorderProfile.QUALITY_HIGH, };
	 /**
	  * Stays 0 until a recording starts; UpdateText shows 0 while it is 0.
	  */
	 private long start_time=0;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on while this activity is visible, so the display does not sleep during
		// a take.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_video_recorder);
		textView = (TextView) findViewById(R.id.video_record_recording_text_progress);
		fileName = getIntent().getStringExtra(Path);
		String t=getIntent().getStringExtra(VideoRecordActivity.VideoSettingsData);
		try {
			Gson gson=new Gson();
			VideoSettings tmp=gson.fromJson(t, VideoSettings.class);
			// Example: max_size 5000 or max_length 3 keeps the defaults. A missing or malformed
			// extra ends in the catch, which also keeps the defaults.
			if (tmp.max_size>10000&&tmp.max_length>=5)// otherwise keep the default settings
				{
				settings =tmp;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		textView.setText("0/" + settings.max_length );
		SetButtonPositions();
		initComs();
		View v = findViewById(R.id.video_record_recording_indicator_red);
		v.setBackgroundResource(R.drawable.green_circle);
		Animation anim = AnimationUtils.loadAnimation(this,R.anim.button_blink);
		v.startAnimation(anim);
		startTimerUpdate();
		UpdateText();

	}
	/**
	 * The runnable reposts itself every 1000 ms on the main thread's handler, so the counter keeps
	 * refreshing for as long as the handler runs.
	 */
	private void startTimerUpdate()
	{
			  final Handler handler = new Handler();  
	          Runnable runnable = new Runnable(){  
	              public void run() {  
	                  UpdateText();
	            	   handler.postDelayed(this, 1000);  
	              }  
	        };
	        handler.postDelayed(runnable, 1000);
	
	}
	/**
	 * Shows whole seconds since start_time, capped at max_length. Example: a start 12.7 s ago with
	 * max_length 10 shows "10/10". The text changes only while recording, so after a stop the last
	 * value stays.
	 */
	private void UpdateText()
	{
		 runOnUiThread(new Runnable() {
			public void run() {
				long time=(int)((System.currentTimeMillis() - start_time) / 1000);
				if (time>settings.max_length)
					time=settings.max_length;
				if (start_time==0)
					time=0;
				if (recording)
				textView.setText(time+"/" + settings.max_length );
				
			}
		});
			
	}

	private void initComs() {
		surfaceView = (SurfaceView) findViewById(R.id.video_record_preview_control);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		// Before API 11, push buffers are required for a camera preview surface; newer platforms
		// ignore this setting.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	public void onStartRecord(View v) {
		Button button_record = (Button) findViewById(R.id.video_record_play);
		// The button's label holds the toggle state: "Record" starts a take, and any other label
		// stops it.
		if (button_record.getText().equals(getString(R.string.Record))) {
			button_record.setText(R.string.Stop_Record);
			OpenCamera(surfaceHolder);
			StartRecord(surfaceHolder);
		} else {
			onStopRecord(v);
		}

	}

	private void SetButtonPositions() {
		View view = findViewById(R.id.video_record_done);
		SetViewSizeToHalfOfScreen(view);
		view = findViewById(R.id.video_record_play);
		SetViewSizeToHalfOfScreen(view);

	}

	private void SetViewSizeToHalfOfScreen(View view) {
		RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) view
				.getLayoutParams();

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = getDisplaySize(display);
		int width = size.x - 40;
		layout.width = width / 2;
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

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		this.surfaceHolder = holder;
		System.out.println("onsurfacecreated");

	}

	TextView textView;

	/**
	 * Opens the default camera only when it is not already held, starts the preview on holder, and
	 * prefers continuous-video focus. If setPreviewDisplay throws, usecamera stays true but
	 * previewRunning stays false.
	 */
	private void OpenCamera(SurfaceHolder holder) {
		if (!usecamera) {
			usecamera = true;
			camera = Camera.open();
			camera.setDisplayOrientation((orientation));
			try {
				camera.setPreviewDisplay(holder);
				camera.startPreview();
				previewRunning = true;
				Camera.Parameters p = camera.getParameters();
				SetFocusMode(p);
				camera.setParameters(p);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		View view = findViewById(R.id.video_record_recording_indicator_red);
		view.setBackgroundResource(R.drawable.green_circle);
	}

	/**
	 * Releases the recorder and camera before finishing. No result is set here;
	 * VideoRecordActivity reloads the file on any result.
	 */
	public void onDone(View view) {
		StopRecord();
		finish();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		System.out.println("onsurface changed");
		this.surfaceHolder = holder;
		OpenCamera(surfaceHolder);
	}

	/**
	 * Needs an open camera and no recording in progress. It stops the preview, resizes it to the
	 * profile's frame size and rate, restarts it, and then hands the camera to a new recorder.
	 */
	private void StartRecord(SurfaceHolder holder) {
		if (!recording && usecamera) {
			if (previewRunning) {
				camera.stopPreview();
			}
			try {
				Camera.Parameters p = camera.getParameters();
				SetCamCoderProfile();
				p.setPreviewSize(camcorderProfile.videoFrameWidth,
						camcorderProfile.videoFrameHeight);
				p.setPreviewFrameRate(camcorderProfile.videoFrameRate);
				camera.setParameters(p);
				camera.setPreviewDisplay(holder);
				camera.startPreview();
				previewRunning = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
			prepareRecorder();

			// A failed prepare has already finished the activity, and an unprepared recorder
			// cannot start.
			if (!recording && !isFinishing()) {
				recording = true;
				start_time=System.currentTimeMillis();
				recorder.start();
			}
			View view = findViewById(R.id.video_record_recording_indicator_red);
			view.setBackgroundResource(R.drawable.red_circle);

		}
	}

	private void SetFocusMode(Camera.Parameters p) 
	{
		// FOCUS_MODE_AUTO is the fallback when continuous-video focus is not listed.
		if (p.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) 
		{
			p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
		} 
		else {
			p.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		}
		
	}

	/**
	 * The call order matters. The camera is unlocked before setCamera so the recorder can use it.
	 * Sources are set before setProfile, which sets the format and encoders, and the output file
	 * and limits are set before prepare. A prepare failure finishes the activity.
	 */
	@SuppressLint("NewApi") private void prepareRecorder() {
		recorder = new MediaRecorder();
		recorder.setPreviewDisplay(surfaceHolder.getSurface());
		if (usecamera) {
			camera.unlock();
			recorder.setCamera(camera);
		}
		
		recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
		recorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);
		
		recorder.setProfile(camcorderProfile);
		Log.e("prepareRecorder", "camcorderProfile.videoCodec="
				+ camcorderProfile.videoCodec);
		recorder.setOutputFile(fileName);
		// max_length is in seconds and the recorder takes milliseconds, so 30 becomes 30000.
		// max_size is passed on in bytes.
		recorder.setMaxDuration(settings.max_length * 1000);
		recorder.setMaxFileSize(settings.max_size);
		Log.e("orientation", "orientation =" + orientation);
		recorder.setOrientationHint(orientation);
		// Reaching either limit goes through the same path as pressing stop.
		recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {

			@Override
			public void onInfo(MediaRecorder mr, int what, int extra) {
				if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
					onStopRecord(null);
				}
				if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
					onStopRecord(null);
				}

			}
			
		});
		
		try {
			recorder.prepare();
			
		} catch (IllegalStateException e) {
			e.printStackTrace();
			finish();
		} catch (IOException e) {
			e.printStackTrace();
			finish();
		}
		
	}
	/**
	 * Uses the requested quality when the device has it. Otherwise it finds that quality in
	 * VideoQualities and walks toward the end of the list to the first available entry. A quality
	 * missing from the list gets QUALITY_HIGH, and a walk with no match gets QUALITY_LOW. The
	 * finally block applies ValidateVideoCodec after every return.
	 */
	@SuppressLint("NewApi") private void SetCamCoderProfile() {
		try 
		{
			if (CamcorderProfile.hasProfile(settings.quality)) 
			{
				camcorderProfile = CamcorderProfile.get(settings.quality);
				return;
			}
			int position = -1;
			for (int i = 0; i < VideoQualities.length; i++) 
			{
				if (settings.quality == VideoQualities[i]) 
				{
					position = i;
					break;
				}
			}
			if (position == -1)
			{
				camcorderProfile = CamcorderProfile
						.get(CamcorderProfile.QUALITY_HIGH);
				return;
			} 
			else
			{
				for (int i = position; i < VideoQualities.length; i++) 
				{
					if (CamcorderProfile.hasProfile(VideoQualities[i])) 
					{
						camcorderProfile = CamcorderProfile
								.get(VideoQualities[i]);
						return;
					}
				}
				{
					camcorderProfile = CamcorderProfile
							.get(CamcorderProfile.QUALITY_LOW);
					return;
				}
			}
		} 
		finally
		{
			ValidateVideoCodec();
		}
	}

	/**
	 * Forces H.264 video and AAC audio on the chosen profile, whatever the profile's defaults are.
	 * Any exception is swallowed.
	 */
	private void ValidateVideoCodec() {
		try {
			if (camcorderProfile.videoCodec != MediaRecorder.VideoEncoder.H264)
				camcorderProfile.videoCodec = MediaRecorder.VideoEncoder.H264;
			if (camcorderProfile.audioCodec != MediaRecorder.AudioEncoder.AAC)
				camcorderProfile.audioCodec = MediaRecorder.AudioEncoder.AAC;
		} catch (Exception ex) {
		}
	}

	private void ValidateAudioCodec() {
		
		try {
			if (camcorderProfile.audioCodec != MediaRecorder.AudioEncoder.AMR_WB)
				camcorderProfile.videoCodec = MediaRecorder.VideoEncoder.H264;
		} catch (Exception ex) {
		}
	}

	/**
	 * The preview surface is gone, so the recorder and camera are released.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		StopRecord();

	}

	/**
	 * Also called with a null view from the info listener. It resets the label, releases
	 * everything, and reopens the camera so the preview returns for the next take.
	 */
	public void onStopRecord(View view) {
		Button button_record = (Button) findViewById(R.id.video_record_play);
		button_record.setText(R.string.Record);
		StopRecord();
		OpenCamera(surfaceHolder);

	}

	/**
	 * The recorder is stopped only if it was started, and it is released before the camera it was
	 * given.
	 */
	private void StopRecord() {
		if (recording) {
			recorder.stop();
			recording = false;

		}
		if (recorder != null) {

			recorder.release();
			
		}
	
		if (usecamera) {
			previewRunning = false;
		
			camera.release();
			usecamera = false;
		}

	}

}
