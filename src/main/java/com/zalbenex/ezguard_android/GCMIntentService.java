/*
 * Receives GCM push messages and alerts the user with a popup screen, a status bar notification
 * and a siren sound. onMessage takes the message and title extras and passes them to
 * notificationMessage. notificationMessage numbers each alert with a counter kept in the default
 * shared preferences and also stores the latest text there. onRegistered hands the registration ID
 * to CheckpointsUploader, and errors are only logged.
 */
package com.zalbenex.ezguard_android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.provider.Settings;
import androidx.core.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

/**
 * Class which responds to GCM messages
 */
public class GCMIntentService extends GCMBaseIntentService {

	public static final String PROJECT_ID = "YOUR_GCM_SENDER_ID";

	private static final String TAG = "GCMIntentService";

	public GCMIntentService() {
		super(PROJECT_ID);
		
		Log.d(TAG, "GCMIntentService init");
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.d(TAG, "Error: " + errorId);
	}

	@Override
	protected void onMessage(Context context, Intent message) {
		Log.d(TAG, "Message Received");

		String notificationMessage = message.getStringExtra("message");
		String notificationTitle = message.getStringExtra("title");

		notificationMessage(notificationMessage, notificationTitle, context);
	}

	protected void notificationMessage(final String message,final String title, Context context) {

		
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE); 
		
		
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// The counter persists across messages: a stored 4 gives mID 5, which names this
		// notification and lets the previous one, 4, be cancelled.
		int mID = settings.getInt("notification_message_id", 0) + 1;
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("notification_message_id", mID);
		editor.putString("lastMessage", message);
		editor.putString("lastTitle", title);
		// commit writes synchronously, so the new ID is saved before the popup and the
		// notification use it.
		editor.commit();

		Intent newIntent = new Intent(this, PopupActivity.class);

		newIntent.putExtra("message", message);
		newIntent.putExtra("title", title);
		newIntent.putExtra("messageId", mID);

		// Writing a system setting can throw, for example without permission; the error is logged
		// and the alert continues.
		try {
			Settings.System.putString(context.getContentResolver(),
					Settings.System.NEXT_ALARM_FORMATTED, message);
		} catch (RuntimeException e) {
			Log.w(TAG, "Could not write next alarm setting", e);
		}

		// Starting an activity from a service context requires a new task.
		newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		startActivity(newIntent);

        // Dismiss the previous notification, if any
        NotificationManager notifications = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.cancel(mID - 1);

		// This tap target carries no extras, unlike the popup started above.
		Intent notificationIntent = new Intent(this, PopupActivity.class);
		PendingIntent pendingNotificationIntent = PendingIntent.getActivity(
				this, 0, notificationIntent, 0);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

		
		Notification notify = builder.
		setContentTitle(title)
		.setContentText(message)
		.setTicker(getString(R.string.app_name))
		.setSmallIcon(R.drawable.launcher_icon)
		.setContentIntent(pendingNotificationIntent).build(); 

		// Removes the notification once the user taps it.
		notify.flags |= Notification.FLAG_AUTO_CANCEL;
		
		
		// Clears every notification this app has shown before posting, so only the newest stays
		// visible.
		mNotificationManager.cancelAll();
		mNotificationManager.notify(mID, notify);

		// Start sound alert
		

		final MediaPlayer mediaPlayer = MediaPlayer.create(this,
				R.raw.fire_siren);

		mediaPlayer.setLooping(false);
		// Each message creates its own player and frees it after one play-through, since looping
		// is off.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		mediaPlayer.start();		
	}

	@Override
	protected void onRegistered(Context context, String regID) {
		// This class keeps no copy of regID; it is only handed to CheckpointsUploader.
		CheckpointsUploader.setGcmId(this, regID);
		Log.d(TAG, "Registered with GCM");
	}

	@Override
	protected void onUnregistered(Context context, String regID) {

	}
}
