/*
 * Starts the CheckpointsUploader service for every broadcast it receives, without checking the
 * intent's action or extras.
 */
package com.zalbenex.ezguard_android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent startServiceIntent = new Intent(context, CheckpointsUploader.class);
        context.startService(startServiceIntent);
	}
     
}
