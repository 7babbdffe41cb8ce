/*
 * Places a phone call to a panic number taken from the stored site data, then plays a panic audio
 * message over the speakerphone for as long as that call lasts. run() or makePanicCall() registers
 * a PhoneCallListener and starts the call. When the call goes off-hook, the listener calls
 * playPanicSound(), which starts a PlayPanicSoundThread with its own looper. That thread creates
 * the MediaPlayer, and MyOnCompletionListener replays it after each gap. The shared
 * boPlayPanicSound flag is what stops the replays; stopPanicSound(), the 90-second timer and an
 * incoming ring each clear it, and the player thread then releases the MediaPlayer and quits its
 * looper.
 */
package com.zalbenex.ezguard_android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.gson.Gson;
import com.zalbenex.ezguard_android.data_structions.SitesData;

import java.io.File;
import java.io.FileInputStream;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class PanicCall implements AudioManager.OnAudioFocusChangeListener, Runnable {

	/**
	 * Created, started and released only inside tasks posted on the PlayPanicSoundThread looper;
	 * it is set back to null only on the completion path that finds the flag cleared.
	 */
	MediaPlayer mpPanic = null;
	/**
	 * The player thread sets this to true when it starts; stopPanicSound and the timer task clear
	 * it. It is read before the first start, at each completion and again before each replay.
	 */
	boolean boPlayPanicSound = false;
	/**
	 * One-shot guard: makePanicCall clears it before trying, so each instance attempts at most one
	 * call, even when that attempt is skipped or throws.
	 */
	boolean boMakePanicCall = true;
	/**
	 * Becomes true only after the call intent has been sent, so an OFFHOOK caused by some other
	 * call before that point does not start playback.
	 */
	boolean boInitCall = false;
	/**
	 * The speakerphone state from before the panic audio, saved by setSpeakerVolume and put back
	 * by stopPanicSound.
	 */
	boolean boIsPrevSpeakerOn = false;
	int prevMusicStreamVolume = 0;
	PhoneCallListener phoneListener;
	Context context = null;
	/**
	 * In milliseconds: the timer in playPanicSound stops the repeats after 90 seconds.
	 */
	long playMaxTime = 90000; 
	/**
	 * Created by playPanicSound. It is cancelled either by its own task or by stopPanicSound, and
	 * it stays null until the first playback.
	 */
	Timer timer = null;
	/**
	 * Marks that the audio mode and speaker were changed, so stopPanicSound restores them only
	 * once, however often it is called.
	 */
	boolean boSpeakerSet = false;
	
	/**
	 * The panic number from panic_call of the first entry in the stored site results; while it is
	 * null, no call is placed.
	 */
	String strPhone = null;

	/**
	 * Parses the "SiteInfoData" preference as JSON into SitesData. Any failure, such as a missing
	 * preference or an empty results list, is swallowed and leaves strPhone null.
	 */
	public PanicCall(Context context) {

		this.context = context;
		try {
			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(this.context
							.getApplicationContext());

			String siteInfo = pref.getString("SiteInfoData", "");
			Gson gson = new Gson();
			SitesData sitesData = gson.fromJson(siteInfo, SitesData.class);
			strPhone = sitesData.results.get(0).panic_call;
		} catch (Exception ex) {// No strPhone, no call
		}
	}

	

	/**
	 * Runs on the player thread just before the first clip is created: it saves the speaker state,
	 * switches to in-call mode with the speaker on, sets the voice-call stream to its maximum
	 * volume, then requests audio focus.
	 */
	private synchronized void setSpeakerVolume() {
		final AudioManager am = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);

		Log.i("PhoneCallApp", "setSpeakerphoneOn");
		boIsPrevSpeakerOn = am.isSpeakerphoneOn();
		boSpeakerSet = true;
		am.setMode(AudioManager.MODE_IN_CALL);
		am.setSpeakerphoneOn(true);

		Log.i("PhoneCallApp", "setStreamVolume");

		am.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
				am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
		Log.i("PhoneCallApp", "setAudioStreamType");

		// Audio focus requests exist only from API level 8, so older devices skip that step.
		if (Build.VERSION.SDK_INT > 7) {
			SetSpeakerFocus(am);
		}
	}

	@SuppressLint("NewApi")
	private void SetSpeakerFocus(AudioManager am) {
		// Asks for lasting focus on the voice-call stream, with this object as the listener; a
		// refusal is only logged, and playback goes ahead anyway.
		int result = am.requestAudioFocus(this,
				AudioManager.STREAM_VOICE_CALL,
				AudioManager.AUDIOFOCUS_GAIN);
		if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			Log.i("PhoneCallApp",
					"result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED");
		}
	}

	/**
	 * Resolves the path of panic.mp3 in the private "filesdir" directory, starts the player
	 * thread, then schedules a timer that clears the play flag after playMaxTime. If resolving the
	 * path fails, the path stays "" and the player falls back to the built-in clip.
	 */
	private synchronized void playPanicSound() {
		Log.i("PhoneCallApp", "playPanicSound");
		Gson gson = new Gson();
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(PanicCall.this.context);
		String panicSound = context.getFilesDir().getAbsolutePath() + "/";
		String strFullPath = "";
		try {
			String siteInfo = pref.getString("SiteInfoData", "");
			SitesData data = gson.fromJson(siteInfo, SitesData.class);

			File file = new File(context.getDir("filesdir", Context.MODE_PRIVATE)
					+ "/panic.mp3");
			strFullPath = file.getAbsolutePath();
		} catch (Exception ex) {// no data , no msg
			ex.printStackTrace();
		}

		PlayPanicSoundThread thread = new PlayPanicSoundThread();
		// Example: the first play starts 6000 ms after off-hook, and each repeat starts 1000 ms
		// after the previous clip ends.
		thread.setPeriod(6000, 1000);
		thread.setFileName(strFullPath);
		thread.start();
		
		// stop repeating the message once the maximum play time has passed
		timer=new Timer();
		// Any exception here is ignored.
		timer.schedule(
		    new TimerTask() {
				
				@Override
				public void run() {
					try
					{
					// Clearing the flag does not cut off the clip that is playing; the repeats
					// stop at its next completion, where the player is released.
					boPlayPanicSound = false;
					timer.cancel();
					}
					catch(Exception ex)
					{
						
					}
					
				}
			}
		, playMaxTime);
	}

	private synchronized void stopPanicSound() {
		// Clears the flag, cancels the timer and restores the audio settings. The player thread
		// checks the flag before each start and after each completion, and releases the player itself.
		boPlayPanicSound = false;
		// The timer is still null when stop runs before any playback, for example on the IDLE that
		// ends a call that was never answered.
		if (timer != null) {
			timer.cancel();
		}
		if (boSpeakerSet) {
			boSpeakerSet = false;
			final AudioManager am = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			// Puts back the saved speaker state and the normal audio mode, and gives up the focus
			// requested in SetSpeakerFocus.
			am.setSpeakerphoneOn(boIsPrevSpeakerOn);
			am.setMode(AudioManager.MODE_NORMAL);
			if (Build.VERSION.SDK_INT > 7) {
				am.abandonAudioFocus(this);
			}
		}
	}

	/**
	 * Only logs the change; no focus event pauses or stops the panic audio.
	 */
	@Override
	synchronized public void onAudioFocusChange(int focusChange) {
		Log.i("PhoneCallApp", "focusChange " + focusChange);
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_GAIN:
			Log.i("PhoneCallApp", "AudioManager.AUDIOFOCUS_GAIN");

			break;
		case AudioManager.AUDIOFOCUS_LOSS:
			Log.i("PhoneCallApp", "AudioManager.AUDIOFOCUS_LOSS");

			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			Log.i("PhoneCallApp", "AudioManager.AUDIOFOCUS_LOSS_TRANSIENT");

			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			Log.i("PhoneCallApp",
					"AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
			break;

		default:
			break;
		}

	}

	/**
	 * Follows the lifecycle of the placed call. isSecondIdle lets the listener ignore the IDLE
	 * state it receives as soon as it is registered, and isPhoneCalling makes playback start once
	 * per call.
	 */
	private class PhoneCallListener extends PhoneStateListener {

		private boolean isPhoneCalling = false;
		private boolean isPhoneIncoming = false;
		private boolean isSecondIdle = false;
		String LOG_TAG = "PhoneCallListener";

		@Override
		synchronized public void onCallStateChanged(int state,
				String incomingNumber) {

			// A ringing incoming call ends the panic audio and unregisters the listener, so no
			// later state starts playback again.
			if (TelephonyManager.CALL_STATE_RINGING == state) {
				// phone ringing
				Log.i(LOG_TAG, "RINGING, number: " + incomingNumber);

				TelephonyManager tm = (TelephonyManager) PanicCall.this.context
						.getSystemService(Context.TELEPHONY_SERVICE);
				stopPanicSound();
				tm.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
				isPhoneIncoming = true;
			}

			if (TelephonyManager.CALL_STATE_OFFHOOK == state) {
				// active
				Log.i(LOG_TAG, "OFFHOOK");

				// Starts the audio only on the first OFFHOOK after the panic call was sent, and
				// only when no incoming ring was seen.
				if (!isPhoneCalling && !isPhoneIncoming && boInitCall) {
					isPhoneCalling = true;
					playPanicSound();

				}
			}

			if (state == TelephonyManager.CALL_STATE_IDLE) {
				// run when class initial and phone call ended,
				// need detect flag from CALL_STATE_OFFHOOK
				Log.i(LOG_TAG, "IDLE");
				// Example: registering gives IDLE (both flags false, so it is skipped and
				// isSecondIdle is set), then OFFHOOK starts playback, then IDLE stops the audio
				// and unregisters the listener.
				if (isPhoneCalling || isSecondIdle) {
					TelephonyManager tm = (TelephonyManager) PanicCall.this.context
							.getSystemService(Context.TELEPHONY_SERVICE);
					tm.listen(phoneListener, PhoneStateListener.LISTEN_NONE);

					
					stopPanicSound();
				}

				isPhoneCalling = false;
				isSecondIdle = true;

			}

		}

	}

	/**
	 * Places the call only when the number is not null, no attempt was made yet, and the phone is
	 * idle. The listener is registered before startActivity so that the OFFHOOK of this call is
	 * seen.
	 */
	synchronized public void makePanicCall(String strPhone) {
		if (strPhone != null) {
			if (boMakePanicCall) {
				try {
					// Cleared before anything can fail, so a busy phone or a failed start is not
					// retried by this instance.
					boMakePanicCall = false;

					TelephonyManager tm = (TelephonyManager) this.context
							.getSystemService(Context.TELEPHONY_SERVICE);
					if (tm.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
						phoneListener = new PhoneCallListener();
						tm.listen(phoneListener,
								PhoneStateListener.LISTEN_CALL_STATE);

						Intent callIntent = new Intent(Intent.ACTION_CALL);
						// FLAG_ACTIVITY_NEW_TASK is needed because the stored context may not be
						// an Activity.
						callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// Example: a stored number 100 becomes the URI "tel:100", which
						// ACTION_CALL dials directly.
						String strPhoneNumber = "tel:" + strPhone;
						callIntent.setData(Uri.parse(strPhoneNumber));
						
						this.context.startActivity(callIntent);

						// If startActivity throws, this stays false and an OFFHOOK will not start
						// playback.
						boInitCall = true;
					}
				} catch (Exception activityException) {

					Log.i("PhoneCallApp", "makePanicCall");

					activityException.printStackTrace();
				}
			}
		}
	}

	/**
	 * Runnable entry point: it reads the preference again when the constructor found no number, so
	 * site data stored after construction is picked up, then places the call.
	 */
	@Override
	public void run() {
		
		if(strPhone==null)
		{
			try
			{
				SharedPreferences pref = PreferenceManager
						.getDefaultSharedPreferences(this.context
								.getApplicationContext());

				String siteInfo = pref.getString("SiteInfoData", "");
				Gson gson = new Gson();
				SitesData sitesData = gson.fromJson(siteInfo, SitesData.class);
				strPhone = sitesData.results.get(0).panic_call;
			} catch (Exception ex) {// No strPhone, no call
			}
		}
		
		makePanicCall(strPhone);

	}

	/**
	 * Restarts the clip after each completion while the play flag is set; once the flag is
	 * cleared, it releases the player and quits the current looper, which ends the player thread.
	 */
	class MyOnCompletionListener implements MediaPlayer.OnCompletionListener {
		private int period = 1000;

		public void setPeriod(int _period) {
			period = _period;
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			if (boPlayPanicSound) {
				
				// Binds to the looper of the thread that delivers the completion callback, so the
				// replay runs on that same thread.
				final Handler lockHandler = new Handler();

				lockHandler.postDelayed(new Runnable() {
					public void run() {
						try {
							// Checked again after the gap, because stopPanicSound or the timer may
							// clear the flag while the delay runs.
							if (boPlayPanicSound) {
								Log.i("PhoneCallApp", "mpPanic.start sec");
								mpPanic.start();
								Log.i("PhoneCallApp", "mpPanic.start sec after");
							}
							else
							{
								Log.i("PhoneCallApp", "mpPanic.release sec");
								
								mpPanic.release();
								// Quitting lets Looper.loop return in PlayPanicSoundThread.run, so
								// the thread finishes.
								Looper.myLooper().quit();
								
								Log.i("PhoneCallApp", "mpPanic.release sec after");
							}
						} catch (Exception ex) {
							ex.printStackTrace();
							Log.i("PhoneCallApp", String.valueOf(ex.getMessage()));
							Looper.myLooper().quit();
						}
					}
				}, period);
			}
			else
			{
				Log.i("PhoneCallApp", "mpPanic.release first");
				
				mpPanic.release();
				Looper.myLooper().quit();
				
				Log.i("PhoneCallApp", "mpPanic.release first after");
				mpPanic = null;
			}
		}

	}

	/**
	 * A thread with its own looper that runs the playback. It posts the first start after the
	 * first delay, passes the after delay on to the completion listener, and keeps looping until a
	 * task calls quit.
	 */
	class PlayPanicSoundThread extends Thread {
		private int first = 0;
		private int after = 1000;
		private String fileName = null;

		public void setPeriod(int _first, int _after) {
			first = _first;
			after = _after;

		}

		public void setFileName(String _fileName) {
			fileName = _fileName;
		}

		public void run() {
			try {
				// Prepared before the Handler and the MediaPlayer are created, so posted tasks and
				// player callbacks run on this thread.
				Looper.prepare();
				boPlayPanicSound = true;
				try {
					final Handler lockHandler = new Handler();

					lockHandler.postDelayed(new Runnable() {
						public void run() {
							try {
								// If the flag was cleared during the first delay, the audio
								// settings are left alone and the looper quits without playing
								// anything.
								if (boPlayPanicSound) {
									Log.i("PhoneCallApp", "MediaPlayer.create");
									setSpeakerVolume();

									// The stored panic.mp3 is played when it exists. Otherwise
									// the built-in R.raw.panicmsg is.
									if (fileName != null && new File(fileName).exists()) {
										File file = new File(fileName);
										FileInputStream fis = new FileInputStream(
												file);

										mpPanic = new MediaPlayer();
										// The player takes the file descriptor during
										// setDataSource, so the stream can be closed before the
										// synchronous prepare.
										mpPanic.setDataSource(fis.getFD());
										fis.close();

										mpPanic.prepare();
									} else
										mpPanic = MediaPlayer.create(
												PanicCall.this.context,
												R.raw.panicmsg);

									// MediaPlayer.create returns null when the built-in clip
									// cannot be prepared; in that case only a log line is written.
									if (mpPanic != null) {
										MyOnCompletionListener myOnCompletionListener = new MyOnCompletionListener();
										myOnCompletionListener.setPeriod(after);
										mpPanic.setOnCompletionListener(myOnCompletionListener);
										Log.i("PhoneCallApp", "mpPanic.start first ");
										mpPanic.start();
										Log.i("PhoneCallApp", "mpPanic.start first after ");
									} else {
										Log.i("PhoneCallApp", "mpPanic = null");
									}
								}
								else
								{
									Log.i("PhoneCallApp", "mpPanic.release first");
									
									if(mpPanic!=null)
									{
										mpPanic.release();
									}
									Looper.myLooper().quit();
									
									
									Log.i("PhoneCallApp", "mpPanic.release first after");
								}
							} catch (Exception ex) {
								ex.printStackTrace();
								Looper.myLooper().quit();
							}
						}
					}, first);
				} catch (Exception ex) {
					ex.printStackTrace();
					Looper.myLooper().quit();
				}

			} catch (Exception ex) {
				Log.i("PhoneCallApp", "makePanicCall");

				ex.printStackTrace();
				Looper.myLooper().quit();
				ex.printStackTrace();
			}

			// Blocks and runs the posted tasks until one of them calls quit.
			Looper.loop();

		};
	};
}
