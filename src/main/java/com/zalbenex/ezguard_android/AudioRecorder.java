/*
 * Wraps an mp3 microphone recorder and a MediaPlayer to record to one fixed path and play back any
 * file, while showing elapsed time on a progress bar and an optional text view. start() replaces
 * any running recording and begins a Handler tick that updates the UI every 600 ms through the
 * host activity. The tick stops recording once the limit plus a grace period has passed. stop()
 * tears down both the recorder and the tick. The player is separate state, managed by
 * playRecording and stopPlayRecording.
 */
package com.zalbenex.ezguard_android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.uraroji.garage.android.mp3recvoice.RecMicToMp3;

import java.io.File;
import java.io.IOException;

public class AudioRecorder {
	/**
	 * Sample rate passed to RecMicToMp3 for every new recording.
	 */
	public static final int SampleRate=8000;
	/**
	 * Grace period in milliseconds added to the maximum duration. With a 20000 ms limit, recording
	 * stops only after more than 21000 ms have elapsed.
	 */
	public static final int SafeOffset=1000;
	
	private RecMicToMp3 mRecMicToMp3;
	
	private final Activity hostActivity;
    public final String path;
    private long startTime;
	MediaPlayer mp=null;
	Handler mHandler=null;
	
	int secCounter=0;
	int _maxDuration=0;
	
	TextView _textView=null;	
	ProgressBar _progressBar;
	
	public AudioRecorder( Activity reportActivity,  String fielname,final int maxDuration,final ProgressBar progressBar) {
		hostActivity = reportActivity;
        path = fielname;
        _maxDuration=maxDuration;
        _progressBar=progressBar;
        
        // The progress bar maximum is set to the limit in milliseconds, so progress values are
        // plain elapsed milliseconds.
        _progressBar.setMax(maxDuration);
    }
	
	public void SetDurationTextView(final TextView textView)
	{
		try{
			_textView=textView;
			File f=new File(path);
			if (f.exists()){
				MediaPlayer mr=new MediaPlayer();
				int ms;
				try{
					mr.setDataSource(path);
					mr.prepare();
					ms=mr.getDuration();
				}finally{
					mr.release();
				}
				
				
				int maxProgressBarDuration=_progressBar.getMax();
	    		// Because the maximum equals _maxDuration, this reduces to ms. For example, a
	    		// 12500 ms file sets progress to 12500 and the text to "0:12".
	    		int progressValue=maxProgressBarDuration*ms/_maxDuration;
	    		
				_progressBar.setProgress(progressValue);
				
				int msec=ms/1000;
				int minutes=msec/60;
				int secundes=msec % 60;
				
				String str=String.valueOf(minutes)+":"+String.format("%02d", secundes);
				_textView.setText(str);
			}				
		}catch(Exception ex){
			ex.printStackTrace();
			}
		
	
	}

    public void start() throws IOException {
    	// Releases any previous recorder and tick first, so repeated presses never leave two
    	// recorders writing the same file.
    	stop();
    	mRecMicToMp3=new RecMicToMp3(path,SampleRate);	
        mRecMicToMp3.start();
        startTime=System.currentTimeMillis();
		try {
			if (mHandler!=null){
				mHandler.removeCallbacks(mUpdateTimeTask);
				mHandler=null;
			}
			
			secCounter=0;
			// A Handler with no arguments binds to the calling thread's Looper, so start() must be
			// called from a thread that has one, such as the UI thread. The first tick runs after
			// 10 ms.
			mHandler= new Handler();
			mHandler.removeCallbacks(mUpdateTimeTask);
			mHandler.postDelayed(mUpdateTimeTask, 10);
			
		} catch (Exception ex) {  }
    }

    public void stop() throws IOException {
    		try{
    			if (mRecMicToMp3!=null){
    				mRecMicToMp3.stop();
    				mRecMicToMp3=null;
    			}
    			
    			if (mHandler != null) {
    				mHandler.removeCallbacks(mUpdateTimeTask);
    				secCounter=0;
    				// A zero startTime is read by the tick as zero elapsed time, so a late tick
    				// shows 0:00 instead of time measured from the epoch.
    				startTime=0;
    				mHandler=null;
    			}  
    			
    		}catch(Exception ex){ex.printStackTrace();mRecMicToMp3=null;}
    }
    
    public void playRecording(String fname) throws IOException{
    	stopPlayRecording();
    	
    	File f=new File(fname);
		if (f.exists()){
	    	mp=new MediaPlayer();   
			try{
				mp.setDataSource(fname);
				mp.setVolume(10, 10);
				mp.prepare();
			}catch(IOException ex){
				// Releases the half-set-up player before rethrowing, so a failed prepare leaves mp
				// null for the next call.
				mp.release();
				mp=null;
				throw ex;
			}
			mp.start();
		}
    }
    
    public void stopPlayRecording(){
    	try{
	    	if (mp!=null){
	    		mp.stop();
	    		mp.release();
	    		mp=null;
	    	}
		}catch(Exception ex){mp=null;}
    }
    
	private Runnable mUpdateTimeTask = new Runnable() {
		@Override
		public void run() {
			try {
				long currentDuration = 0;
				currentDuration = System.currentTimeMillis() - startTime;
				if (startTime==0){
					currentDuration=0;
				}
				
				// Elapsed time is measured from the wall clock, not from the recorder; passing the
				// limit plus SafeOffset triggers the automatic stop.
				if (currentDuration>_maxDuration+SafeOffset){	
					stop();
				}
				
				mHandler.removeCallbacks(mUpdateTimeTask);
				// The tick reschedules itself only while under the limit and while a recorder
				// exists, so stop() ends the loop.
				if (currentDuration < _maxDuration+SafeOffset) {
				
					if (mRecMicToMp3 != null) {
						hostActivity.runOnUiThread(new Runnable() {
							@SuppressLint("DefaultLocale")
							@Override
							public void run() {
								long currentDuration = 0;
								currentDuration = System.currentTimeMillis() - startTime;
								if (startTime==0){
									currentDuration=0;
								}

								// The UI update runs on the UI thread through the host activity.
								// For example, 75000 ms gives sec 75, seconds 15 and minutes 1,
								// shown as "1:15".
								_progressBar.setProgress((int) currentDuration);
								
								if (_textView != null) {
									long sec = currentDuration / 1000;
									final long seconds = sec % 60;
									final long minutes = (sec - seconds) / 60;
									String strDuration = String.valueOf(minutes)
											+ ":" + String.format("%02d", seconds);
									_textView.setText(strDuration);
								}
							}

						});

						secCounter++;
						mHandler.postDelayed(mUpdateTimeTask, 600);
					}
				} 
			} 
			catch (Exception ex) {  ex.printStackTrace();  }
		}

	};
}
